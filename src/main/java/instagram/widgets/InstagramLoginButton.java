/*
 * Provides a button that starts the Instagram login flow when clicked. Every constructor stores
 * the context and registers an inner listener, and the public setOnClickListener is overridden to
 * keep the caller's listener instead of replacing that inner one. On a click, the inner listener
 * requires a login callback, hands it to InstagramEngine, and launches ActivityOrder with the
 * login flag and the chosen scopes. Only then does it forward the click to the caller's listener,
 * so setInstagramLoginCallback must run before the first click.
 */
package instagram.widgets;

import activities.ActivityOrder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import instagram.engine.InstagramEngine;
import instagram.interfaces.InstagramLoginCallbackListener;

public class InstagramLoginButton extends Button {

    public final Context context;
    public String[] scopes;
    public InstagramLoginCallbackListener callbackListener;
    public OnClickListener clickListener;

    @SuppressWarnings("unused")
    public InstagramLoginButton(Context context) {
        super(context);
        this.context = context;
        this.attachClickHandler();
    }

    @SuppressWarnings("unused")
    public InstagramLoginButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.attachClickHandler();
    }

    @SuppressWarnings("unused")
    public InstagramLoginButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
        this.attachClickHandler();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InstagramLoginButton(Context context, AttributeSet attributeSet, int i, int j) {
        super(context, attributeSet, i, j);
        this.context = context;
        this.attachClickHandler();
    }

    /**
     * Calls super directly, because this class's own setOnClickListener only stores a listener and
     * would never register the login handler on the view.
     */
    public final void attachClickHandler() {
        super.setOnClickListener(new InstagramLoginButton.LoginClickListener());
    }

    public void setInstagramLoginCallback(InstagramLoginCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setScopes(String[] scopes) {
        this.scopes = scopes;

    }

    public String[] getScopes() {
        return this.scopes;
    }

    /**
     * Keeps the caller's listener to run after the login launch rather than installing it on the
     * view; passing null drops that follow-up call.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public class LoginClickListener implements OnClickListener {
        /**
         * Fails fast with a RuntimeException when no callback was set, before the engine or any
         * activity is touched.
         */
        public final void checkCallback(InstagramLoginCallbackListener callback) {
            if (callback == null)
                throw new RuntimeException("Callback must not be null, did you call "
                        + InstagramLoginCallbackListener.class.getName() + "?");
        }

        @Override
        public void onClick(View view) {


            checkCallback(callbackListener);

            // Pass the login callback to the engine
            InstagramEngine.getInstance(extractContext(InstagramLoginButton.this)).setInstagramLoginButtonCallback(callbackListener);

            // Start the order activity
            Intent intent = new Intent(extractContext(InstagramLoginButton.this), ActivityOrder.class);
            intent.putExtra(InstagramEngine.TYPE,1);
            // Tell the order activity that a login button has been clicked
            intent.putExtra(InstagramEngine.IS_LOGIN_BUTTON, true);
            // The scopes array goes in exactly as setScopes left it, and it is null if setScopes
            // was never called.
            intent.putExtra(InstagramEngine.SCOPE, scopes);
            // CLEAR_TOP together with SINGLE_TOP reuses an ActivityOrder already in the back
            // stack, clearing the activities above it, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            extractContext(InstagramLoginButton.this).startActivity(intent);

            // Notify the button click listener.
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }

    public static Context extractContext(InstagramLoginButton button) {
        return button.context;
    }

}
