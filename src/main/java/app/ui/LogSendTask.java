package app.ui;

/**
 * A sending of logs started by LogSessionManager.sendLogs.
 */
public interface LogSendTask {
}
