/*
 * Keeps the current connection status and the one it replaced, so a reader can detect the change
 * from disable to enable through hasFlag.
 */
package app.ui;

/**
 * The connection state that ConnectionStateLiveData holds. Its readers name the status either
 * state or status; both fields always hold the same value.
 */
public class SettingsState {

    public enum ConnectionStatus {
        enable,
        disable,
        unknow
    }

    public ConnectionStatus state;
    public ConnectionStatus status;
    /** The status before the last change, until ConnectionStateLiveData has delivered the change. */
    ConnectionStatus previous;

    /**
     * Leaves previous null, so hasFlag is false until the first setStatus call.
     */
    public SettingsState(ConnectionStatus state, ConnectionStatus status) {
        this.state = state;
        this.status = status;
    }

    public void setStatus(ConnectionStatus status) {
        // Saved before the new value is written. Setting the same value twice makes previous equal
        // to status, which clears the transition.
        this.previous = this.status;
        this.state = status;
        this.status = status;
    }

    /**
     * Flag 3 is set while the change from disable to enable is delivered: the connection has come
     * back.
     */
    public boolean hasFlag(int flag) {
        return flag == 3 && previous == ConnectionStatus.disable && status == ConnectionStatus.enable;
    }

    /**
     * Same test as hasFlag, under a second name.
     */
    public boolean matches(int flag) {
        return hasFlag(flag);
    }
}
