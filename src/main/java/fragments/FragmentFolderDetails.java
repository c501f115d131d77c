/*
 * Shows the photos of one album in a three-column grid and lets the user select up to 99 of them,
 * then delete them or move them to another album; it also uploads a batch of picked images into
 * the album. onViewCreated chooses one of three entry paths from the static G.action: an upload
 * chain, a move of photos handed over through ActivityEnhanced, or a plain album load. Each
 * network step is started by setting the static action string and running ActionTask, which calls
 * the matching method on the UI thread. The Retrofit callbacks then reload the album through
 * getAlbumDetails. Album ids pass between screens through the static folderId,
 * FragmentFolders.folderId and G.action.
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.HandlerUrl;

/**
 * Fragment showing the photos of the selected album/folder.
 */
public class FragmentFolderDetails extends Fragment implements OnImageClickListener {

    /**
     * Names the step ActionTask runs: "getAlbumDetails", "movePhotoToFolder" or "deletePhotos". It
     * is static and is read when the task's runnable runs, not when execute is called, so a later
     * assignment before that moment wins.
     */
    public static String action = "";
    /**
     * Images to upload, taken from ActivityEnhanced in upload mode and walked by index in
     * uploadImage.
     */
    public ArrayList<ImageItem> imageItems = new ArrayList<>();
    /**
     * Static and shared with FragmentFolders.folderId. It names the album that is loaded, the
     * target of uploads, and the target album of movePhotosToAlbum.
     */
    public static int folderId;
    public RecyclerView recyclerView;
    public LinearLayout emptyFolderLayout;
    public LinearLayout bottomMenuLayout;
    public Button cancelButton;
    public Button acceptButton;
    public Button addPhotoButton;
    public PeekAndPop peekAndPop;
    /**
     * Photos being moved or deleted. Their ids are copied into selectedIds, and the size of this
     * list is shown in the move success message.
     */
    public ArrayList<Photo> photoItems = new ArrayList<>();
    public AdapterImagePicker adapter;
    public DialogUpload uploadDialog;
    public DialogWarning warningDialog;
    /**
     * Photo ids sent as the request body of the delete and move calls. Each id is parsed with
     * Integer.parseInt, so a non-numeric Photo id throws NumberFormatException.
     */
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * Set by the first cancel press in the upload dialog. The upload callbacks check it before
     * starting the next image.
     */
    public boolean uploadCancelled = false;

    /**
     * All photos in the grid. The same list instance is passed to AdapterImagePicker, so it is
     * cleared and refilled in place rather than replaced.
     */
    public ArrayList<Photo> displayedPhotos = new ArrayList<>();
    /**
     * Photos the user has ticked, also handed to the adapter by reference. Its size drives the
     * bottom menu and the 99-photo limit.
     */
    public ArrayList<Photo> selectedPhotos = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder_details, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Records this fragment's tag before the action and navigation bars are refreshed, so they
        // can style themselves for this screen; the title stays blank until the album response
        // supplies the name.
        G.currentFragmentTag = getTag();
        CustomActionBar.notifyTitle("");
        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        emptyFolderLayout = (LinearLayout) v.findViewById(R.id.layEmptyFolder);

        bottomMenuLayout = (LinearLayout) v.findViewById(R.id.layBottomMenu);
        cancelButton = (Button) v.findViewById(R.id.btnCancel);
        acceptButton = (Button) v.findViewById(R.id.btnAccept);
        addPhotoButton = (Button) v.findViewById(R.id.btnAddPhoto);

