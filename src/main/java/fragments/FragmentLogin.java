/*
 * Shows a login screen that checks an email and password on the device, then sends either a
 * sign-in or a forgot-password request through a Retrofit service and reacts to the reply.
 * onViewCreated binds the views and attaches one shared click listener to the buttons, and one
 * shared touch listener and one shared text watcher to the two fields. The login and
 * forgot-password buttons store the wanted action in pendingAction and start LoginRequestTask,
 * which hops back to the UI thread and calls signIn or forgotPassword. On success, signIn saves
 * the returned auth id, session id and user id, clears the fragments and adds the main fragment. A
 * 401 reply to either request restarts ActivityMain at the walk-through screen.
 */
package fragments;

import activities.ActivityMain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.axprint.app.R;

import dialogs.DialogConnection;
import dialogs.DialogLoading;

import java.util.HashMap;
import java.util.Map;

import libraries.ConnectionDetector;

import models.ForgotPasswordResponse;
import models.SigninResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLogin extends Fragment
{
    /**
     * Set in onAttach from the host activity. signIn uses its fragment manager to move to the main
     * fragment once the server accepts the credentials.
     */
    public ActivityMain mainActivity;
    /**
     * Holds "signIn" or "forgotPassword" and is written just before a LoginRequestTask starts. The
     * task reads it later on the UI thread to choose the request, so it reflects the last button
     * that passed its checks. Any other value makes the task do nothing.
     */
    public String pendingAction;
    public TextView errorText;
    public EditText emailField, passwordField;
    public ImageView emailIcon, passwordIcon;
    public Button passwordToggleButton, registerButton, loginButton, forgetPasswordButton;
    /**
     * Holds 0 or 1 and is flipped by the password toggle button. State 1 goes with the hide icon
     * and state 0 with the show icon.
     */
    public int passwordVisibility = 0;
    /**
     * Holds the password toggle. The text watcher shows it only while the password field has text.
     */
    public FrameLayout passwordLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login,container,false);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        G.currentFragmentTag = getTag();

        errorText = (TextView)view.findViewById(R.id.txtError);

        emailField = (EditText)view.findViewById(R.id.edtEmail);
        passwordField = (EditText)view.findViewById(R.id.edtPassword);

        ScrollView parentView = view.findViewById(R.id.scParent);

        emailIcon = (ImageView)view.findViewById(R.id.imgEmail);

        passwordIcon = (ImageView)view.findViewById(R.id.imgPassword);
        passwordToggleButton = (Button)view.findViewById(R.id.btnPassword);
        registerButton = (Button)view.findViewById(R.id.btnRegister);
        forgetPasswordButton = (Button)view.findViewById(R.id.btnForgetPassword);
        loginButton = (Button)view.findViewById(R.id.btnLogin);

        passwordLayout = (FrameLayout)view.findViewById(R.id.layPassword);

        G.overrideFonts(G.context, emailField, "eras");
        G.overrideFonts(G.context, passwordField, "eras");

        // Tapping the outer layout dismisses the soft keyboard. The email field is the view handed
        // to AppConfig.hideKeyboard.
        view.findViewById(R.id.linearParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AppConfig.hideKeyboard(getActivity(), emailField);
            }
        });

        // One listener serves all four buttons and dispatches on the clicked view's id. It casts
        // the view to Button, so it must only be attached to Buttons.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Button btn = (Button)v;

                switch (btn.getId()) //Clicked Button's Id
                {
                    case R.id.btnRegister: //Register button
                    {
                        // Register opens FragmentRegister through G.selectFragment, with no
                        // validation and no network check.
                        G.selectFragment(new FragmentRegister(),"FRAGMENT_REGISTER");
                        break;
                    }
                    case R.id.btnForgetPassword: //Forgot password button
                    {
                        // Forgot password checks only the email. The password field is ignored,
                        // and no connectivity check is made here, unlike sign-in. A bad address
                        // gets the same error background and colour that runValidation uses.
                        if(!AppConfig.validateEmail(emailField.getText().toString())) //Check entered email is valid or not
                        {
                            //Invalid email entered alert.
                            emailField.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_error_button));
                            emailField.setTextColor(getResources().getColor(R.color.error_color));
                        }
                        else //All inputs are valid
                        {
                            // The action must be set before execute, because the task reads
                            // pendingAction when its Runnable runs.
                            pendingAction = "forgotPassword";
                            new LoginRequestTask().execute();

                        }
                        break;
                    }
                    case R.id.btnLogin://Sign In button
                    {
                        // Sign-in first checks connectivity, then calls runValidation. A non-zero
                        // result means the bad fields are already marked and the error text is
                        // shown, so nothing is sent.
                        if(ConnectionDetector.isConnectingToInternet()) //Network connection is ok
                        {
                            if(runValidation() == 0) //All inputs are valid
                            {
                                pendingAction = "signIn";
                                new LoginRequestTask().execute();

                            }
                        }
                        else DialogConnection.show(); //Network connection is bad, show waning dialog
                        break;
                    }
                    case R.id.btnPassword://Show Password button
                    {
                        try
                        {
                            // Each press flips passwordVisibility, swaps the eye icon and changes
                            // the field's input type together, so the icon and the state stay
                            // paired.
                            if(passwordVisibility == 0) //Show password on password field
                            {
                                passwordVisibility = 1;
                                passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                passwordIcon.setImageResource(R.drawable.ic_hide);

                            }
                            else //Hide password on password field
                                {
                                passwordVisibility = 0;
                                passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                                passwordIcon.setImageResource(R.drawable.ic_show);
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    }
                }
            }
        };
        passwordToggleButton.setOnClickListener(onClickListener);
        registerButton.setOnClickListener(onClickListener);
        forgetPasswordButton.setOnClickListener(onClickListener);
        loginButton.setOnClickListener(onClickListener);

        // Touching either field clears the error styling set by runValidation or by the
        // forgot-password check. The field gets the gray background and black text again, even if
        // its content is still invalid.
        View.OnTouchListener onTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                EditText editText = (EditText) v;

                //Reset error field
                editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edt_gray));
                editText.setTextColor(Color.parseColor("#000000"));

                // Returning false leaves the touch unconsumed, so the EditText still takes focus,
                // places the cursor and opens the keyboard as usual.
                return false;
            }
        };

        //Set touch events on email & password text fields
        emailField.setOnTouchListener(onTouchListener);
        passwordField.setOnTouchListener(onTouchListener);

        // One watcher serves both fields. afterTextChanged tells them apart by comparing the hash
        // code of the changed Editable with the hash code of each field's current text, checking
        // email first.
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) //Called after entering text on email and password text field
            {
                try
                {
                    //Set text dir based on entered text
                    if (emailField.getText().hashCode() == s.hashCode()) //Email text field
                    {
                        // Any edit in the email field clears its error background. Its text colour
                        // is reset only by the touch listener or by a passing runValidation.
                        emailField.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edt_gray));

                        // While the field has text, it aligns left and the tick icon appears only
                        // if the address passes AppConfig.validateEmail. When the field is empty,
                        // it aligns right and the icon is hidden, so the tick tracks validity on
                        // every keystroke.
                        if (emailField.getText().length() > 0) //Any character entered
                        {
                            emailField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                            if(AppConfig.validateEmail(emailField.getText().toString())) //Entered email is valid
                            {
                                emailIcon.setVisibility(View.VISIBLE);
                                emailIcon.setImageResource(R.drawable.ic_tick);
                            }
                            else emailIcon.setVisibility(View.GONE);
                        }
                        else
                            {
                            emailIcon.setVisibility(View.GONE);
                            emailField.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        }
                    }
                    else if (passwordField.getText().hashCode() == s.hashCode()) //Password text field
                    {
                        passwordField.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edt_gray));

                        // The layout holding the visibility toggle is shown only while the
                        // password field has text. Emptying the field hides the layout and
                        // switches the field back to right alignment.
                        if (passwordField.getText().length() > 0) //Any character entered
                        {
                            passwordLayout.setVisibility(View.VISIBLE);
                            passwordField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        }
                        else
                            {
                            passwordLayout.setVisibility(View.GONE);
                            passwordField.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        }
                    }
                }
                catch (Exception ex) //Exception occurred
                {
                    ex.printStackTrace();
                    if (emailField.getText().hashCode() == s.hashCode()) //Email text field
                    {
                    }
                    else if (passwordField.getText().hashCode() == s.hashCode()) //Password text field
                    {
                    }
                }
            }
        };
        //Set text changed listener on email and password text fields
        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);
    }

    /**
     * Checks both fields and returns a code in which a bad email adds 1 and a bad password adds 2.
     * So 0 means both pass and 3 means both fail. Each failing field gets the error background and
     * colour. On success, the error text is hidden, both fields are reset to gray and black, and
     * the keyboard is closed. Example: a valid email with a rejected password gives 0 + 2 = 2 and
     * shows login_error_2.
     */
    public final int runValidation()
    {
        int errorMode = 0;
        //Check email is valid or not
        if(!AppConfig.validateEmail(emailField.getText().toString())) //Entered email is not valid
        {
            emailField.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_error_button));
            emailField.setTextColor(getResources().getColor(R.color.error_color));
            errorMode += 1;
        }

        //Check password is filled and requested count characters are entered or not
        if (!AppConfig.validatePassword(passwordField.getText().toString())) //Entered password is not valid
        {
            passwordField.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_error_button));
            passwordField.setTextColor(getResources().getColor(R.color.error_color));
            errorMode += 2;
        }
        //Set error text visibility based on inputs correctness
        if(errorMode != 0)
            switch (errorMode) //Check which field has error
            {
                case 1:
                {
                    errorText.setVisibility(View.VISIBLE); //Show error text
                    errorText.setText(getString(R.string.login_error_1)); //Show email is not valid text

                    break;
                }
                case 2:
                {
                    errorText.setVisibility(View.VISIBLE); //Show error text
                    errorText.setText(getString(R.string.login_error_2)); //Show password is not valid text

                    break;
                }
                case 3:
                {
                    errorText.setVisibility(View.VISIBLE); //Show error text
                    errorText.setText(getString(R.string.login_error_3)); //Show email and password are not valid text

                    break;
                }
            }
        else
            {
            //All inputs are valid, hide error text
            //Reset input fields
            errorText.setVisibility(View.GONE);
            errorText.setText("");

            emailField.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edt_gray));
            emailField.setTextColor(Color.parseColor("#000000"));
            passwordField.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edt_gray));
            passwordField.setTextColor(Color.parseColor("#000000"));

            AppConfig.hideKeyboard(getActivity(), passwordField);
        }
        return errorMode;
    }

    /**
     * Must be called on the UI thread, because it shows the loading dialog and reads the fields.
     * Retrofit's enqueue runs the HTTP call in the background and, on Android, delivers the
     * callbacks on the main thread, where the dialog is closed.
     */
    public void signIn()
    {
        DialogLoading.showDialog("", 0); //Show loading dialog

        //Create post parameter
        Map<String, String> parameters = new HashMap<>();
        parameters.put("userName", emailField.getText().toString());
        parameters.put("password", passwordField.getText().toString());

        // The imei key is sent as the fixed text "ANDROID", not as a device identifier. The device
        // key carries the name from AppConfig.getDeviceName.
        parameters.put("imei", "ANDROID");

        parameters.put("device", AppConfig.getDeviceName());

        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);

        // Posts the form map to the "user/signIn" path of the service interface built by
        // ApiClient.createService.
        Call<SigninResponse> call = apiService.signIn("user/signIn",parameters);
        call.enqueue(new Callback<SigninResponse>()
        {
            @Override
            public void onResponse(Call<SigninResponse> call, Response<SigninResponse> response) //Data received ok
            {
                // The loading dialog is dismissed on every HTTP reply, successful or not, before
                // the body is read.
                DialogLoading.dialogDismiss();
                if(response.isSuccessful())
                {
                    SigninResponse signinResponse = response.body();

                    // Status 1 means the server accepted the credentials. Any other status shows
                    // the server's message as a short toast and leaves the user on this screen.
                    if(signinResponse.getStatus() == 1)
                    {

                        SigninResponse.SigninDetails signinDetails = signinResponse.getValue();
                        // Session data is stored before navigating: the auth and session ids
                        // through AppConfig, the typed email, then register_level 1 and the
                        // returned user id in shared preferences.
                        AppConfig.setAuthId(signinDetails.getAuthId());
                        AppConfig.setSessionId(signinDetails.getSessionId());
                        AppConfig.setEmail(emailField.getText().toString());

                        G.preferences.edit().putInt("register_level",1).apply(); //Set login level
                        G.preferences.edit().putInt("user_id",signinDetails.getUser().getUserId()).apply();

                        // AppConfig.removeFragments runs on the activity's fragment manager before
                        // FragmentMain is added under "FRAGMENT_MAIN" in R.id.layHolder. An
                        // analytics event is then sent, and the add uses commitAllowingStateLoss,
                        // so it still goes through if the reply arrives after the activity saved
                        // its state. The cost is that the change may be lost on restore.
                        AppConfig.removeFragments(mainActivity.getSupportFragmentManager());

                        AdjustEvent event = new AdjustEvent("6fewat");
                        Adjust.trackEvent(event);
                        //Show main fragment
                        mainActivity.getSupportFragmentManager().beginTransaction().
                                add(R.id.layHolder, new FragmentMain(), "FRAGMENT_MAIN").commitAllowingStateLoss();
                    }
                    else
                        {
                        Toast.makeText(G.context, signinResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    // Among failed HTTP replies, only 401 is handled. It shows a token error
                    // toast, restarts ActivityMain with FLAG_ACTIVITY_CLEAR_TOP and a FRAGMENT
                    // extra naming the walk-through screen, and finishes the current activity.
                    // Other error codes only close the dialog.
                    if(response.code()==401)
                    {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT","FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }
                }

            }

            @Override
            public void onFailure(Call<SigninResponse> call, Throwable t) //Failed to get information
            {
                //Failed to sign in, dismiss loading dialog and show error text
                Log.i("Log Tag","failure : "+t.getLocalizedMessage());
                // A network or conversion failure closes the dialog and shows a long, generic
                // login-failed toast. The cause is only written to the log.
                DialogLoading.dialogDismiss();


                Toast.makeText(G.context, G.context.getString(R.string.error_login_failed), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Sends the auth id and session id currently stored in AppConfig together with the typed
     * email. Unlike signIn, the loading dialog stays open when a reply arrives and is updated with
     * the outcome before it closes.
     */
    public void forgotPassword()
    {
        DialogLoading.showDialog(G.context.getResources().
                getString(R.string.dialog_loading_waiting), 0); //Show loading dialog

        //Create post parameter
        Map<String, String> parameters = new HashMap<>();
        parameters.put("AUTHID", AppConfig.getAuthId());
        parameters.put("ASPSESSID", AppConfig.getSessionId());
        parameters.put("email", emailField.getText().toString());

        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);

        Call<ForgotPasswordResponse> call = apiService.forgotPassword(parameters);
        call.enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response)
            {
                if(response.isSuccessful())
                {
                    ForgotPasswordResponse forgotPasswordResponse = response.body();
                    // On status 1 the dialog switches to a success message and closes after 1000
                    // ms. Otherwise the dialog closes and the server message is toasted.
                    if(forgotPasswordResponse.getStatus()==1)
                    {
                        DialogLoading.updateDialog(G.context.getResources().
                                getString(R.string.password_sent), R.drawable.ic_success); //Update loading dialog
                        DialogLoading.dialogDismissWithDelay(1000); //Dismiss loading dialog after 1000 milliseconds
                    }
                    else{
                        DialogLoading.dialogDismiss();
                        Toast.makeText(G.context, forgotPasswordResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    // Any failed HTTP reply shows the wrong-email message with its icon and closes
                    // the dialog after 1000 ms. A 401 also triggers the same walk-through restart
                    // used by signIn.
                    DialogLoading.updateDialog(G.context.getResources().
                            getString(R.string.password_wrong_email), R.drawable.ic_amaze); //Update loading dialog

                    DialogLoading.dialogDismissWithDelay(1000); //Dismiss loading dialog after 1000 milliseconds
                    if(response.code()==401)
                    {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT","FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }
                }

            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t)
            {
                // A transport failure is shown the same way as a failed HTTP reply: the
                // wrong-email message, then dismissal after 1000 ms.
                Log.i("Log Tag","failure : "+t.getLocalizedMessage());
                //Dismiss loading dialog with Failed to recover password status
                DialogLoading.updateDialog(G.context.getResources().
                        getString(R.string.password_wrong_email), R.drawable.ic_amaze); //Update loading dialog

                DialogLoading.dialogDismissWithDelay(1000); //Dismiss loading dialog after 1000 milliseconds

            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(mainActivity);
        // The host is cast to ActivityMain, so attaching this fragment to any other activity
        // throws ClassCastException.
        mainActivity = (ActivityMain)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only asks the VM for a garbage collection after detaching; the runtime may ignore the
        // request.
        System.gc();
    }

    /**
     * Does no work off the main thread. doInBackground only posts a Runnable to the current
     * activity's UI thread, and that Runnable calls signIn or forgotPassword according to
     * pendingAction. The network call itself is made asynchronously by Retrofit inside those
     * methods, and the pre- and post-execute hooks are empty.
     */
    public class LoginRequestTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        public Void doInBackground(Void... params)
        {
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // pendingAction is read when the Runnable runs, not when the task started, so
                    // a later button press before then would change which request is sent.
                    if(pendingAction.equals("signIn"))
                        signIn();
                    else if(pendingAction.equals("forgotPassword"))
                        forgotPassword();
                }
            });

            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
        }

        @Override
        public void onPreExecute()
        {
        }
    }
}
