package app.viewer.core.file.common;

/**
 * Outcome of a remote (SMB/FTP) connection or listing. SaveResultListener switches on the
 * ordinal, so the first five keep this order.
 */
public enum ConnectionStatus {
    SUCCESS,
    PATH_NOT_FOUND,
    MALFORMED_URL,
    AUTH_ERROR,
    UNKNOWN_ERROR,
    FAILED,
    TIME_OUT,
    NO_NETWORK,
    NO_ACCOUNT
}
