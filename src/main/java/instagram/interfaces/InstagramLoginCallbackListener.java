/*
 * Error-only listener for the sign-in flow; it has no method for a successful sign-in.
 */
package instagram.interfaces;

import instagram.exceptions.InstagramException;

/**
 * Set on an InstagramLoginButton and handed to the engine; told when the sign-in fails.
 */
public interface InstagramLoginCallbackListener {

    void onError(InstagramException exception);
}
