package app.viewer.core.file.common;

/**
 * Receives the results that RemoteSource's ResultHandler delivers on the thread that built the
 * source.
 */
public interface LoadListener {
    /** Message 256: result of the connection check. */
    void onResult(ConnectionStatus status, boolean success);

    /** Message 272: result of a file listing. */
    void onListResult(ConnectionStatus status, Object[] data, boolean empty);
}
