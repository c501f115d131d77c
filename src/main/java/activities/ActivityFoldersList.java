/*
 * Lists the user's albums from the server, uploads a set of local images one at a time into the
 * album the user taps, and then shows that album's photos in a three-column picker grid. onCreate
 * starts the chain by setting currentAction and running ActionTask, which picks getAllAlbum,
 * getAlbumDetails or uploadPhoto on the UI thread. getAllAlbum fills folders and calls
 * setupFolderList, and a tap there starts uploadPhoto(0). The last finished upload calls
 * getAlbumDetails, which feeds setupImagePicker. The static folderId, currentAction and
 * finalAction carry the chosen album and the pending action between these steps, and an auth error
 * sends the user to the main screen's walk-through fragment and finishes this screen.
 */
package activities;

import adapters.AdapterFolder;
import adapters.AdapterImagePicker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import helpers.uploader.UploadHelperParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import libraries.ConnectionDetector;

import models.Folder;
import models.FolderDeleteResponse;
import models.ImageItem;
import models.Photo;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.HandlerUrl;

public class ActivityFoldersList extends ActivityEnhanced {
    /**
     * Static, so every instance in the process shares it. It first holds the FOLDER_ID extra and
     * then the tapped album, and it serves as the upload target, the id sent by getAlbumDetails
     * and the id the folder filter leaves out.
     */
    public static int folderId;
    public static List<Integer> photosId = new ArrayList<>();
    /**
     * currentAction is the string ActionTask switches on. finalAction holds an action from the
     * ACTION extra that runs once after the picker grid is built. Both are static and keep their
     * values across instances.
     */
    public static String currentAction = "", finalAction = "";
    public LinearLayout holderLayout;
    public TextView emptyListText;
    public PeekAndPop peekAndPop;
    public RecyclerView recyclerView;
    public DialogWarning warningDialog;
    public DialogUpload uploadDialog;
    public UploadHelperParams uploadParams;
    public FrameLayout addFolderLayout;

    public AdapterFolder folderAdapter;
    public AdapterImagePicker imagePickerAdapter;

