/*
 * Exception type passed to every Instagram failure callback; the engine delivers it through
 * callbacks and never throws it at the caller.
 */
package instagram.exceptions;

/**
 * An error from sign-in or from an API call. The message is the readable text; the reason is the
 * error type or reason Instagram gave with it, and may be null.
 */
public class InstagramException extends Exception {

    public String reason;

    /**
     * This form leaves reason null.
     */
    public InstagramException(String message) {
        super(message);
    }

    public InstagramException(String message, String reason) {
        super(message);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
