/*
 * Signs the user in to Instagram inside an embedded WebView, shows their media in a selectable
 * three-column grid, and uploads the chosen photos to the app's server. onViewCreated loads the
 * authorization page. authListener catches the redirect, stores the access token as the session,
 * then asks for the user's details (userCallback) and the first page of media (mediaCallback).
 * Each media page is turned into Photo objects appended to fetchedPhotos, and setupPhotoGrid
 * rebuilds the grid and chains the next page. Grid taps go through onClick and toggleSelection
 * into selectedPhotos. Accept runs UploadTask, and the server's reply goes either to a pre-order
 * fragment or back to the calling activity, depending on G.action.
 */
package fragments;

import activities.ActivityEnhanced;
import activities.ActivityMain;

import adapters.AdapterImagePicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;
import com.bumptech.glide.Glide;
import com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;

import de.hdodenhof.circleimageview.CircleImageView;
import controllers.CustomActionBar;
import controllers.CustomNavigationBar;

import dialogs.DialogConnection;
import dialogs.DialogLoading;

import instagram.engine.InstagramEngine;
import instagram.exceptions.InstagramException;
import instagram.interfaces.InstagramAPIResponseCallback;
import instagram.interfaces.InstagramAuthCallbackListener;
import instagram.objects.IGMedia;
import instagram.objects.IGPagInfo;
import instagram.objects.IGSession;
import instagram.objects.IGUser;
import instagram.utils.Utils;
import instagram.widgets.InstagramWebViewClient;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import libraries.ConnectionDetector;

import models.InstagramResponse;
import models.Photo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnImageClickListener so the grid adapter, which receives this fragment in
 * setupPhotoGrid, can report taps through onClick(View, int).
 */
public class FragmentOrderInstagram extends Fragment implements OnImageClickListener {

    public LinearLayout layUserDetails;
    public CircleImageView imgProfilePic;
    public TextView txtUserName;
    public TextView txtFullName;
    public Button btnLogoutUser;
    public RecyclerView recyclerInstagram;
    public PeekAndPop peekAndPop;
    public LinearLayout layBottomMenu;
    public TextView txtCounter;
    public Button btnCancel;
    public Button btnAccept;
    /**
     * Static, so one reference is shared by every instance of this fragment; onViewCreated assigns
     * it only when a connection is found.
     */
    public static WebView webView;
    public String authorizationUrl;
    public String redirectUrl;
    public InstagramWebViewClient webViewClient;
    /**
     * Replaced wholesale by the photo list the server returns after a successful upload; this is
     * what gets passed on to the next screen.
     */
    public ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Gates paging in setupPhotoGrid; onViewCreated sets it to true, and nothing in this class
     * sets it back to false.
     */
    public boolean canLoadMore = false;
    public AdapterImagePicker photoAdapter;
    /**
     * Collects every media page loaded so far. It is cleared when a new token arrives and when the
     * back key leaves the screen.
     */
    public ArrayList<Photo> fetchedPhotos = new ArrayList<>();

    /**
     * Tells UploadTask which job to run; the accept button sets "uploadInstagramPhotos" just
     * before starting the task.
     */
    public String pendingAction;
    /**
     * The same list object is handed to the adapter, so selections made through the adapter and
     * the checks made here see the same contents.
     */
    public ArrayList<Photo> selectedPhotos = new ArrayList<>();


