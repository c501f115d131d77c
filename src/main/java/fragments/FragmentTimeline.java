/*
 * Shows the timeline album as a three-column photo grid, lets the user select photos to delete or
 * move, and can first upload a batch of local images into that album. Each request is named by the
 * static action string and run by TimelineTask, which hands it to the UI thread. The usual chain
 * is getTimelineAlbumId, then either the sequential uploadPhoto chain or getAlbumDetails; a delete
 * and a finished upload both end by calling getAlbumDetails again. albumId, albumPhotos and
 * selectedPhotos are shared by these steps, and the two photo lists are passed into the adapter
 * built in populateGrid.
 */
package fragments;

import activities.ActivityEnhanced;
import activities.ActivityMain;

import adapters.AdapterImagePicker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.axprint.app.R;
import com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;

import controllers.CustomActionBar;
import controllers.CustomNavigationBar;

import dialogs.DialogConnection;
import dialogs.DialogLoading;
import dialogs.DialogUpload;
import dialogs.DialogWarning;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import libraries.ConnectionDetector;

import models.Folder;
import models.ImageItem;
import models.Photo;
import models.PhotoDeleteResponse;
import models.TimelineAlbumIdResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.HandlerUrl;

/**
 * Implements OnImageClickListener so the grid adapter gets this fragment as its click target; each
 * tap toggles the selection at that grid position.
 */
public class FragmentTimeline extends Fragment implements OnImageClickListener {

    public DialogWarning warningDialog;
    /**
     * Static, so every instance shares it; callers set it just before starting a TimelineTask, and
     * the task reads it only once its Runnable runs on the UI thread.
     */
    public static String action = "";
    public RecyclerView recyclerView;
    public TextView emptyListText;
    public LinearLayout bottomMenu;
    public Button cancelButton, acceptButton;
    public AdapterImagePicker adapter;
    public DialogUpload uploadDialog;
    /**
     * Local images queued for upload, taken from the hosting ActivityEnhanced; uploadPhoto walks
     * this list by index.
     */
    public ArrayList<ImageItem> imageItems = new ArrayList<>();
    /**
     * Copy of the selection being deleted; photoIds holds the same entries as integers for the
     * delete request.
     */
    public ArrayList<Photo> photos = new ArrayList<>();
    public ArrayList<Integer> photoIds = new ArrayList<>();
    /**
     * Server id of the timeline album, filled by getTimelineAlbumId and sent with every later
     * details request and upload.
     */
    public int albumId;
    public PeekAndPop peekAndPop;

    /**
     * Set by the first press of the upload dialog's cancel button; the upload callbacks check it
     * to stop chaining to the next image.
     */
    public boolean uploadCancelled = false;
    /**
     * Guards setUserVisibleHint so the album id is fetched at most once per fragment instance.
     */
    public boolean timelineLoaded = false;

    /**
     * Photos shown in the grid; the adapter receives this same list, so it is cleared and refilled
     * in place rather than replaced.
     */
    public ArrayList<Photo> albumPhotos = new ArrayList<Photo>();
    /**
     * Photos the user has picked, matched by preview URL; also handed to the adapter and, for a
     * move, to the activity.
     */
    public ArrayList<Photo> selectedPhotos = new ArrayList<Photo>();