    /**
     * isRootList is true while the folder list is shown and false after a folder tap, so back
     * returns to the list instead of closing. isUploadCancelled is checked before every chained
     * upload and every retry.
     */
    public boolean isRootList = true, isUploadCancelled = false;
    public ArrayList<Folder> folders = new ArrayList<>();
    /**
     * albumPhotos holds the opened album's photos and selectedPhotos is handed to the picker
     * adapter with it. Both are cleared when the album is reloaded.
     */
    public ArrayList<Photo> albumPhotos = new ArrayList<>(), selectedPhotos = new ArrayList<>();
    /**
     * The files to upload, indexed by the position passed to uploadPhoto.
     */
    public ArrayList<ImageItem> imageItems2 = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders_list);

        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        holderLayout = findViewById(R.id.layHolder);
        recyclerView = findViewById(R.id.recyclerView);
        addFolderLayout = findViewById(R.id.layAddFolder);

        Button navAddFolder = findViewById(R.id.btnCreateFolder);
        emptyListText = findViewById(R.id.txtEmptyList);

        // Override Text Fonts
        G.overrideFonts(G.context, holderLayout, "iran_sans");

        // Check Intent Data
        Bundle extras = getIntent().getExtras();
        // Extras are optional. Without them finalAction and folderId keep whatever static values
        // they already hold.
        if (extras != null) {
            if (extras.containsKey("ACTION"))
                finalAction = extras.getString("ACTION");

            if (extras.containsKey("FOLDER_ID"))
                folderId = extras.getInt("FOLDER_ID");
        }


        // Loading the album list always runs first. Any ACTION extra waits in finalAction until
        // setupImagePicker runs.
        currentAction = "getMobileProduct";
        new ActionTask().execute();
    }

    /**
     * Builds a new adapter from folders on each call, keeping only albums with at least one image
     * whose id differs from folderId. For example, ids 3, 5 and 7 with image counts 2, 0 and 4 and
     * folderId 7 show only album 3. Exceptions are printed and leave the previous adapter in
     * place.
     */
    public final void setupFolderList() {
        try {
            ArrayList<Folder> adapterList = new ArrayList<>();
            for (int i = 0; i < folders.size(); i++) {
                if (folders.get(i).getImagesCount() > 0 && folders.get(i).getId() != folderId)
                    adapterList.add(folders.get(i));
            }
            folderAdapter = new AdapterFolder(G.context, adapterList, R.layout.adapter_folder, new AdapterFolder.OnItemClickListener() {
                @Override
                public void onItemClick(Folder folder) {
                    // Leaving the root list makes onBackPressed rebuild the list instead of
                    // closing the screen.
                    isRootList = false;
                    folderId = folder.getId();
                    CustomActionBar.notifyTitle(folder.getName());
                    addFolderLayout.setVisibility(View.GONE);

                    // Set File List and Start Uploading
                    isUploadCancelled = false;
                    imageItems2 = getImageItems();

                    uploadDialog = new DialogUpload(G.context, imageItems2.size(), new DialogUpload.OnButtonClickListener() {
                        @Override
                        public void onCancelButtonClickListener() {
                            // While an upload task is held in uploadParams, the first press
                            // cancels it. Otherwise, or on a second press, the press only sets the
                            // flag and closes the dialog. Either way the flag stops uploadPhoto
                            // from chaining or retrying.
                            if (uploadParams != null && !isUploadCancelled) {
                                isUploadCancelled = true;
                                uploadParams.cancelUploadTask();
                            } else {
                                isUploadCancelled = true;
                                uploadDialog.cancelDialog();
                            }
                        }
                    });
                    uploadDialog.show();

                    // ActionTask reads this value when its runnable runs and calls uploadPhoto(0).
                    currentAction = "uploadImages";
                    new ActionTask().execute();
                }
            }, new AdapterFolder.ButtonClickListener() {
                @Override
                public void onDeleteClickListener(int position, Folder folder) {
                    if (folders.get(position) != null) {
                        // The row disappears before the server answers. The result is shown only
                        // as a toast. The row is looked up by folder: the bound position is stale
                        // once an earlier row was removed.
                        int index = folderAdapter.items.indexOf(folder);
                        folderAdapter.items.remove(index);
                        folderAdapter.notifyItemRemoved(index);
                        deleteAlbum(position, String.valueOf(folder.getId()));
                    }
                }
            });

            // recyclerView is shared with the picker grid, so the vertical layout manager is set
            // again here, replacing the grid layout when coming back from an album.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(folderAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches recyclerView to a three-column grid of albumPhotos with peek previews, then runs
     * any pending finalAction. getAlbumDetails calls it each time photos arrive, and each call
     * builds a new PeekAndPop.
     */
    public final void setupImagePicker() {
        try {
            peekAndPop = new PeekAndPop.Builder(G.currentActivity)
                    .blurBackground(true)
                    .peekLayout(R.layout.peek_view)
                    .parentViewGroupToDisallowTouchEvents(recyclerView)
                    .build();


            // Taps are ignored here. The adapter receives both the album list and the selection
            // list.
            imagePickerAdapter = new AdapterImagePicker(G.context, albumPhotos, selectedPhotos, peekAndPop, new OnImageClickListener() {
                @Override
                public void onClick(View view, int position) {
                }
            });


            recyclerView.setHasFixedSize(true);
            GridLayoutManager gLayoutManager = new GridLayoutManager(G.context, 3);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(gLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(imagePickerAdapter);
            imagePickerAdapter.notifyDataSetChanged();


            // currentAction is copied from finalAction only when finalAction is not empty, and
            // ActionTask then runs the requested action once.
            if (!finalAction.equals("")) {
                currentAction = finalAction;
                // Clearing before executing means a later call, such as the reload after uploads,
                // does not repeat the action.
                finalAction = "";
                new ActionTask().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uploads imageItems2[position] as a multipart request. Each reply makes it call itself for
     * the next index or retry the same index, so files go one at a time in list order. The chain
     * ends at the last index, on cancel, or on a 400 error, and a normal end reloads the album.
     * With an empty list nothing is sent and the upload dialog stays open.
     */
    public final void uploadPhoto(final int position) {
        if (ConnectionDetector.isConnectingToInternet()) {
            if (imageItems2.size() > 0) {
                String path = imageItems2.get(position).getImagePath();
                File imageFile = new File(path);


                AndroidNetworking.upload(HandlerUrl.getUploadUrl(AppConfig.getAuthId(), AppConfig.getSessionId()))
                        .addMultipartFile("image", imageFile)
                        .addMultipartParameter("folderid", String.valueOf(folderId))
                        .setTag("upload")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setUploadProgressListener(new UploadProgressListener() {
                            @Override
                            public void onProgress(long bytesUploaded, long totalBytes) {
                                // Multiplying before dividing keeps integer precision. For
                                // example, 512 of 2048 bytes gives 51200 / 2048 = 25, while
                                // dividing first would give 0 until the end.
                                int percentage = (int) ((bytesUploaded * 100) / totalBytes);
                                uploadDialog.getProgressBar().setProgress(percentage);
                                // At 100 the bytes are sent but the server has not answered yet,
                                // so the hint switches to the processing text.
                                if (percentage == 100)
                                    uploadDialog.setTxtHint(getString(R.string.dialog_loading_waiting_upload_hint_processing));
                            }
                        }).getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        // This matches "400" anywhere in the error's string form. It clears the
                        // selection, cancels, and opens the walk-through fragment with CLEAR_TOP,
                        // finishing this screen.
                        if (error.toString().contains("400")) {
                            Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                            // Remove All Uploaded Images
                            selectedPhotos.clear();
                            imagePickerAdapter.notifyDataSetChanged();

                            if (uploadParams != null)
                                uploadParams.cancelUploadTask();
                            uploadDialog.cancelDialog();

                            Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                            intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            G.currentActivity.startActivity(intent);
                            G.currentActivity.finish();
                        } else {
                            Toast.makeText(G.context, getString(R.string.upload_with_error), Toast.LENGTH_LONG).show();
                            error.printStackTrace();

                            // Other errors retry the same index with no limit or delay while not
                            // cancelled. After a cancel the dialog closes without the
                            // connect-error toast.
                            if ((imageItems2.size() > 0) && (imageItems2.get(position) != null) && !isUploadCancelled) {
                                uploadPhoto(position);
                            } else {
                                uploadDialog.cancelDialog();
                                if (!isUploadCancelled)
                                    Toast.makeText(G.context, getString(R.string.error_connect_to_server), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("LOG", "response");

                            // Upload Other Photos
                            imageItems2.size();
                            // The label shows the one-based number of the next image. After index
                            // 0 of 3 it reads 2 of 3.
                            uploadDialog.setTxtUploadedCount(getString(R.string.upload_images) + " " + (position + 1 + 1) + " " + getString(R.string.as) + " " + imageItems2.size());
                            // The chain stops only at the last index or on cancel. For example, 3
                            // items upload indexes 0, 1 and 2, then the dialog closes and the
                            // album reloads.
                            if (position != (imageItems2.size() - 1) && !isUploadCancelled) {
                                uploadPhoto(position + 1);
                            } else {
                                uploadDialog.cancelDialog();


                                getAlbumDetails();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            // If handling the reply throws, the same index is retried unless
                            // cancelled.
                            if ((imageItems2.get(position) != null && !isUploadCancelled))
                                uploadPhoto(position);
                            else
                                uploadDialog.cancelDialog();
                        }
                    }
                });
            }
        } else {
            // With no connection the progress dialog closes and a warning appears. Its retry
            // button calls uploadPhoto again with the same index, which checks the connection
            // again.
            uploadDialog.cancelDialog();
            warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.cancelDialog();
                    uploadPhoto(position);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel button sets the flag and cancels the held upload task when there
                    // is one. Otherwise it only closes the warning.
                    if (uploadParams != null) {
                        isUploadCancelled = true;
                        uploadParams.cancelUploadTask();
                    } else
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
     * Sends the delete for one album id, with the credentials built into the query string, and
     * reports the outcome only as a toast. The caller has already removed the row, and nothing
     * here puts it back on failure.
     */
    public final void deleteAlbum(int position, String folderId) {
        DialogLoading.showDialog(getString(R.string.activity_folders_waiting_for_delete), 0);

        ApiClient.createService(ApiNewWebService.class)
                .deleteAlbum("albums/DeleteAlbum?id=" + folderId + "&AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId())
                .enqueue(new Callback<FolderDeleteResponse>() {
                    @Override
                    public void onResponse(Call<FolderDeleteResponse> call, Response<FolderDeleteResponse> response) {
                        if (response.isSuccessful()) {
                            try {
                                DialogLoading.dialogDismiss();
                                // An HTTP success can still carry isSuccess false, which shows the
                                // error toast. Exceptions here, such as from a null body, are only
                                // printed.
                                if (response.body().isSuccess())
                                    Toast.makeText(G.context, R.string.activity_folders_success_delete, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(G.context, R.string.activity_folders_error_delete, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A 401 sends the user to the walk-through screen. Other HTTP errors
                            // show the delete error.
                            DialogLoading.dialogDismiss();
                            if (response.code() == 401) {
                                Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                                intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                G.currentActivity.startActivity(intent);
                                G.currentActivity.finish();
                            } else
                                Toast.makeText(G.context, R.string.activity_folders_error_delete, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<FolderDeleteResponse> call, Throwable e) {
                        // Network failures show the exception's own message.
                        Log.i("Log Tag", "failure : " + e.getLocalizedMessage());
                        DialogLoading.dialogDismiss();
                        Toast.makeText(G.context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Loads folderId's album and hands its photos to setupImagePicker. On a reload, when
     * albumPhotos is already filled, both lists are cleared instead of showing the loading dialog,
     * so addAll below does not double the photos.
     */
    public void getAlbumDetails() {
        if (albumPhotos.size() > 0) {
            albumPhotos.clear();
            selectedPhotos.clear();
        } else {
            DialogLoading.showDialog("", 0);
        }

        Map<String, String> data = new HashMap<>();
        data.put("AUTHID", AppConfig.getAuthId());
        data.put("ASPSESSID", AppConfig.getSessionId());
        data.put("id", String.valueOf(folderId));

        ApiClient.createService(ApiNewWebService.class)
                .getAlbumDetails(data)
                .enqueue(new Callback<Folder>() {
                    @Override
                    public void onResponse(Call<Folder> call, Response<Folder> response) {
                        DialogLoading.dialogDismiss();
                        if (response.isSuccessful()) {
                            Folder folder = response.body();
                            CustomActionBar.notifyTitle(folder.getName());

                            // An empty album shows the empty text and leaves the current adapter
                            // on recyclerView.
                            if (folder.getPhotos().size() > 0) {
                                albumPhotos.addAll(folder.getPhotos());
                                setupImagePicker();
                            } else
                                emptyListText.setVisibility(View.VISIBLE);
                        } else {
                            // Errors other than 401 only close the loading dialog.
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
                    public void onFailure(Call<Folder> call, Throwable e) {
                        Log.i("Log Tag", "failure : " + e.getLocalizedMessage());
                        DialogLoading.dialogDismiss();
                        Toast.makeText(G.context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Fetches every album for the current session and builds the folder list. folders is appended
     * to, not replaced, so each call adds the returned albums again.
     */
    public void getAllAlbum() {
        DialogLoading.showDialog("", 0);

        Map<String, String> data = new HashMap<>();
        data.put("AUTHID", AppConfig.getAuthId());
        data.put("ASPSESSID", AppConfig.getSessionId());

        ApiClient.createService(ApiNewWebService.class)
                .getAllAlbum(data)
                .enqueue(new Callback<ArrayList<Folder>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Folder>> call, Response<ArrayList<Folder>> response) {
                        DialogLoading.dialogDismiss();
                        if (response.isSuccessful()) {
                            if (response.body().size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyListText.setVisibility(View.GONE);
                                folders.addAll(response.body());
                                setupFolderList();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyListText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any HTTP error hides the list, and a 401 also sends the user to the
                            // walk-through fragment.
                            recyclerView.setVisibility(View.GONE);
                            emptyListText.setVisibility(View.VISIBLE);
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
                    public void onFailure(Call<ArrayList<Folder>> call, Throwable e) {
                        DialogLoading.dialogDismiss();
                        Log.i("Log Tag", "failure : " + e.getLocalizedMessage());
                        Toast.makeText(G.context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // The list is rebuilt from folders while folderId still holds the last opened album, so
        // the filter leaves that album out. addFolderLayout stays hidden.
        if (!isRootList) {
            isRootList = true;
            setupFolderList();
        } else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // peekAndPop exists only after setupImagePicker has run.
        if (peekAndPop != null)
            peekAndPop.destroy();
    }

    /**
     * doInBackground only posts a runnable to the UI thread, so all three actions run on the main
     * thread and their network calls are asynchronous on their own. currentAction is read when the
     * runnable runs, not when execute is called, and any unknown value does nothing. An AsyncTask
     * runs once, so each caller creates a new instance.
     */
    public class ActionTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentAction.equals("getMobileProduct")) {
                        getAllAlbum();
                    } else if (currentAction.equals("getAlbumDetails")) {
                        getAlbumDetails();
                    } else if (currentAction.equals("uploadImages")) {
                        uploadPhoto(0);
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