    /**
     * The web client calls this for each URL the WebView is about to open. Returning true marks
     * the redirect as handled; returning false lets the WebView load the page.
     */
    public InstagramAuthCallbackListener authListener = new InstagramAuthCallbackListener() {
        @Override
        public boolean onRedirect(String urlString) {
            Uri url = Uri.parse(urlString);
            Uri redirectUri = Uri.parse(redirectUrl);
            try {
                // Only the scheme and host are compared, so any path or query on the same scheme
                // and host counts as the app's redirect.
                if (url.getScheme().equals(redirectUri.getScheme()) && url.getHost().equals(redirectUri.getHost())) {
                    String fragment = url.getFragment();
                    // On success the token arrives in the URL fragment after '#'. With no
                    // fragment, the error details are read from the query parameters instead.
                    if (fragment == null || fragment.isEmpty()) {
                        String error_description = url.getQueryParameter("error_description");
                        String error = url.getQueryParameter("error");
                        String errorReason = url.getQueryParameter("errorReason");
                        Log.v("IntagramAuthActivity", "Oh Crap.... Error:" + error + " Description: " + error_description);
                        // The error is passed on only when a login-button callback is registered;
                        // otherwise it is just logged.
                        InstagramException exception = new InstagramException(error, errorReason);
                        // The callback is set only when the sign-in was started by an
                        // InstagramLoginButton.
                        if (InstagramEngine.getInstance(G.context).getInstagramLoginButtonCallback() != null)
                            InstagramEngine.getInstance(G.context).getInstagramLoginButtonCallback().onError(exception);
                    } else {
                        // splitQuery is the only call in this block that can throw
                        // UnsupportedEncodingException, which the catch below logs before the
                        // method returns false.
                        Map<String, String> dictionary = Utils.splitQuery(fragment);

                        if (dictionary.size() > 0 && dictionary.containsKey("access_token")) {
                            String token = dictionary.get("access_token");
                            IGSession session = new IGSession(token);
                            // The session must be set before the two requests below, since they
                            // run on the engine's stored session.
                            InstagramEngine.getInstance(G.context).setSession(session);
                            InstagramEngine.getInstance(G.context).getUserDetails(userCallback);

                            // Clearing both lists first keeps a new sign-in from appending to, or
                            // staying selected in, the previous account's photos.
                            fetchedPhotos.clear();
                            selectedPhotos.clear();
                            // Requests the first 20 items; a null max id means no paging cursor
                            // yet.
                            InstagramEngine.getInstance(G.context).getMediaForUser(mediaCallback, 20, null);

                            webView.setVisibility(View.GONE);
                            recyclerInstagram.setVisibility(View.VISIBLE);
                        } else {
                            Log.v("IntagramAuthActivity", "Oh Crap....");
                            InstagramException exception = new InstagramException("Error: Something went wrong, please try again.");
                            if (InstagramEngine.getInstance(G.context).getInstagramLoginButtonCallback() != null)
                                InstagramEngine.getInstance(G.context).getInstagramLoginButtonCallback().onError(exception);
                        }
                    }
                    // True for both the success and the error branch, so the WebView never tries
                    // to load the app's own redirect URL.
                    return true;
                } else {
                    // Any other URL, such as the login pages themselves, keeps the WebView shown
                    // and is loaded normally.
                    webView.setVisibility(View.VISIBLE);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return false;
        }
    };
    /**
     * Called once per page. Each page adds to fetchedPhotos and triggers the request for the next
     * page through setupPhotoGrid.
     */
    public InstagramAPIResponseCallback<ArrayList<IGMedia>> mediaCallback = new InstagramAPIResponseCallback<ArrayList<IGMedia>>() {
        @Override
        public void onResponse(ArrayList<IGMedia> response, IGPagInfo paginationInfo) {
            // An empty page leaves the grid as it is and ends the paging, because the next request
            // is only made from setupPhotoGrid.
            if (response.size() > 0) {
                for (IGMedia medias : response) {
                    Photo photo = new Photo();
                    // The thumbnail feeds the grid. The standard-resolution URL is both the
                    // photo's identity in findSelectedIndex and the value sent to the server.
                    photo.setThumbUrl(medias.getImages().getThumbnail().getUrl());
                    photo.setPrevUrl(medias.getImages().getStandardResolution().getUrl());
                    fetchedPhotos.add(photo);
                }
                setupPhotoGrid(paginationInfo);
            }
        }

        @Override
        public void onFailure(InstagramException exception) {
            // A failed page is only logged, and loading stops at that page.
            Log.v("SampleActivity", "Exception:" + exception.getMessage());
        }
    };

    /**
     * Each call builds a new PeekAndPop and a new adapter over the same lists, so the grid is
     * redrawn with all pages so far. Three full pages give three rebuilds and 60 photos.
     */
    public final void setupPhotoGrid(IGPagInfo paginationInfo) {
        try {
            // The peek view blurs the background and blocks touch events on the grid while a
            // preview is open.
            peekAndPop = new PeekAndPop.Builder(G.currentActivity)
                    .blurBackground(true)
                    .peekLayout(R.layout.peek_view)
                    .parentViewGroupToDisallowTouchEvents(recyclerInstagram)
                    .build();

            photoAdapter = new AdapterImagePicker(G.context, fetchedPhotos, selectedPhotos, peekAndPop, this);

            // set adapter for recyclerView
            recyclerInstagram.setHasFixedSize(true);

            // Three columns per row.
            GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 3);
            recyclerInstagram.setLayoutManager(lLayout);

            recyclerInstagram.setItemAnimator(new DefaultItemAnimator());
            recyclerInstagram.setAdapter(photoAdapter);
            photoAdapter.notifyDataSetChanged();

            // load the next page of media if there is one
            if (paginationInfo != null &&
                    paginationInfo.getNextMaxId() != null &&
                    !paginationInfo.getNextMaxId().isEmpty() &&
                    canLoadMore) {

                // The response comes back into mediaCallback, which calls this method again, so
                // pages load one after another until nextMaxId is null or empty.
                InstagramEngine.getInstance(G.context).getMediaForUser(mediaCallback, 20, paginationInfo.getNextMaxId());
            }
        } catch (Exception e) {
            // Any failure while building the grid or requesting the next page is only printed, and
            // paging stops there.
            e.printStackTrace();
        }
    }

    /**
     * Fills the header with the signed-in user's name and picture once the details arrive.
     */
    public InstagramAPIResponseCallback<IGUser> userCallback = new InstagramAPIResponseCallback<IGUser>() {
        @Override
        public void onResponse(IGUser user, IGPagInfo paginationInfo) {

            layUserDetails.setVisibility(View.VISIBLE);

            txtUserName.setText(user.getUsername());
            txtFullName.setText(user.getFullName());

            // The same profile icon is used while loading and if the picture fails to load.
            Glide
                    .with(G.context)
                    .load(user.getProfilePictureURL())
                    .asBitmap()
                    .placeholder(R.drawable.ic_profile)
                    .error(R.drawable.ic_profile)
                    .into(imgProfilePic);
        }

        @Override
        public void onFailure(InstagramException exception) {
            // On failure the header stays hidden.
            Log.v("SampleActivity", "Exception:" + exception.getMessage());
        }
    };


    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Marks this fragment as current before the action bar and navigation bar refresh
        // themselves.
        G.currentFragmentTag = G.FRAGMENT_ORDER_INSTAGRAM;
        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        layUserDetails = (LinearLayout) v.findViewById(R.id.layUserDetails);
        imgProfilePic = (CircleImageView) v.findViewById(R.id.imgProfilePic);
        txtUserName = (TextView) v.findViewById(R.id.txtUserName);
        txtFullName = (TextView) v.findViewById(R.id.txtFullName);
        btnLogoutUser = (Button) v.findViewById(R.id.btnLogoutUser);
        recyclerInstagram = (RecyclerView) v.findViewById(R.id.recyclerInstagram);
        layBottomMenu = (LinearLayout) v.findViewById(R.id.layBottomMenu);
        txtCounter = (TextView) v.findViewById(R.id.txtCounter);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnAccept = (Button) v.findViewById(R.id.btnAccept);

        canLoadMore = true;
        // Without a connection, the WebView is neither configured nor loaded here, and only the
        // connection dialog appears.
        if(ConnectionDetector.isConnectingToInternet()){
            webView = (WebView) v.findViewById(R.id.webView);
            authorizationUrl = InstagramEngine.getInstance(G.context).authorizationURL();
            redirectUrl = InstagramEngine.getInstance(G.context).getAppRedirectURL();
            // Routes every redirect in the WebView to authListener.
            webViewClient = new InstagramWebViewClient(authListener);
            webView.setWebViewClient(webViewClient);
            webView.getSettings().setDomStorageEnabled(true);
            // The sign-in page needs JavaScript.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(authorizationUrl);
        }else {
            DialogConnection.show();
        }

        // config bottom accept and cancel button
        switch (G.action) {
            // Every listed action hides Cancel and shows Accept on a blue background; only the
            // Accept text differs. Any other action leaves the buttons as the layout defines them.
            case G.ACTION_PRINT:
                // A color of 0 leaves Cancel's background as it is.
                configureBottomButtons(R.string.cancel, R.string.order_print, View.GONE, View.VISIBLE,
                        0, R.drawable.btn_blue_rounded);
                break;
            case G.ACTION_POLORAID:
                configureBottomButtons(R.string.cancel, R.string.order_poloraid, View.GONE, View.VISIBLE,
                        0, R.drawable.btn_blue_rounded);
                break;
            case G.ACTION_CHASIS:
            case G.ACTION_MAGNET:
            case G.ACTION_PHOTO_BOOK:
            case G.ACTION_CALENDAR:
            case G.ACTION_FRAME:
                configureBottomButtons(R.string.cancel, R.string.order_product_photo, View.GONE, View.VISIBLE,
                        0, R.drawable.btn_blue_rounded);
                break;
        }

        // -- click listener -- //
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast holds because this listener is attached only to the three buttons
                // below.
                switch (((Button) v).getId()){

                    case R.id.btnLogoutUser:
                        // After logging out, the header and grid are hidden and a new web client
                        // reloads the authorization page. fetchedPhotos is cleared once the next
                        // token arrives.
                        G.logoutInstagram(webView);
                        recyclerInstagram.setVisibility(View.GONE);
                        layUserDetails.setVisibility(View.GONE);

                        authorizationUrl = InstagramEngine.getInstance(G.context).authorizationURL();
                        redirectUrl = InstagramEngine.getInstance(G.context).getAppRedirectURL();
                        webViewClient = new InstagramWebViewClient(authListener);
                        webView.setWebViewClient(webViewClient);
                        webView.loadUrl(authorizationUrl);
                        break;

                    case R.id.btnCancel:
                        // Cancel drops the whole selection; the adapter is told to redraw so the
                        // selection marks go away.
                        layBottomMenu.setVisibility(View.GONE);
                        selectedPhotos.clear();
                        photoAdapter.notifyDataSetChanged();
                        break;

                    case R.id.btnAccept:
                        layBottomMenu.setVisibility(View.GONE);
                        // Must be set before execute, because the task's switch reads it.
                        pendingAction = "uploadInstagramPhotos";
                        new UploadTask().execute();
                        break;
                }
            }
        };

        // set click listener for buttons //
        btnAccept.setOnClickListener(onClick);
        btnCancel.setOnClickListener(onClick);
        btnLogoutUser.setOnClickListener(onClick);

        // detect back button pressed
        getView().setFocusableInTouchMode(true);
        // The root view needs focus for its key listener to receive the back key.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every key event other than a key press is consumed. A key press that is not Back
                // is passed on.
                if (event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if (keyCode == KeyEvent.KEYCODE_BACK ) {
                        // The first Back press with a selection clears it. The next press clears
                        // the loaded photos and lets the activity go back.
                        if(selectedPhotos.size() > 0){
                            selectedPhotos.clear();
                            layBottomMenu.setVisibility(View.GONE);
                            photoAdapter.notifyDataSetChanged();
                        }else{
                            fetchedPhotos.clear();
                            G.currentActivity.onBackPressed();
                        }
                        return true;
                    }
                    return false;
                }
                return true;
            }
        });
    }

    public final void configureBottomButtons(int strCancel, int strOk, int gone, int visible, int color, int background) {

        if(strCancel != 0)
            btnCancel.setText(strCancel);

        if(strOk != 0)
            btnAccept.setText(strOk);

        btnCancel.setVisibility(gone);
        btnAccept.setVisibility(visible);

        if(color != 0)
            btnCancel.setBackgroundResource(color);

        if(background != 0)
            btnAccept.setBackgroundResource(background);
    }

    /**
     * doInBackground only posts the work to the UI thread, so uploadSelectedPhotos runs on the
     * main thread. The network call itself runs asynchronously through Retrofit's enqueue.
     */
    public class UploadTask extends AsyncTask<Void,Void,Void>{

        @Override
        public void onPreExecute(){
        }

        @Override
        public Void doInBackground(Void... params){
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only "uploadInstagramPhotos" is handled; any other value does nothing.
                    switch (pendingAction) {
                        case "uploadInstagramPhotos":
                            uploadSelectedPhotos();
                            break;
                    }
                }
            });
            return null;
        }

        @Override
        public void onPostExecute(Void result){
        }

    }

    /**
     * Sends the standard-resolution URLs of the selected photos, with the auth id and session id
     * in the request path's query string. It then acts on the server's status.
     */
    public final void uploadSelectedPhotos() {
        // upload photos to server
        if (ConnectionDetector.isConnectingToInternet()) {
            String string = G.context.getResources().getString(R.string.dialog_loading_waiting);
            // The loading dialog stays up until the response or failure callback dismisses it.
            DialogLoading.showDialog(string, 0);

            Map<String, String> params = new HashMap<>();
            params.put("AUTHID", AppConfig.getAuthId());
            params.put("ASPSESSID", AppConfig.getSessionId());

            ArrayList<String> files = new ArrayList<>();
            // URLs keep the order in which the photos were selected.
            for (int i=0; i < selectedPhotos.size() ; i++){
                files.add(selectedPhotos.get(i).getPrevUrl());
            }
            Call<InstagramResponse> mApiService = ApiClient.createService(ApiNewWebService.class).uploadInstagramPhotos(
                    "service/uploadInstagramPhotos?" + "AUTHID" + "=" + AppConfig.getAuthId() + "&" + "ASPSESSID" + "=" + AppConfig.getSessionId(),
                    files);
            mApiService.enqueue(new Callback<InstagramResponse>() {
                @Override
                public void onResponse(Call<InstagramResponse> call, Response<InstagramResponse> response) {
                    // Dismissed first on every response, so every branch below runs with the
                    // dialog closed.
                    DialogLoading.dialogDismiss();
                    if (response.isSuccessful()) {
                        InstagramResponse jsonResponse = response.body();
                        // Status 1 means the upload succeeded. Any other status shows the server's
                        // message and keeps the selection.
                        if (jsonResponse.getStatus() == 1) {
                            selectedPhotos.clear();
                            photoAdapter.notifyDataSetChanged();

                            Toast.makeText(G.context, R.string.order_instagram_upload_success, Toast.LENGTH_SHORT).show();
                            photos = jsonResponse.getValue();

                            int action = G.action;
                            // Print, polaroid and any other unlisted action continue to a
                            // pre-order fragment, which needs the host to be an ActivityEnhanced.
                            // Product actions return the photos to the calling activity instead.
                            if (action != G.ACTION_PHOTO_BOOK && action != G.ACTION_CALENDAR && action != G.ACTION_MAGNET && action != G.ACTION_CHASIS && action != G.ACTION_FRAME) {
                                ((ActivityEnhanced) getActivity()).setPhotoItems(photos);
                                // Added on top of the holder and put on the back stack, so Back
                                // returns to this grid. Allowing state loss lets the commit
                                // proceed even if it comes after the activity saved its state.
                                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layHolder, new FragmentPreOrder(), "FRAGMENT_PRE_ORDER").addToBackStack("FRAGMENT_PRE_ORDER").commitAllowingStateLoss();
                            } else {
                                Intent intent = new Intent();
                                // With a limit of one image, only the first returned Photo is
                                // sent, as a single Serializable rather than the list.
                                if(G.maxSelectImageSize > 1)
                                    intent.putExtra("SELECTED_PHOTOS", photos);
                                else
                                    intent.putExtra("SELECTED_PHOTOS", (Serializable) photos.get(0));
                                G.currentActivity.setResult(Activity.RESULT_OK, intent);
                                G.currentActivity.finish();
                            }
                        } else {
                            Toast.makeText(G.context, jsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (response.code() == 401) {
                        // A 401 means the credentials were rejected, so the user is sent to the
                        // walk-through screen. Other unsuccessful codes show nothing beyond the
                        // dismissed dialog.
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                        G.currentActivity.startActivity(new Intent(G.currentActivity, ActivityMain.class).putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        G.currentActivity.finish();
                    }
                }

                @Override
                public void onFailure(Call<InstagramResponse> call, Throwable t) {
                    // Network or parsing failures show the throwable's message and keep the
                    // selection, so the user can accept again.
                    Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                    DialogLoading.dialogDismiss();
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // No connection
            DialogConnection.show();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is used only for layout parameters; the fragment manager attaches the
        // view.
        return inflater.inflate(R.layout.fragment_order_instagram, container, false);
    }

    /**
     * Selects or deselects the tapped photo, matching by preview URL. With a limit of 3 and 3
     * photos already chosen, tapping a fourth only shows the limit toast, while tapping a chosen
     * one removes it. The counter and bottom menu then follow the new selection size.
     */
    public final void toggleSelection(int position) {
        int selected_position = findSelectedIndex(fetchedPhotos.get(position));
        boolean selected;
        if (selected_position == -1) {
            selected = false;
        } else {
            selected = true;
        }

        if (!selected) {
            if (selectedPhotos.size() < G.maxSelectImageSize) {
                photoAdapter.addSelected(fetchedPhotos.get(position));
            } else
                Toast.makeText(G.context, R.string.picker_msg_limit_images, Toast.LENGTH_SHORT).show();

        } else
            photoAdapter.removeSelectedPosition(selected_position, position);

        txtCounter.setText(getString(R.string.selected_images) + " : " + selectedPhotos.size() + " " + getString(R.string.order_adad));
        // The bottom menu is shown only while at least one photo is selected.
        if (selectedPhotos.size() > 0)
            layBottomMenu.setVisibility(View.VISIBLE);
        else
            layBottomMenu.setVisibility(View.GONE);

    }

    /**
     * Linear search by preview URL; returns -1 if the photo is not selected. Two fetched photos
     * with the same URL count as one selection.
     */
    public final int findSelectedIndex(Photo fetchedImage) {
        for (int i = 0; i < selectedPhotos.size(); i++) {
            if (selectedPhotos.get(i).getPrevUrl().equals(fetchedImage.getPrevUrl())) return i;
        }
        return -1;
    }

    @Override
    public void onClick(View view, int position) {
        // Every grid tap goes through toggleSelection.
        toggleSelection(position);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // peekAndPop is still null if no media page ever arrived.
        if(peekAndPop != null)
            peekAndPop.destroy();
    }


    // do when leave fragment
    @Override
    public void onDetach() {
        super.onDetach();
        // Only asks the runtime for a collection; it doesn't force one.
        System.gc();
    }

}
