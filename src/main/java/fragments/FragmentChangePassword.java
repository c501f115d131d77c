/*
 * Lets a signed-in user change their password. onViewCreated wires three password fields and a
 * save button. A tap runs validateInputs, and only when it passes does it set pendingAction and
 * start ChangePasswordTask, which posts changePassword back onto the UI thread. changePassword
 * shows a loading bar and sends the old and new password, with the auth and session ids, through
 * ApiNewWebService. The Retrofit callback ends the loading and reports the outcome by dialog or
 * toast; a 401 reply sends the user to ActivityMain with the walk-through fragment requested and
 * closes the current activity.
 */
package fragments;

import activities.ActivityMain;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;
import controllers.CustomEditText;
import controllers.CustomNavigationBar;

import dialogs.DialogText;

import handlers.HandlerLoading;

import java.util.HashMap;
import java.util.Map;

import models.ChangePasswordResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentChangePassword extends Fragment{


    /**
     * Read by ChangePasswordTask to choose what to run. It must be set before the task starts,
     * since a null value would throw in equals.
     */
    public String pendingAction;

    public CustomEditText oldPasswordEdit;

    public CustomEditText newPasswordEdit;

    public CustomEditText retryPasswordEdit;

    public TextView errorText;

    public Button saveButton;

    /**
     * Created in onViewCreated. Every branch of the changePassword callback calls endLoading, so
     * the bar started there never stays up after a reply or failure.
     */
    public HandlerLoading loadingHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /*init view*/
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        /*clear memory*/
        System.gc();
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*SET FRAGMENT TAG TO VARIABLE*/
        G.currentFragmentTag = getTag();
        /*set actionBar actions*/
        CustomActionBar.notifyActionBar();
        /*set navigation bar*/
        CustomNavigationBar.notifyNavigationBar();

        /*init view*/
        oldPasswordEdit = (CustomEditText) view.findViewById(R.id.edtOldPassword);
        newPasswordEdit = (CustomEditText) view.findViewById(R.id.edtNewPassword);
        retryPasswordEdit = (CustomEditText) view.findViewById(R.id.edtRetryNewPassword);
        saveButton = (Button) view.findViewById(R.id.btnSave);
        errorText = (TextView) view.findViewById(R.id.txtError);


        // The three fields get the same setup and differ only in their hint text.
        setupEditText(oldPasswordEdit, getString(R.string.old_password));
        setupEditText(newPasswordEdit, getString(R.string.new_password));
        setupEditText(retryPasswordEdit, getString(R.string.retry_new_password));

        // The loading indicator is attached to the layHolder view and placed at the bottom.
        loadingHandler = new HandlerLoading(getActivity(), view.findViewById(R.id.layHolder), Gravity.BOTTOM);

        /*set button listener*/
        Button.OnClickListener onClickListener = new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id check matches saveButton, the only view this listener is given.
                if (((Button) v).getId() == R.id.btnSave) {
                    // Nothing is sent unless all three fields pass; a failed check has already
                    // marked its field and shown errorText.
                    if (validateInputs()) {
                        pendingAction = "changePassword";
                        new ChangePasswordTask().execute();
                    }
                }
            }
        };

        /*set on click listener*/
        saveButton.setOnClickListener(onClickListener);
    }

    /**
     * Sets the background and hint color, then converts padding from dp to pixels using the screen
     * density with +0.5 rounding: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px. When all four
     * paddings are zero, as in every call in this class, the current padding is left as it is.
     */
    public final void applyEditTextStyle(EditText editText, int background_id, int color_id, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        editText.setBackgroundResource(background_id);
        editText.setHintTextColor(G.context.getResources().getColor(color_id));
        if (paddingLeft != 0 || paddingTop != 0 || paddingRight != 0 || paddingBottom != 0) {
            float py = getResources().getDisplayMetrics().density;
            editText.setPadding((int) (paddingLeft * py + 0.5f), (int) (paddingTop * py + 0.5f), (int) (paddingRight * py + 0.5f), (int) (paddingBottom * py + 0.5f));
        }
    }

    /**
     * Combining TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD makes the field hide the typed
     * characters.
     */
    public final void setupEditText(CustomEditText editText, String hint) {
        editText.setHint(hint);
        editText.isRequired(true);
         /*set input type*/
        editText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }


    /**
     * Does no work off the UI thread: doInBackground only posts changePassword to
     * G.currentActivity's UI thread and returns. The request then runs asynchronously through
     * Retrofit's enqueue. onPreExecute and onPostExecute are empty.
     */
    public class ChangePasswordTask extends AsyncTask<Void, Void, Void> {

        public ChangePasswordTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {

            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pendingAction.equals("changePassword")) {
                        /*do change password*/
                        changePassword();
                    }
                }
            });

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

        }
    }

    /**
     * Only the old and new passwords go into the request; the repeated entry is checked locally in
     * validateInputs and is not sent.
     */
    public void changePassword() {
        loadingHandler.startLoading(getString(R.string.loading_fill_data));
        Map<String, String> map = new HashMap<>();
        // The auth and session ids from AppConfig travel in the same form map as the passwords.
        map.put("AUTHID", AppConfig.getAuthId());
        map.put("ASPSESSID", AppConfig.getSessionId());
        map.put("oldPassword", oldPasswordEdit.getEditText().getText().toString());
        map.put("newPassword", newPasswordEdit.getEditText().getText().toString());

        ApiClient.createService(ApiNewWebService.class).changePassword(map).enqueue(new Callback<ChangePasswordResponse>() {
            @Override
            public void onResponse(Call<ChangePasswordResponse> call, Response<ChangePasswordResponse> response) {
                // isSuccessful is true for HTTP 2xx replies; the app-level outcome is then read
                // from the body's status.
                if (response.isSuccessful()) {
                    loadingHandler.endLoading();

                    ChangePasswordResponse changeResponse = response.body();
                    // A status of 1 means the change succeeded; any other status shows the
                    // server's message. The dialogs need this screen: left before the answer
                    // came, it shows none.
                    if (changeResponse.getStatus() == 1) {

                        if (isAdded()) new DialogText(getActivity(), getString(R.string.done), new DialogText.DialogClickListener() {
                            @Override
                            public void OnDialogOkButtonClickListener() {
                                // The Ok button leaves this screen through the activity's normal
                                // back handling.
                                getActivity().onBackPressed();
                            }
                        }).show();

                    } else {
                        Toast.makeText(G.context, changeResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    // Any non-2xx reply shows the generic password error dialog. A 401 also shows
                    // the token toast and restarts at ActivityMain.
                    loadingHandler.endLoading();

                    if (isAdded()) new DialogText(getActivity(), getString(R.string.password_error), null).show();

                    if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                        Intent goToWalkThroughActivity = new Intent(G.currentActivity, ActivityMain.class);
                        goToWalkThroughActivity.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        // CLEAR_TOP removes activities above an existing ActivityMain in the task,
                        // and finish closes the current activity so back does not return to it.
                        goToWalkThroughActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(goToWalkThroughActivity);
                        G.currentActivity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChangePasswordResponse> call, Throwable t) {
                // Reached for transport failures such as no connection, not for HTTP error codes;
                // the error message is logged and shown in a toast.
                loadingHandler.endLoading();
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                // The try keeps an exception thrown while building or showing the toast from
                // escaping the callback.
                try {
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Checks the fields in order and stops at the first failure, so only that field is marked and
     * focused. Fields that pass are reset to the normal style. The old password needs at least 2
     * characters, so a single character fails; the new one follows the sign-in rule,
     * AppConfig.validatePassword. The repeated password must equal the new
     * one exactly, since String.equals is case-sensitive.
     */
    public final boolean validateInputs() {
        /*old password*/
        if (oldPasswordEdit.getEditText().getText().length() < 2) {
            applyEditTextStyle(oldPasswordEdit.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            /*set error message*/
            errorText.setText(R.string.error_public_edit_text);
            /*focus on edit text*/
            oldPasswordEdit.getEditText().requestFocus();
            return false;
        } else {
            applyEditTextStyle(oldPasswordEdit.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        /*new password*/
        if (!AppConfig.validatePassword(newPasswordEdit.getEditText().getText().toString())) {
            applyEditTextStyle(newPasswordEdit.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            /*set error message*/
            errorText.setText(R.string.error_public_edit_text);
            /*focus on edit text*/
            newPasswordEdit.getEditText().requestFocus();
            return false;
        } else {
            applyEditTextStyle(newPasswordEdit.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }

        /*retry password*/
        if (!retryPasswordEdit.getEditText().getText().toString().equals(newPasswordEdit.getEditText().getText().toString())) {
            applyEditTextStyle(retryPasswordEdit.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            errorText.setVisibility(View.VISIBLE);
            /*set error message*/
            errorText.setText(R.string.error_password_not_match);
            /*focus on edit text*/
            retryPasswordEdit.getEditText().requestFocus();
            return false;
        } else {
            applyEditTextStyle(retryPasswordEdit.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
        }
        // Reaching here means all three fields passed and each now shows the normal style.
        return true;
    }
}