    /**
     * Builds the fragment with the given code under the "action" argument, which onCreate copies
     * into the global G.action.
     */
    public static FragmentTimeline newInstance(int action) {
        FragmentTimeline fragmentTimeline = new FragmentTimeline();

        Bundle params = new Bundle();
        params.putInt("action", action);
        fragmentTimeline.setArguments(params);

        return fragmentTimeline;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, G.action keeps whatever value it already had.
        if (getArguments() != null) {
            G.action = getArguments().getInt("action");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        G.currentFragmentTag = G.FRAGMENT_TIMELINE;
        CustomActionBar.notifyTitle("");
        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        recyclerView = view.findViewById(R.id.recyclerView);
        emptyListText = view.findViewById(R.id.txtEmptyList);
        bottomMenu = view.findViewById(R.id.layBottomMenu);
        cancelButton = view.findViewById(R.id.btnCancel);
        acceptButton = view.findViewById(R.id.btnAccept);

        // The left button becomes Delete and the right becomes Move, both visible; the zero
        // backgrounds keep whatever the layout sets.
        setBottomButtons(R.string.btn_delete,
                R.string.btn_move,
                View.VISIBLE,
                View.VISIBLE,
                0,
                0);
        // For the code 3522, which getTimelineAlbumId also checks to start an upload, the load is
        // triggered now instead of waiting for a visibility change.
        if (G.action == 3522) {
            setUserVisibleHint(true);
        }

        // One listener serves both bottom buttons, told apart by view id; the button with id
        // btnCancel carries the Delete label and btnAccept carries Move.
        View.OnClickListener bottomMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button button = (Button) v;

                switch (button.getId()) {
                    case R.id.btnCancel:
                        bottomMenu.setVisibility(View.GONE);
                        // Deletion runs only after confirmation: the first listener handles the OK
                        // button, and the second just closes the dialog, leaving the selection as
                        // it was while the bottom menu stays hidden.
                        warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.cancelDialog();
                                G.action = G.ACTION_DELETE_PHOTOS;
                                photos.clear();
                                // The selection is copied before the request, so later changes to
                                // selectedPhotos, including the clear on reload, do not change
                                // what is being deleted.
                                photos.addAll(selectedPhotos);
                                photoIds.clear();
                                for (int i = 0; i < photos.size(); i++) {
                                    // Ids arrive as strings; one that is not a decimal integer
                                    // makes parseInt throw, and no request is sent.
                                    photoIds.add(Integer.parseInt(photos.get(i).getId()));
                                }
                                // Sets the shared action before executing so the task dispatches
                                // to requestDeletePhotos.
                                action = "deletePhotos";
                                new TimelineTask().execute();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.cancelDialog();
                            }
                        });
                        warningDialog.setCanceledOnTouchOutside(false);
                        warningDialog.setWarningText(getString(R.string.dialog_warning_delete_photo));
                        warningDialog.setBtnOkText(getString(R.string.dialog_warning_delete_photo_yes));
                        warningDialog.setBtnCancelText(getString(R.string.dialog_warning_delete_photo_no));
                        warningDialog.show();
                        break;
                    case R.id.btnAccept:
                        bottomMenu.setVisibility(View.GONE);
                        // The selection is handed to the activity and G.action is set to the move
                        // code before FragmentFolders replaces this screen.
                        G.action = G.ACTION_MOVE_FROM_TIMELINE;
                        ((ActivityEnhanced) getActivity()).setPhotoItems(selectedPhotos);
                        G.selectFragment(new FragmentFolders(), G.FRAGMENT_FOLDERS);
                        break;
                }
            }
        };

        acceptButton.setOnClickListener(bottomMenuListener);
        cancelButton.setOnClickListener(bottomMenuListener);

        // The root view must be focusable and focused to receive key events through the key
        // listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Every key-up or other non-down event is consumed, so only the down event of a
                // key is acted on.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }

                // Back sets the current tag to the folders screen and refreshes the action bar
                // before handing over to the activity's back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    G.currentFragmentTag = G.FRAGMENT_FOLDERS;
                    CustomActionBar.notifyActionBar();
                    G.currentActivity.onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // peekAndPop exists only after populateGrid has run, hence the null check.
        if (peekAndPop != null) {
            peekAndPop.destroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    // Runs the request named by the static action field on the UI thread.
    public class TimelineTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... params) {

            // The background thread only posts the work; the Retrofit calls enqueue their own
            // requests and report back through callbacks.
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any other action value does nothing.
                    if (action.equals("getTimelineAlbumId")) {
                        getTimelineAlbumId();
                    } else if (action.equals("getAlbumDetails")) {
                        getAlbumDetails();
                    } else if (action.equals("deletePhotos")) {
                        requestDeletePhotos();
                    }
                }
            });

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

        }
    }

    public void getTimelineAlbumId() {

        // When offline, only the connection dialog is shown and no request is made.
        if (ConnectionDetector.isConnectingToInternet()) {
            // Credentials come from AppConfig and are sent as request parameters.
            Map<String, String> params = new HashMap<>();
            params.put("AUTHID", AppConfig.getAuthId());
            params.put("ASPSESSID", AppConfig.getSessionId());

            ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);

            Call<TimelineAlbumIdResponse> call = apiService.getTimelineAlbumId(params);
            call.enqueue(new Callback<TimelineAlbumIdResponse>() {
                @Override
                public void onResponse(Call<TimelineAlbumIdResponse> call, Response<TimelineAlbumIdResponse> response) {

                    if (response.isSuccessful()) {
                        TimelineAlbumIdResponse timelineAlbumIdResponse = response.body();
                        // Status 1 marks success; any other status shows the server's message and
                        // stops the chain.
                        if (timelineAlbumIdResponse.getStatus() == 1) {
                            albumId = timelineAlbumIdResponse.getValue();

                            // Resetting G.action to 0 sends any later call here to the details
                            // branch instead of uploading again.
                            if (G.action == 3522) {
                                G.action = 0;
                                imageItems = ((ActivityEnhanced) getActivity()).getImageItems();
                                // The dialog is sized to the number of queued images, and the
                                // chain starts at index 0.
                                uploadDialog = new DialogUpload(G.currentActivity,
                                        imageItems.size(),
                                        new DialogUpload.OnButtonClickListener() {
                                            @Override
                                            public void onCancelButtonClickListener() {
                                                // The first press marks the upload cancelled and
                                                // aborts the tagged upload. Any later press just
                                                // closes the dialog.
                                                if (!uploadCancelled) {
                                                    uploadCancelled = true;
                                                    AndroidNetworking.cancel("upload");
                                                } else {
                                                    uploadDialog.cancelDialog();
                                                }
                                            }
                                        }
                                );
                                uploadDialog.show();
                                uploadPhoto(0);
                            } else {

                                action = "getAlbumDetails";
                                new TimelineTask().execute();
                            }
                        } else {
                            Toast.makeText(G.context, timelineAlbumIdResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else if (response.code() == 401) {
                        // HTTP 401 is handled as an expired login: a token message is shown,
                        // ActivityMain reopens at the walk-through with CLEAR_TOP, and the current
                        // activity finishes. Other unsuccessful codes take no branch.
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                        Intent logoutIntent = new Intent(G.currentActivity, ActivityMain.class);
                        logoutIntent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(logoutIntent);
                        G.currentActivity.finish();
                    }
                }

                @Override
                public void onFailure(Call<TimelineAlbumIdResponse> call, Throwable t) {
                    // A network failure is only logged and shown as a toast; nothing is retried.
                    Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            DialogConnection.show();
        }
    }

    public void getAlbumDetails() {

        // A non-empty grid means a reload, so the old photos and selection are cleared in place;
        // only the first load shows the loading dialog.
        if (albumPhotos.size() > 0) {
            albumPhotos.clear();
            selectedPhotos.clear();
        } else {
            DialogLoading.showDialog("", 0);
        }

        Map<String, String> params = new HashMap<>();
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("ASPSESSID", AppConfig.getSessionId());
        // The album id must already be set by getTimelineAlbumId; before that it is the int
        // default 0.
        params.put("id", String.valueOf(albumId));

        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);

        Call<Folder> call = apiService.getAlbumDetails(params);
        call.enqueue(new Callback<Folder>() {
            @Override
            public void onResponse(Call<Folder> call, Response<Folder> response) {
                // Dismissed on every response before the status is checked, so a 401 or an error
                // code also clears the loading dialog.
                DialogLoading.dialogDismiss();

                if (response.isSuccessful()) {
                    Folder folderResponse = response.body();
                    CustomActionBar.notifyTitle(folderResponse.getName());
                    // An empty album shows the empty text, and the existing adapter is told that
                    // its list is now empty.
                    if (folderResponse.getPhotos().size() > 0) {
                        emptyListText.setVisibility(View.GONE);
                        // populateGrid builds a new adapter each time over the refilled
                        // albumPhotos list.
                        populateGrid(folderResponse.getPhotos());
                    } else {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        emptyListText.setVisibility(View.VISIBLE);
                    }
                } else if (response.code() == 401) {
                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                    Intent logoutIntent = new Intent(G.currentActivity, ActivityMain.class);
                    logoutIntent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    G.currentActivity.startActivity(logoutIntent);
                    G.currentActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<Folder> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view, int position) {
        // position is the adapter position, used as an index into albumPhotos.
        toggleSelection(position);
    }

    // Loads the timeline album the first time the fragment becomes visible.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // timelineLoaded is set right after the task starts, so any later true hint, from the
        // system or from onViewCreated, does nothing.
        if (isVisibleToUser && !timelineLoaded) {
            action = "getTimelineAlbumId";
            new TimelineTask().execute();
            timelineLoaded = true;
        }
    }

    /**
     * Linear search by preview URL that returns the position inside selectedPhotos, or -1 when
     * absent, including when nothing is selected. Example: with selection [A, B], a tapped photo
     * sharing B's preview URL gives 1.
     */
    public final int findSelectedIndex(Photo photo) {

        for (int i = 0; i < selectedPhotos.size(); i++) {
            if (selectedPhotos.get(i).getPrevUrl().equals(photo.getPrevUrl())) {
                return i;
            }
        }

        return -1;
    }

    public final void toggleSelection(int position) {

        // The albumPhotos position maps to a place in selectedPhotos that can differ from it; on
        // removal both indexes go to the adapter.
        int index = findSelectedIndex(albumPhotos.get(position));

        if (index == -1) {
            // At most 99 photos can be selected; with 99 already selected, a tap on an unselected
            // photo shows the limit message and changes nothing.
            if (selectedPhotos.size() < 99) {
                adapter.addSelected(albumPhotos.get(position));
            } else {
                Toast.makeText(G.context, R.string.picker_msg_limit_images, Toast.LENGTH_SHORT).show();
            }
        } else {
            adapter.removeSelectedPosition(index, position);
        }

        // The menu state is read from selectedPhotos after the adapter call; this is the same list
        // that was given to the adapter in populateGrid.
        if (selectedPhotos.size() > 0) {
            bottomMenu.setVisibility(View.VISIBLE);
        } else {
            bottomMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Sends photoIds, filled by the delete confirmation, in the request body; the session
     * credentials go in the query string of the relative URL.
     */
    public final void requestDeletePhotos() {

        DialogLoading.showDialog(G.context.getResources().getString(R.string.dialog_loading_waiting_deletePhotos), 0);

        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);
        String url = "albums/deletePhotos?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();

        Call<PhotoDeleteResponse> call = apiService.deletePhotos(url, photoIds);
        call.enqueue(new Callback<PhotoDeleteResponse>() {
            @Override
            public void onResponse(Call<PhotoDeleteResponse> call, Response<PhotoDeleteResponse> response) {
                DialogLoading.dialogDismiss();
                if (response.isSuccessful()) {
                    PhotoDeleteResponse photoDeleteResponse = response.body();
                    // On success the copied list is cleared and the album is reloaded; because the
                    // grid is not empty, getAlbumDetails also clears the selection.
                    if (photoDeleteResponse.getStatus() == 1) {
                        photos.clear();
                        Toast.makeText(G.context, photoDeleteResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        action = "getAlbumDetails";
                        new TimelineTask().execute();
                    } else {
                        Toast.makeText(G.context, photoDeleteResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (response.code() == 401) {
                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                    Intent logoutIntent = new Intent(G.currentActivity, ActivityMain.class);
                    logoutIntent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                    logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    G.currentActivity.startActivity(logoutIntent);
                    G.currentActivity.finish();
                }
            }

            @Override
            public void onFailure(Call<PhotoDeleteResponse> call, Throwable t) {
                DialogLoading.dialogDismiss();
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                // The toast is wrapped so an exception raised while showing it is only printed.
                try {
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A value of 0 for a text or background resource leaves that property unchanged; the two
     * visibilities are always applied.
     */
    public final void setBottomButtons(int leftText,
                                       int rightText,
                                       int leftVisibility,
                                       int rightVisibility,
                                       int leftButton,
                                       int rightButton) {

        if (leftText != 0) {
            cancelButton.setText(leftText);
        }
        if (rightText != 0) {
            acceptButton.setText(rightText);
        }

        cancelButton.setVisibility(leftVisibility);
        acceptButton.setVisibility(rightVisibility);

        if (leftButton != 0) {
            cancelButton.setBackgroundResource(leftButton);
        }
        if (rightButton != 0) {
            acceptButton.setBackgroundResource(rightButton);
        }
    }

    /**
     * The parameter shadows the field; items are appended to this.albumPhotos, which
     * getAlbumDetails clears before a reload, so the grid holds only the latest response.
     */
    public final void populateGrid(ArrayList<Photo> albumPhotos) {
        try {
            // recyclerView is registered as the parent whose touch events are withheld while a
            // peek preview is open.
            peekAndPop = new PeekAndPop.Builder(G.currentActivity)
                    .blurBackground(true)
                    .peekLayout(R.layout.peek_view)
                    .parentViewGroupToDisallowTouchEvents(recyclerView)
                    .build();

            this.albumPhotos.addAll(albumPhotos);

            adapter = new AdapterImagePicker(G.context, this.albumPhotos, selectedPhotos, peekAndPop, this);

            recyclerView.setHasFixedSize(true);
            // A grid of three columns per row.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
            new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any exception during setup is printed, and the grid keeps its previous state.
            e.printStackTrace();
        }
    }

    /**
     * Uploads the image at index as a multipart request to the album and, on reply, moves on to
     * index + 1, so a batch of three runs 0, 1, 2 one after another. uploadDialog from
     * getTimelineAlbumId must exist before the first call.
     */
    public final void uploadPhoto(final int index) {

        Log.i("Log Tag", "-------------------------------------------------------------------------- FragmentTimeLine");

        if (ConnectionDetector.isConnectingToInternet()) {
            // With no queued images nothing is sent.
            if (imageItems.size() > 0) {

                String imagePath = imageItems.get(index).getImagePath();

                File imageFile = new File(imagePath);

                // The "upload" tag lets the dialog's cancel button abort the in-flight request
                // through AndroidNetworking.cancel.
                AndroidNetworking.upload(HandlerUrl.getUploadUrl(AppConfig.getAuthId(), AppConfig.getSessionId()))
                        .addMultipartFile("image", imageFile)
                        .addMultipartParameter("folderid", String.valueOf(albumId))
                        .setTag("upload")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setUploadProgressListener(new UploadProgressListener() {
                            @Override
                            public void onProgress(long bytesUploaded, long totalBytes) {

                                // Multiplying before dividing keeps integer precision: 512 of 2048
                                // bytes gives 51200 / 2048 = 25. Once all bytes are sent, the hint
                                // switches to the processing text while the server replies.
                                int progress = (int) (bytesUploaded * 100 / totalBytes);
                                uploadDialog.getProgressBar().setProgress(progress);
                                if (progress == 100) {
                                    uploadDialog.setTxtHint(getString(R.string.dialog_loading_waiting_upload_hint_processing));
                                }
                            }
                        })
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.i("LOG", "response");
                                    int lastIndex = imageItems.size();
                                    // The count shown is the one-based number of the next image:
                                    // after index 0 of 5 finishes, next is 2, so the text shows 2
                                    // and 5.
                                    int next = index + 2;

                                    uploadDialog.setTxtUploadedCount(getString(R.string.upload_images) + " "
                                            + next + " "
                                            + getString(R.string.as) + " "
                                            + imageItems.size());

                                    // Uploads run one at a time: the next one starts only from
                                    // this callback, and none starts once the upload is
                                    // cancelled; the album is then reloaded.
                                    if (index == imageItems.size() - 1 || uploadCancelled) {
                                        uploadDialog.cancelDialog();
                                        action = "getAlbumDetails";
                                        new TimelineTask().execute();
                                    } else {
                                        uploadPhoto(index + 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If handling the response throws, the next index is sent
                                    // unless this was the last one or the user has cancelled.
                                    if (index < imageItems.size() - 1 && !uploadCancelled) {
                                        uploadPhoto(index + 1);
                                    } else {
                                        uploadDialog.cancelDialog();
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // The error is matched by its text; any error whose string
                                // contains "400" is treated as an expired login. The selection is
                                // cleared, the tagged upload is cancelled, and the walk-through
                                // opens in ActivityMain.
                                if (error.toString().contains("400")) {
                                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                                    selectedPhotos.clear();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }

                                    AndroidNetworking.cancel("upload");
                                    uploadDialog.cancelDialog();

                                    Intent logoutIntent = new Intent(G.currentActivity, ActivityMain.class);

                                    logoutIntent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                                    logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    G.currentActivity.startActivity(logoutIntent);
                                    G.currentActivity.finish();
                                } else if (uploadCancelled) {
                                    // A cancelled upload arrives here when
                                    // AndroidNetworking.cancel aborts it; the dialog closes and
                                    // the album is reloaded so that images already sent appear.
                                    uploadDialog.cancelDialog();
                                    action = "getAlbumDetails";
                                    new TimelineTask().execute();
                                } else {
                                    // Other errors retry the same index; the dialog closes only
                                    // when that entry is null or the upload was cancelled.
                                    Toast.makeText(getActivity(), getString(R.string.upload_with_error), Toast.LENGTH_LONG).show();
                                    error.printStackTrace();
                                    if (imageItems.size() > 0 && imageItems.get(index) != null && !uploadCancelled) {
                                        uploadPhoto(index);
                                    } else {
                                        uploadDialog.cancelDialog();
                                        if (!uploadCancelled)
                                            Toast.makeText(getActivity(), getString(R.string.error_connect_to_server), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
            }
        } else {
            // When offline, the upload dialog closes and a warning offers to retry the same index
            // or give up.
            uploadDialog.cancelDialog();
            warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.cancelDialog();
                    // Retrying re-enters uploadPhoto with the same index, which checks the
                    // connection again.
                    uploadPhoto(index);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.cancelDialog();
                }
            });

            warningDialog.setCanceledOnTouchOutside(false);
            warningDialog.setWarningText(getString(R.string.no_internet_connection));
            warningDialog.setBtnOkText(getString(R.string.try_again));
            warningDialog.setBtnCancelText(getString(R.string.cancel));
            warningDialog.show();
        }
    }
}
