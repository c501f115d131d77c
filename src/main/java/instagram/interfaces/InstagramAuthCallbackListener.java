/*
 * Hook through which the sign-in web view hands each URL to code that watches for the redirect.
 */
package instagram.interfaces;

/**
 * Sees every URL the sign-in web view is about to load. Returns true when it has consumed the URL
 * (the redirect back to the app), false to let the web view load it.
 */
public interface InstagramAuthCallbackListener {

    boolean onRedirect(String url);
}
