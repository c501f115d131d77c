/*
 * Shows the user's invite link and a count of affiliate free prints fetched from the web service,
 * and lets them copy the link or share a message. onCreate binds the views, sets requestName and
 * starts LoadInvitesTask, which posts getAffiliateFreePrints back to the UI thread; that method
 * enqueues a Retrofit call carrying the stored auth and session ids. On a successful response the
 * link text, shareMessage and freePrints are filled, and ProgressBarAnimation counts the bar and
 * its label up from zero. The copy and share buttons read that state, so before the response they
 * use the layout's initial link text and a null message.
 */
package activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;

import java.util.HashMap;
import java.util.Map;

import models.InviteeResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityInvite extends ActivityEnhanced {
    public TextView inviteLinkView, progressStart;
    public int freePrints;
    public String requestName, shareMessage;
    public LinearLayout layout;
    public ProgressBar progressBar;
    public Button copyButton, shareButton;
    /**
     * doInBackground posts the request back to the UI thread, and the network I/O then runs inside
     * Retrofit's enqueue; requestName chooses the request, and any value other than
     * getAffiliateFreePrints does nothing.
     */
    public class LoadInvitesTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (requestName.equals("getAffiliateFreePrints"))
                        getAffiliateFreePrints();
                }
            });
            return null;
        }
        @Override
        public void onPreExecute() {
        }
        @Override
        public void onPostExecute(Void result) {
        }
    }
    /**
     * The callback writes to inviteLinkView, progressBar and progressStart, so these must be bound
     * first; onCreate binds them before it starts the task.
     */
    public void getAffiliateFreePrints() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("AUTHID", AppConfig.getAuthId());
        map.put("ASPSESSID", AppConfig.getSessionId());

        ApiNewWebService request = ApiClient.createService(ApiNewWebService.class);
        Call<InviteeResponse> response = request.getAffiliateFreePrints(map);
        response.enqueue(new Callback<InviteeResponse>() {
            @Override
            public void onResponse(Call<InviteeResponse> call, Response<InviteeResponse> response) {
                // A status of 1 in the body means success; any other status shows the server's
                // message as a toast, and non-2xx codes other than 401 are passed over without any
                // message.
                if (response.isSuccessful()) {
                    InviteeResponse responseData = response.body();
                    if (responseData.getStatus() == 1) {
                        InviteeResponse.Invite value = responseData.getValue();
                        freePrints = value.getAffiliateFreePrints();
                        shareMessage = value.getShareMessage();
                        inviteLinkView.setText(value.getInviteURL());
                        // The max is fixed at 1100 whatever freePrints is; ProgressBar clamps
                        // progress to its max, so a count of 1500 would fill the bar, and the
                        // label, which reads getProgress back, would show 1100.
                        progressBar.setMax(1100);
                        ProgressBarAnimation myAnim = new ProgressBarAnimation(progressBar, progressStart, 0, freePrints);
                        myAnim.setDuration(1000);
                        progressBar.startAnimation(myAnim);
                    } else
                        Toast.makeText(G.context, responseData.getMessage(), Toast.LENGTH_SHORT).show();
                } else if (response.code() == 401) {
                    // On 401 the user gets a token error and is sent to ActivityMain with the
                    // walk-through fragment requested; CLEAR_TOP removes activities above an
                    // existing ActivityMain, and the current activity is finished.
                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                    intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    G.currentActivity.startActivity(intent);
                    G.currentActivity.finish();
                }
            }
            @Override
            public void onFailure(Call<InviteeResponse> call, Throwable t) {
                // Transport or conversion failures show the exception's message as a long toast.
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Interpolates linearly from from to to over the animation's duration and writes each step
     * into both the bar and a label.
     */
    public class ProgressBarAnimation extends Animation {
        public ProgressBar progressBar;
        public TextView label;
        public float from;
        public float to;

        public ProgressBarAnimation(ProgressBar progressBar, TextView label, float from, float to) {
            super();
            this.progressBar = progressBar;
            this.label = label;
            this.from = from;
            this.to = to;
        }
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // With from 0, to 250 and interpolatedTime 0.5 this gives 125; the int cast below
            // truncates, so 124.9 becomes 124.
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);
            // The label reads the bar's progress rather than value, so it shows the clamped
            // integer the bar actually holds.
            label.setText("" + progressBar.getProgress());
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        CustomActionBar.notifyActionBar();
        layout = (LinearLayout)findViewById(R.id.layHolder);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressStart = (TextView)findViewById(R.id.txtProgressStart);
        TextView progressEnd = (TextView)findViewById(R.id.txtProgressEnd);
        inviteLinkView = (TextView)findViewById(R.id.txtInviteLink);
        copyButton = (Button)findViewById(R.id.btnCopy);
        shareButton = (Button)findViewById(R.id.btnShare);
        G.overrideFonts(G.context, layout, "iran_sans");
        // Must be set before the task runs, because its background method checks this value to
        // choose the request.
        requestName = "getAffiliateFreePrints";
        new LoadInvitesTask().execute();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnCopy:
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies whatever the link view currently shows; before a successful
                        // response that is the layout's initial text.
                        ClipData clip = ClipData.newPlainText("InviteLink", inviteLinkView.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(G.context, R.string.activity_invite_success_copy, Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.btnShare:
                        // shareMessage stays null until a successful response, and it is passed to
                        // G.intentMessage as it is.
                        G.intentMessage("", getString(R.string.activity_invite_share_dialog_title), shareMessage, getString(R.string.activity_invite_share_error_package));
                        break;
                }
            }
        };
        copyButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }
}
