// Stand-in for Fast Android Networking's com.androidnetworking.error.ANError, written from this
// app's calls.
package com.androidnetworking.error;

/**
 * The failure of a request. An answer from the server with an error status carries that status in
 * getErrorCode and in the message (so toString shows it); a connection failure, a reply that is
 * not JSON and a cancelled request have error code 0.
 */
public class ANError extends Exception {

    /**
     * These error kinds are constants on ANError here; the library keeps them in ANConstants.
     */
    public static final String CONNECTION_ERROR = "connectionError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String PARSE_ERROR = "parseError";
    public static final String REQUEST_CANCELLED_ERROR = "requestCancelledError";

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(int errorCode, String errorBody, String errorDetail, Throwable cause) {
        super(errorCode != 0 ? errorDetail + " " + errorCode : errorDetail, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
    }

    /**
     * The HTTP status of the server's answer, or 0 when there was none.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
