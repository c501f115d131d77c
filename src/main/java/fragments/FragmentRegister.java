/*
 * Collects name, family name, email and password for a new account, checks them locally and posts
 * them to the sign-up endpoint. The four buttons share one click listener that switches on the
 * view id. Register runs validateForm, then a connection check, then sets pendingAction and starts
 * SignUpTask, which calls signUp back on the UI thread. One TextWatcher on all four fields resets
 * a field's red error background as soon as it is edited, and it also updates alignment and icons
 * for email and password. On an accepted response the session data is stored and FragmentMain
 * replaces the current fragments.
 */
package fragments;

import activities.ActivityMain;

import android.content.Intent;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.axprint.app.R;

import controllers.CustomActionBar;

import dialogs.DialogConnection;
import dialogs.DialogLoading;

import java.util.HashMap;
import java.util.Map;

import libraries.ConnectionDetector;

import models.SignupResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRegister extends Fragment {
    private EditText edtName, edtFamily, edtEmail, edtPassword;
    private Button btnPassword, btnRegister, btnLaw, btnLogin;
    private String pendingAction;
    /**
     * Starts at 0 and flips between 0 and 1 on each btnPassword click; the first click sets 1 and
     * shows the ic_hide icon.
     */
    private int passwordState = 0;
    private FrameLayout layPassword;
    private ImageView imgEmail, imgPassword;

    public FragmentRegister() {
    }

    /**
     * After the fragment leaves its activity, asks the VM for a collection, which is only a hint
     * to the runtime.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores this fragment's tag in shared state before the action bar refresh, so anything
        // the refresh reads from G already names this fragment.
        G.currentFragmentTag = this.getTag();
        CustomActionBar.notifyActionBar();

        edtName = view.findViewById(R.id.edtName);
        edtFamily = view.findViewById(R.id.edtFamily);
        edtEmail = view.findViewById(R.id.edtEmail);
        edtPassword = view.findViewById(R.id.edtPassword);
        ScrollView scParent = view.findViewById(R.id.scParent);
        imgEmail = view.findViewById(R.id.imgEmail);
        imgPassword = view.findViewById(R.id.imgPassword);
        btnPassword = view.findViewById(R.id.btnPassword);
        btnRegister = view.findViewById(R.id.btnRegister);
        btnLaw = view.findViewById(R.id.btnLaw);
        btnLogin = view.findViewById(R.id.btnLogin);
        layPassword = view.findViewById(R.id.layPassword);

        // Only the email field gets the "eras" font; the other fields keep the layout's font.
        G.overrideFonts(G.context, edtEmail, "eras");

        // Tapping empty space in the holder layout hides the soft keyboard, using edtEmail as the
        // view the keyboard is hidden from.
        view.findViewById(R.id.layHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.hideKeyboard(getActivity(), edtEmail);
            }
        });

        // The cast to Button holds because this listener is attached only to the four buttons
        // below.
        View.OnClickListener onButtonClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button button = (Button) view;
                switch (button.getId()) {
                    case R.id.btnPassword:
                        try {
                            // State 0 switches to 1 with the ic_hide icon, and state 1 switches
                            // back to 0 with ic_show; each click changes the input type, which
                            // changes how the field shows its text.
                            if (passwordState == 0) {
                                passwordState = 1;
                                edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                imgPassword.setImageResource(R.drawable.ic_hide);
                            } else {
                                passwordState = 0;
                                edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                imgPassword.setImageResource(R.drawable.ic_show);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.btnRegister:
                        // Validation comes first, so a form with errors never shows the connection
                        // dialog; with no connection DialogConnection is shown and no request is
                        // made.
                        if (validateForm()) {
                            if (ConnectionDetector.isConnectingToInternet()) {
                                // SignUpTask reads this value on the UI thread and calls signUp
                                // only when it equals "signUp".
                                pendingAction = "signUp";
                                new SignUpTask().execute();
                            } else {
                                DialogConnection.show();
                            }
                        }
                        break;
                    case R.id.btnLaw:
                        G.selectFragment(new FragmentLaw(), "FRAGMENT_LAW");
                        break;
                    case R.id.btnLogin:
                        G.selectFragment(new FragmentLogin(), "FRAGMENT_LOGIN");
                        break;
                }
            }
        };
        btnPassword.setOnClickListener(onButtonClicked);
        btnRegister.setOnClickListener(onButtonClicked);
        btnLaw.setOnClickListener(onButtonClicked);
        btnLogin.setOnClickListener(onButtonClicked);

        // Returning false leaves the touch unconsumed, so the EditText still takes focus and
        // places the cursor normally.
        edtEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        edtPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // A single watcher serves four fields, so it finds the edited field by
                    // comparing the hash of each field's current text with the hash of the edited
                    // Editable. Fields are checked in the order email, password, name, family, and
                    // the first match wins.
                    if (edtEmail.getText().hashCode() == editable.hashCode()) {
                        // Any edit puts back the gray background, which clears the red error
                        // marking set by validateForm.
                        edtEmail.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edt_gray));
                        // Non-empty text is aligned left and empty text is aligned right. The tick
                        // appears only while AppConfig.validateEmail accepts the whole text, so an
                        // unfinished address keeps the icon hidden.
                        if (edtEmail.getText().length() > 0) {
                            edtEmail.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            if (AppConfig.validateEmail(edtEmail.getText().toString())) {
                                imgEmail.setVisibility(View.VISIBLE);
                                imgEmail.setImageResource(R.drawable.ic_tick);
                            } else
                                imgEmail.setVisibility(View.GONE);
                        } else {
                            imgEmail.setVisibility(View.GONE);
                            edtEmail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }
                    } else if (edtPassword.getText().hashCode() == editable.hashCode()) {
                        edtPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edt_gray));
                        if (edtPassword.getText().length() > 0) {
                            // The container for the show/hide toggle is visible only while the
                            // password field has text.
                            layPassword.setVisibility(View.VISIBLE);
                            edtPassword.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        } else {
                            layPassword.setVisibility(View.GONE);
                            edtPassword.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }
                    } else if (edtName.getText().hashCode() == editable.hashCode()) {
                        edtName.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edt_gray));
                    } else if (edtFamily.getText().hashCode() == editable.hashCode()) {
                        edtFamily.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edt_gray));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        edtEmail.addTextChangedListener(textWatcher);
        edtPassword.addTextChangedListener(textWatcher);
        edtName.addTextChangedListener(textWatcher);
        edtFamily.addTextChangedListener(textWatcher);
    }

    /**
     * The background thread only posts signUp to the UI thread and returns at once, so every view
     * read and dialog call in signUp runs on the main thread. onPreExecute and onPostExecute do
     * nothing.
     */
    public class SignUpTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Register click sets pendingAction to "signUp" just before execute, so
                    // this check passes for that path.
                    if (pendingAction.equals("signUp")) signUp();
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aBoolean) {

        }
    }

    /**
     * Checks name, family, email, then password, stopping at the first failure and marking only
     * that field red. Name and family need at least 2 characters: "A" fails, "Al" passes. The
     * password follows the sign-in rule, AppConfig.validatePassword.
     */
    private boolean validateForm() {
        if (edtName.getText().toString().length() < 2) {
            edtName.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_error_button));
            return false;
        } else if (edtFamily.getText().toString().length() < 2) {
            edtFamily.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_error_button));
            return false;
        } else if (!AppConfig.validateEmail(edtEmail.getText().toString())) {
            edtEmail.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_error_button));
            return false;
        } else if (!AppConfig.validatePassword(edtPassword.getText().toString())) {
            edtPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_error_button));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the loading dialog, builds the form map and sends it through Retrofit's enqueue. On
     * Android, Retrofit delivers the callbacks on the main thread, which lets them touch the views
     * and dialogs directly.
     */
    public void signUp() {
        DialogLoading.showDialog("", 0);
        Map<String, String> data = new HashMap<>();
        data.put("name", edtName.getText().toString());
        data.put("family", edtFamily.getText().toString());
        // Gender, the three birth-date fields, SGRF and IMEI are fixed values here, not user
        // input; only name, family, email, password and device name come from the user or device.
        data.put("gender", "1");
        data.put("email", edtEmail.getText().toString());
        data.put("password", edtPassword.getText().toString());
        data.put("bdate_year", "9370");
        data.put("bdate_month", "1");
        data.put("bdate_day", "1");
        data.put("SGRF", "0");
        data.put("IMEI", "ANDROID");
        data.put("Device", AppConfig.getDeviceName());
        ApiNewWebService service = ApiClient.createService(ApiNewWebService.class);
        // The endpoint path is passed as an argument to ApiNewWebService.signUp instead of being
        // fixed in the interface call.
        Call<SignupResponse> call = service.signUp("user/signUp", data);
        call.enqueue(new Callback<SignupResponse>() {
            @Override
            public void onResponse(Call<SignupResponse> call, Response<SignupResponse> response) {
                // The loading dialog is dismissed before any branch runs, so it closes on success,
                // on a rejected status and on an HTTP error.
                DialogLoading.dialogDismiss();
                if (response.isSuccessful()) {
                    SignupResponse signupResponse = response.body();
                    // Status 1 means the account was created. Any other status shows the server's
                    // message as a short toast and leaves the form in place.
                    if (signupResponse.getStatus() == 1) {
                        SignupResponse.SignupDetails value = signupResponse.getValue();
                        // Stores the auth id, session id and entered email through AppConfig, then
                        // writes register_level 1 and the returned user id to preferences with
                        // separate apply calls.
                        AppConfig.setAuthId(value.getAuthId());
                        AppConfig.setSessionId(value.getSessionId());
                        AppConfig.setEmail(edtEmail.getText().toString());
                        G.preferences.edit().putInt("register_level", 1).apply();
                        G.preferences.edit().putInt("user_id", value.getUser().getUserId()).apply();

                        // getActivity can be null if the fragment was detached before the response
                        // arrived. In that case both fragment steps are skipped, but the Adjust
                        // event is still tracked.
                        FragmentActivity activity = getActivity();
                        if (activity != null) AppConfig.removeFragments(activity.getSupportFragmentManager());
                        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
                        // commitAllowingStateLoss lets the transaction go through even if the
                        // activity has already saved its state, where a plain commit would throw.
                        if (activity != null) activity.getSupportFragmentManager().beginTransaction().add(R.id.layHolder, new FragmentMain(), "FRAGMENT_MAIN").commitAllowingStateLoss();
                    } else
                        Toast.makeText(G.context, signupResponse.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Any non-2xx response marks the email field with the registration error and
                    // focuses it. A 401 also shows a token error toast and restarts ActivityMain
                    // with the walk-through fragment requested and FLAG_ACTIVITY_CLEAR_TOP set,
                    // then finishes the current activity.
                    edtEmail.setError(G.context.getString(R.string.error_register_email));
                    edtEmail.requestFocus();
                    if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<SignupResponse> call, Throwable t) {
                // Runs when no HTTP response was received, for example a network or parsing error.
                // It logs the message, closes the dialog, shows a long toast and marks the email
                // field as in the registration error case.
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, G.context.getString(R.string.error_login_failed), Toast.LENGTH_LONG).show();
                edtEmail.setError(G.context.getString(R.string.error_register_email));
                edtEmail.requestFocus();
            }
        });
    }
}