        // Zero for visibility is View.VISIBLE, so both buttons start visible, and the zero
        // drawables leave the backgrounds unchanged. The cancel button is relabelled as delete and
        // the accept button as move.
        setBottomButtons(R.string.btn_delete, R.string.btn_move, 0, 0, 0, 0);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (((Button) v).getId()) {
                    case R.id.btnAccept:
                        // The destination mode: the user came here through the add-photo button
                        // and FragmentFolders. The target album id is copied from
                        // FragmentFolders.folderId into folderId before both flags are reset,
                        // because movePhotosToAlbum reads folderId.
                        if (G.action == G.ACTION_MOVE_TO_SPECIFIC_FOLDER) {
                            folderId = FragmentFolders.folderId;
                            FragmentFolders.folderId = 0;
                            G.action = 0;

                            // add photos to move!
                            photoItems = selectedPhotos;
                            for (int i = 0; i < photoItems.size(); i++)
                                selectedIds.add(Integer.parseInt(photoItems.get(i).getId()));
                            movePhotosToAlbum();

                        } else {
                            // Normal mode: the selection is parked in the activity and
                            // FragmentFolders is opened to choose a target. When this fragment is
                            // shown again with ACTION_MOVE_FROM_FOLDER, the branch further down
                            // picks the photos back up and moves them.
                            G.action = G.ACTION_MOVE_FROM_FOLDER;
                            ((ActivityEnhanced) getActivity()).setPhotoItems(selectedPhotos);
                            G.selectFragment(R.id.layHolder, new FragmentFolders(), G.FRAGMENT_FOLDERS, false);
                        }

                        break;
                    case R.id.btnAddPhoto:
                        // Stores the current album as FragmentFolders.folderId and switches
                        // G.action so that the next visit to this screen enters destination mode.
                        FragmentFolders.folderId = folderId;
                        G.action = G.ACTION_MOVE_TO_SPECIFIC_FOLDER;
                        G.selectFragment(R.id.layHolder, new FragmentFolders(), "FRAGMENT_FOLDERS", false);
                        break;
                    // Despite its id, this button is labelled delete. It hides the bottom menu and
                    // asks for confirmation first. Only the OK handler snapshots the selection and
                    // starts the deletePhotos task.
                    case R.id.btnCancel:
                        bottomMenuLayout.setVisibility(View.GONE);
                        warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.cancelDialog();
                                G.action = G.ACTION_DELETE_PHOTOS;
                                // A copy is taken here because getAlbumDetails clears
                                // selectedPhotos once the delete succeeds; the ids are rebuilt
                                // from an empty selectedIds.
                                photoItems = new ArrayList<>(selectedPhotos);
                                selectedIds.clear();
                                for (int i = 0; i < photoItems.size(); i++)
                                    selectedIds.add(Integer.parseInt(photoItems.get(i).getId()));
                                action = "deletePhotos";
                                new ActionTask().execute();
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


                }
            }
        };
        cancelButton.setOnClickListener(listener);
        acceptButton.setOnClickListener(listener);
        addPhotoButton.setOnClickListener(listener);

        // Destination mode hides the delete button and turns the accept button into "add photo".
        // Otherwise the delete and move pair set above stays.
        if (G.action == G.ACTION_MOVE_TO_SPECIFIC_FOLDER) {
            cancelButton.setVisibility(View.GONE);
            acceptButton.setText(R.string.my_photos_add_Photo);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            acceptButton.setText(R.string.btn_move);
        }

        // Upload entry: G.action equal to 3521. G.action is reset first so a later onViewCreated
        // falls through to the plain load. The picked images come from ActivityEnhanced, and the
        // chain starts at index 0.
        if (G.action == 3521) {
            G.action = 0;
            imageItems = ((ActivityEnhanced) getActivity()).getImageItems();
            // upload dialog
            uploadDialog = new DialogUpload(G.currentActivity, imageItems.size(), new DialogUpload.OnButtonClickListener() {
                @Override
                public void onCancelButtonClickListener() {
                    // The first cancel press sets uploadCancelled and aborts the tagged upload. A
                    // second press just closes the dialog. The flag stops the upload chain in the
                    // callbacks.
                    if (!uploadCancelled) {
                        uploadCancelled = true;
                        AndroidNetworking.cancel("upload");
                    } else {
                        uploadDialog.cancelDialog();
                    }
                }
            });
            uploadDialog.show();
            uploadImage(0);
        } else if (G.action == G.ACTION_MOVE_FROM_TIMELINE || G.action == G.ACTION_MOVE_FROM_FOLDER) {
            G.action = 0;
            photoItems = ((ActivityEnhanced) getActivity()).getPhotoItems();
            for (int i = 0; i < photoItems.size(); i++)
                selectedIds.add(Integer.parseInt(photoItems.get(i).getId()));
            action = "movePhotoToFolder";
            new ActionTask().execute();
        } else {
            action = "getAlbumDetails";
            new ActionTask().execute();
        }


        // The root view must be focusable and focused to receive key events, including the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // A back press sets the current tag back to the folders list and refreshes the
                // action bar before delegating to the activity. Other keys pressed down return
                // false, and key events that are not ACTION_DOWN are consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        G.currentFragmentTag = G.FRAGMENT_FOLDERS;
                        CustomActionBar.notifyActionBar();
                        G.currentActivity.onBackPressed();

                        return true;
                    } else {
                        return false; //normal backbutton processing
                    }
                return true;
            }
        });


    }

    /**
     * Called by AdapterImagePicker, which receives this fragment as its OnImageClickListener in
     * setupPhotoGrid. position is an index into displayedPhotos.
     */
    @Override
    public void onClick(View v, int position) {
        onPhotoToggled(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // peekAndPop exists only after setupPhotoGrid has run, so it is null if the album was
        // empty or never loaded.
        if (peekAndPop != null)
            peekAndPop.destroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    public final void onPhotoToggled(int position) {
// add or remove image
        int selectedPosition = indexOfPhoto(displayedPhotos.get(position));

        if (selectedPosition == -1) {
            // add image
            if (selectedPhotos.size() < 99)
                adapter.addSelected(displayedPhotos.get(position));
            else
                Toast.makeText(G.context, R.string.picker_msg_limit_images, Toast.LENGTH_SHORT).show();
        } else {

            adapter.removeSelectedPosition(selectedPosition, position);
        }

        // Reads selectedPhotos after the adapter call, the same list handed to the adapter. The
        // menu is shown while at least one photo is selected.
        if (selectedPhotos.size() > 0)
            bottomMenuLayout.setVisibility(View.VISIBLE);
        else
            bottomMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Reloads the album named by folderId from the server and rebuilds the grid through
     * setupPhotoGrid when the folder has photos.
     */
    public void getAlbumDetails() {
        // On a reload the grid is emptied in place and the selection dropped. The loading dialog
        // is shown only when nothing is displayed yet.
        if (displayedPhotos.size() > 0) {
            displayedPhotos.clear();
            selectedPhotos.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else {
            DialogLoading.showDialog("", 0);
        }


        // The album request carries the session's AUTHID and ASPSESSID and the album id as "id".
        // For example, folderId 12 is sent as "12".
        Map<String, String> params = new HashMap<String, String>();
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("ASPSESSID", AppConfig.getSessionId());
        params.put("id", String.valueOf(folderId));
        Call<Folder> call = ApiClient.createService(ApiNewWebService.class).getAlbumDetails(params);
        call.enqueue(new Callback<Folder>() {
            @Override
            public void onResponse(Call<Folder> call, Response<Folder> response) {
                DialogLoading.dialogDismiss();
                if (response.isSuccessful()) {
                    Folder folder = response.body();
                    CustomActionBar.notifyTitle(folder.getName());
                    // Only a non-empty album builds the grid. An empty one shows the empty-folder
                    // layout and leaves any existing adapter bound to the cleared list.
                    if (folder.getPhotos().size() > 0) {
                        emptyFolderLayout.setVisibility(View.GONE);
                        setupPhotoGrid(folder.getPhotos());
                    } else {
                        emptyFolderLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A 401 shows the token-error message, restarts ActivityMain on
                    // FRAGMENT_WALK_THROUGH with FLAG_ACTIVITY_CLEAR_TOP and finishes the current
                    // activity. Other unsuccessful codes only dismiss the loading dialog.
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
            public void onFailure(Call<Folder> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Sends selectedIds as the body of a delete request whose path carries the session values in
     * its query string. On success the album is reloaded.
     */
    public final void deletePhotos() {
        String loadingMsg;
        loadingMsg = G.context.getResources().getString(R.string.dialog_loading_waiting_deletePhotos);
        DialogLoading.showDialog(loadingMsg, 0);
        Call<PhotoDeleteResponse> call = ApiClient.createService(ApiNewWebService.class).deletePhotos(
                "albums/deletePhotos?AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId(), selectedIds);
        call.enqueue(new Callback<PhotoDeleteResponse>() {
            @Override
            public void onResponse(Call<PhotoDeleteResponse> call, Response<PhotoDeleteResponse> response) {
                DialogLoading.dialogDismiss();
                if (response.isSuccessful()) {
                    PhotoDeleteResponse pyResponse = response.body();
                    // A status of 1 counts as success: photoItems is cleared and the album
                    // reloaded. Any other status just shows the server's message and leaves the
                    // grid as it is.
                    if (pyResponse.getStatus() == 1) {
                        photoItems.clear();
                        Toast.makeText(G.context, pyResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        getAlbumDetails();
                    } else {
                        Toast.makeText(G.context, pyResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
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
            public void onFailure(Call<PhotoDeleteResponse> call, Throwable throwable) {
                DialogLoading.dialogDismiss();
                Log.i("Log Tag", "failure : " + throwable.getLocalizedMessage());
                // The failure toast is wrapped in a try, so an exception thrown while showing it
                // is only printed.
                try {
                    Toast.makeText(G.context, throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A zero text or drawable leaves that property unchanged, while the two visibility values are
     * always applied. The two drawable arguments are applied to the buttons in crossed order:
     * btnAcceptDrawable goes to the cancel button and btnCancelDrawable to the accept button.
     */
    public final void setBottomButtons(int btnCancelText, int btnAcceptText, int btnCancelVisibility, int btnAcceptVisibility, int btnAcceptDrawable, int btnCancelDrawable) {
        if (btnCancelText != 0)
            cancelButton.setText(btnCancelText);

        if (btnAcceptText != 0)
            acceptButton.setText(btnAcceptText);

        cancelButton.setVisibility(btnCancelVisibility);
        acceptButton.setVisibility(btnAcceptVisibility);

        if (btnAcceptDrawable != 0)
            cancelButton.setBackgroundResource(btnAcceptDrawable);

        if (btnCancelDrawable != 0)
            acceptButton.setBackgroundResource(btnCancelDrawable);
    }

    /**
     * Moves the photos in selectedIds into the album named by folderId, so callers must set
     * folderId to the target first. The success path turns the loading dialog into a success
     * message rather than dismissing it.
     */
    public final void movePhotosToAlbum() {
        String loadingMsg;
        loadingMsg = G.context.getResources().getString(R.string.dialog_loading_waiting_movePhotos);
        DialogLoading.showDialog(loadingMsg, 0);
        // Builds the path by concatenation. For example, folderId 12 gives
        // "albums/MovePhotosToAlbum?AlbumId=12&AUTHID=..." followed by the session id, with the
        // ids in the body.
        Call<ArrayList<Integer>> call = ApiClient.createService(ApiNewWebService.class).movePhotosToAlbum(
                "albums/MovePhotosToAlbum?AlbumId=" + folderId + "&AUTHID=" + AppConfig.getAuthId()
                        + "&ASPSESSID=" + AppConfig.getSessionId(), selectedIds);
        call.enqueue(new Callback<ArrayList<Integer>>() {
            @Override
            public void onResponse(Call<ArrayList<Integer>> call, Response<ArrayList<Integer>> response) {
                if (response.isSuccessful()) {
                    String loadingMsg;
                    // The count shown is photoItems.size(). For example, three moved photos give
                    // "3 " followed by the success text.
                    loadingMsg = photoItems.size() + " "
                            + G.context.getResources().getString(R.string.dialog_loading_success_movePhotos_pre);
                    DialogLoading.updateDialog(loadingMsg, R.drawable.ic_success);
                    ((ActivityEnhanced) getActivity()).getPhotoItems().clear();
                    action = "getAlbumDetails";
                    new ActionTask().execute();
                } else {
                    DialogLoading.dialogDismiss();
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
            public void onFailure(Call<ArrayList<Integer>> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Matches by preview URL equality, not by object identity, so a photo from a reloaded list
     * still matches its selected copy. It returns the index in selectedPhotos, or -1 when the
     * photo is not selected.
     */
    public final int indexOfPhoto(Photo photo) {
        for (int i = 0; i < selectedPhotos.size(); i++) {
            if (selectedPhotos.get(i).getPrevUrl().equals(photo.getPrevUrl()))
                return i;
        }
        return -1;

    }

    public final void setupPhotoGrid(ArrayList<Photo> photos) {
        try {
            // A new PeekAndPop and adapter are built on every load. The peek gesture is bound to
            // the RecyclerView so that it disallows the list's touch events while a peek is shown.
            peekAndPop = new PeekAndPop.Builder(G.currentActivity)
                    .blurBackground(true)
                    .peekLayout(R.layout.peek_view)
                    .parentViewGroupToDisallowTouchEvents(recyclerView)
                    .build();


            // Appends to displayedPhotos, which getAlbumDetails has already emptied on a reload,
            // so the grid holds just this response's photos.
            displayedPhotos.addAll(photos);
            adapter = new AdapterImagePicker(G.context, displayedPhotos,
                    selectedPhotos, peekAndPop, this);

            recyclerView.setHasFixedSize(true);
            // A three-column grid. The vertical LinearLayoutManager built next is not attached to
            // the view.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
            RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads the image at the given position to the server, then continues with the next one.
     */
    public final void uploadImage(final int position) {

        // The connection is checked before each image, so a drop mid-batch stops at the current
        // position and the retry dialog resumes from that same index.
        if (ConnectionDetector.isConnectingToInternet()) {
            if (imageItems.size() > 0) {
                String path = imageItems.get(position).getImagePath();
                //converts the image to file format be be uploaded to the server
                File file = new File(path);
                // launches the upload process

                AndroidNetworking.upload(HandlerUrl.getUploadUrl(AppConfig.getAuthId(), AppConfig.getSessionId()))
                        .addMultipartFile("image", file)
                        .addMultipartParameter("folderid", String.valueOf(folderId))
                        .setTag("upload")
                        .setPriority(Priority.HIGH)
                        .build().setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {

                        // Long arithmetic converts bytes to a whole percentage before the cast.
                        // For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                        int progress = (int) ((bytesUploaded * 100) / totalBytes);
                        uploadDialog.getProgressBar().setProgress(progress);
                        // Setting message when (progress == 100) explicitly
                        if (progress == 100) {
                            uploadDialog.setTxtHint(getString(R.string.dialog_loading_waiting_upload_hint_processing));
                        }

                    }
                }).getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("LOG", "response");
                            int number = imageItems.size();

                            // Shows position + 2 as the number of the image about to start. For
                            // example, after index 0 of 3 finishes it reads 2 of 3.
                            uploadDialog.setTxtUploadedCount(getString(R.string.upload_images) + " " + (position + 2) + " " + getString(R.string.as) + " " + imageItems.size());

                            // The chain is recursive: each response starts the next index. The
                            // last image, or a cancel, closes the dialog and reloads the album.
                            if (position != imageItems.size() - 1 && !uploadCancelled) {
                                uploadImage(position + 1);
                            } else {
                                uploadDialog.cancelDialog();
                                getAlbumDetails();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure while handling the response moves on to the next position
                            // unless the upload was cancelled or this was the last one.
                            if (position < imageItems.size() - 1 && !uploadCancelled) {
                                uploadImage(position + 1);
                            } else {
                                uploadDialog.cancelDialog();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Matches on the error's text, so any error whose string contains "400"
                        // takes the walk-through path. A cancelled upload reloads the album, and
                        // all other errors take the retry branch.
                        if (anError.toString().contains("400")) {
                            Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                            selectedPhotos.clear();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            AndroidNetworking.cancel("upload");
                            uploadDialog.cancelDialog();
                            Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                            intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            G.currentActivity.startActivity(intent);
                            G.currentActivity.finish();
                        } else if (uploadCancelled) {
                            uploadDialog.cancelDialog();
                            getAlbumDetails();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.upload_with_error), Toast.LENGTH_LONG).show();
                            anError.printStackTrace();
                            // Otherwise the same position is sent again while imageItems has an
                            // entry there and no cancel has been requested.
                            if (imageItems.size() > 0 && imageItems.get(position) != null && !uploadCancelled) {
                                uploadImage(position);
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
            // With no connection, the upload dialog is closed and a warning is shown. Its OK
            // button retries the same position, and its cancel button only closes the warning.
            uploadDialog.cancelDialog();
            warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.cancelDialog();
                    uploadImage(position);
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

    /**
     * Runs the pending action on the UI thread.
     */
    public class ActionTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }


        @Override
        public Void doInBackground(Void... params) {

            // The selected method runs on the UI thread, not the background thread. Each method
            // only enqueues an asynchronous Retrofit call, so the UI thread is not held for the
            // network round trip.
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dispatches on the static action string as it stands when the runnable runs.
                    // Any other value does nothing.
                    switch (action) {
                        case "getAlbumDetails":
                            getAlbumDetails();
                            break;
                        case "movePhotoToFolder":
                            movePhotosToAlbum();
                            break;
                        case "deletePhotos":
                            deletePhotos();
                            break;

                        default:
                            break;
                    }


                }
            });

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

        }
    }

}
