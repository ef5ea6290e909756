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

    public SettingsState(ConnectionStatus state, ConnectionStatus status) {
        this.state = state;
        this.status = status;
    }

    public void setStatus(ConnectionStatus status) {
        this.state = status;
        this.status = status;
    }

    /**
     * Flag 1 is set while state is known and flag 2 while status is, so 3 asks for both.
     */
    public boolean hasFlag(int flag) {
        int flags = (state != null ? 1 : 0) | (status != null ? 2 : 0);
        return (flags & flag) == flag;
    }

    public boolean matches(int flag) {
        return hasFlag(flag);
    }
}
