/*
 * Lets the user pick photos from the device's image store, grouped by folder, and uploads them one
 * by one to the server before handing the results on. A background thread queries MediaStore,
 * groups the files into folders and posts both lists back, where one RecyclerView first shows
 * folders and, after a tap, that folder's images. Taps toggle entries in selectedImages up to
 * G.maxSelectImageSize. Accept then uploads selectedImages in list order, turning each server
 * reply into a Photo in uploadedPhotos and starting the next index. Every upload carries folderId,
 * requested from the timeline album call when the view is created, and the chain stops early once
 * uploadCancelled is set. Two upload chains share this state: the AndroidNetworking one started by
 * Accept, and the upload-service one driven by the UploadStatusDelegate callbacks.
 */
package fragments;

import activities.ActivityEnhanced;
import activities.ActivityMain;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nguyenhoanglam.imagepicker.adapter.FolderPickerAdapter;
import com.nguyenhoanglam.imagepicker.adapter.ImagePickerAdapter;
import com.nguyenhoanglam.imagepicker.listeners.OnFolderClickListener;
import com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener;
import com.nguyenhoanglam.imagepicker.model.Folder;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;

import controllers.CustomActionBar;
import controllers.CustomNavigationBar;

import dialogs.DialogConnection;
import dialogs.DialogUpload;
import dialogs.DialogWarning;

import handlers.HandlerPermission;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import libraries.ConnectionDetector;

import models.Photo;
import models.TimelineAlbumIdResponse;
import models.UploadResponse;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadServiceSingleBroadcastReceiver;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.HandlerUrl;

/**
 * Image taps from ImagePickerAdapter arrive in onClick(View, int) through OnImageClickListener.
 * Upload-service events for the id set in uploadMultipart reach onProgress, onError, onCompleted
 * and onCancelled through the receiver built in onCreate.
 */
public class FragmentOrderGallery extends Fragment implements OnImageClickListener, UploadStatusDelegate {

    /**
     * Rebuilt on every showImagePicker call and released in onDestroy.
     */
    public PeekAndPop peekAndPop;
    public RecyclerView recyclerView;
    /**
     * Stays null until a folder is opened; the cancel paths and upload completion call
     * notifyDataSetChanged on it.
     */
    public ImagePickerAdapter imageAdapter;
    public FolderPickerAdapter folderAdapter;
    /**
     * Holds the latest no-connection dialog so that its own Try Again listener can close it.
     */
    public DialogWarning warningDialog;
    public DialogUpload uploadDialog;
    /**
     * Registered in onResume and unregistered in onPause, so upload-service callbacks reach this
     * fragment only while it is resumed.
     */
    public UploadServiceSingleBroadcastReceiver uploadReceiver;
    public LinearLayout bottomMenu;
    public Button cancelButton;
    public Button acceptButton;
    public TextView counterText;
    /**
     * At most one scan runs at a time, because startScan interrupts and joins the previous thread
     * before it launches a new one.
     */
    public Thread scanThread;
    /**
     * The scan thread reports here, also when it runs before the view exists (the pager makes
     * this page visible first); 2003 means MediaStore gave no cursor, so nothing is listed.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 2003 && getView() != null)
                getView().findViewById(R.id.txtEmptyList).setVisibility(View.VISIBLE);
        }
    };
    /**
     * Read by TimelineAlbumTask; it is set to "getTimelineAlbumId" before that task starts.
     */
    public String pendingAction;
    /**
     * Replaced as a whole by each finished scan and null until the first one posts.
     */
    public ArrayList<Folder> folders;
    /**
     * Backs the image grid and is passed to ImagePickerAdapter as the same list object, so
     * clearing or refilling it changes what the adapter shows.
     */
    public ArrayList<Image> images = new ArrayList<>();
    /**
     * Shared with ImagePickerAdapter, which adds and removes entries through addSelected and
     * removeSelectedPosition; its order is the upload order.
     */
    public ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * Gains one Photo per finished upload and is handed on once the last one completes.
     */
    public ArrayList<Photo> uploadedPhotos = new ArrayList<>();

    /**
     * Set by the upload dialog's cancel button, the warning dialog's cancel button, or the
     * service's onCancelled. Each chain checks it before it starts a retry or the next file.
     */
    public boolean uploadCancelled = false;
    /**
     * A latch so that setUserVisibleHint scans only the first time the page becomes visible.
     */
    public boolean hintShown = false;
    /**
     * True while the grid shows folders; the back key uses it to decide between returning to
     * folders and leaving the screen.
     */
    public boolean showingAllFolders = true;

    /**
     * Index in selectedImages of the current upload-service file. The service callbacks read it
     * because they get no index of their own.
     */
    public int uploadIndex = 0;
    /**
     * Sent as "folderid" with every upload; it stays 0 until a status-1 timeline album reply sets
     * it.
     */
    public int folderId;
    public Parcelable gridState;

    /**
     * Order matters: MediaScanTask reads projection[0..3] as id, display name, file path and
     * bucket name.
     */
    public final String[] projection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    /**
     * Column count of the folder grid; the image grid uses a fixed 3.
     */
    public int spanCount = 2;
    /**
     * When false, neither onViewCreated nor setUserVisibleHint starts a scan, and a scan that runs
     * anyway skips grouping images into folders.
     */
    public boolean autoScan = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates here; the view lookups and listeners are set up in onViewCreated.
        return inflater.inflate(R.layout.fragment_order_gallery, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance with this fragment as delegate, so it survives view
        // recreation; registration is left to onResume.
        uploadReceiver = new UploadServiceSingleBroadcastReceiver(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks this screen as current and refreshes the action and navigation bars before any
        // other setup.
        G.currentFragmentTag = G.FRAGMENT_ORDER_GALLERY;
        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();
        FrameLayout layHolder = view.findViewById(R.id.layHolder);

        recyclerView = view.findViewById(R.id.recyclerGallery);
        TextView txtEmptyList = view.findViewById(R.id.txtEmptyList);
        bottomMenu = view.findViewById(R.id.layBottomMenu);
        counterText = view.findViewById(R.id.txtCounter);
        cancelButton = view.findViewById(R.id.btnCancel);
        acceptButton = view.findViewById(R.id.btnAccept);

        // The accept label depends on G.action, and the cancel button is hidden in every listed
        // case. A cancel background of 0 keeps the current one, and an action not listed keeps the
        // layout defaults.
        switch (G.action) {
            case G.ACTION_PRINT:
                setBottomButtons(R.string.cancel, R.string.order_print, View.GONE, View.VISIBLE, 0, R.drawable.btn_blue_rounded);
                break;

            case G.ACTION_CHASIS:
            case G.ACTION_MAGNET:
            case G.ACTION_PHOTO_BOOK:
            case G.ACTION_CALENDAR:
            case G.ACTION_FRAME:
                setBottomButtons(R.string.cancel, R.string.order_product_photo, View.GONE, View.VISIBLE, 0, R.drawable.btn_blue_rounded);
                break;

            case G.ACTION_POLORAID:
                setBottomButtons(R.string.cancel, R.string.order_poloraid, View.GONE, View.VISIBLE, 0, R.drawable.btn_blue_rounded);
                break;
        }

        // pendingAction is set before the task runs, so its UI-thread runnable sees the value and
        // fires the album id request.
        pendingAction = "getTimelineAlbumId";
        new TimelineAlbumTask().execute();

        // Drops a selection left over from an earlier view of the same fragment instance.
        selectedImages.clear();

        // setUserVisibleHint can start a scan as well. If both do, startScan stops the older
        // thread, so only the newer one posts results.
        if (autoScan)
            loadImages();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both buttons and branches on the view id.
                switch (((Button) view).getId()) {
                    case R.id.btnCancel:
                        // Cancel hides the menu, empties the selection and redraws the grid so the
                        // check marks go away.
                        bottomMenu.setVisibility(View.GONE);
                        selectedImages.clear();
                        imageAdapter.notifyDataSetChanged();
                        break;

                    case R.id.btnAccept:
                        bottomMenu.setVisibility(View.GONE);
                        // A cancel of an earlier upload must not stop this one.
                        uploadCancelled = false;
                        // The dialog is created with the number of selected images. Its cancel
                        // button works in two steps: the first press sets uploadCancelled and
                        // cancels requests tagged "upload", and a second press closes the dialog.
                        uploadDialog = new DialogUpload(G.currentActivity, selectedImages.size(), new DialogUpload.OnButtonClickListener() {
                            @Override
                            public void onCancelButtonClickListener() {
                                selectedImages.clear();
                                imageAdapter.notifyDataSetChanged();

                                if (!uploadCancelled) {
                                    uploadCancelled = true;
                                    AndroidNetworking.cancel("upload");
                                } else {
                                    uploadDialog.cancelDialog();
                                }
                            }

                        }, new DialogUpload.OnBackButtonClickListener() {
                            @Override
                            public void onBackButtonClickListener() {
                            }
                        });
                        uploadDialog.show();
                        // The AndroidNetworking chain starts at index 0, and each successful
                        // response starts the next index.
                        uploadViaNetworking(0);
                        break;
                }
            }
        };
        acceptButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);

        // The root view has to be focusable in touch mode and hold focus, or it receives no key
        // events and the back-key listener below never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Every event except ACTION_DOWN is consumed. The back logic therefore runs once
                // per press, and the key-up never reaches other handlers.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;

                // Back inside a folder rebuilds the folder grid from folders; back at the folder
                // grid is passed to the activity. The selection is cleared in both cases.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    selectedImages.clear();
                    bottomMenu.setVisibility(View.GONE);

                    if (!showingAllFolders) {
                        showingAllFolders = true;
                        initFolderPicker();
                    } else
                        G.currentActivity.onBackPressed();

                    return true;
                } else
                    return false;
            }
        });

    }

    /**
     * A text or background id of 0 keeps the button's current value, but both visibilities are
     * always applied. The last two arguments are passed to setBackgroundResource, so they are
     * drawable ids, for example R.drawable.btn_blue_rounded.
     */
    public final void setBottomButtons(int cancelTextResource, int acceptTextResource, int cancelVisibility, int acceptVisibility, int cancelTextColor, int acceptTextColor) {
        if (cancelTextResource != 0)
            cancelButton.setText(cancelTextResource);

        if (acceptTextResource != 0)
            acceptButton.setText(acceptTextResource);

        cancelButton.setVisibility(cancelVisibility);
        acceptButton.setVisibility(acceptVisibility);

        if (cancelTextColor != 0)
            cancelButton.setBackgroundResource(cancelTextColor);

        if (acceptTextColor != 0)
            acceptButton.setBackgroundResource(acceptTextColor);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Scans only the first time the page becomes visible; later visibility changes keep the
        // lists already loaded.
        if (isVisibleToUser && !hintShown) {
            if (autoScan)
                loadImages();

            hintShown = true;
        }
    }

    public final void loadImages() {
        // Scanning is gated on WRITE_EXTERNAL_STORAGE. Without it the permission flow runs, and
        // permissionResponse starts the scan if the permission is granted.
        if (ContextCompat.checkSelfPermission(G.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            startScan();
        else
            requestWriteStoragePermission();
    }

    public final void requestWriteStoragePermission() {
        final String LOG_TAG = "Log Tag";

        Log.w(LOG_TAG, "Write External permission is not granted. Requesting permission");

        // Three cases: when the system wants a rationale, ask again; when the
        // "writeExternalRequested" flag is still unset, ask and record the flag; otherwise show an
        // indefinite Snackbar whose OK opens the app's settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(G.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            new HandlerPermission().checkPermission(G.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionResponse);
        else if (!getPrefBoolean("writeExternalRequested")) {
            new HandlerPermission().checkPermission(G.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionResponse);
            savePrefBoolean("writeExternalRequested");
        } else {

            // Without an attached activity there is no layHolder view to anchor the Snackbar, so
            // nothing is shown.
            if (getActivity() == null)
                return;

            Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.layHolder), getResources().getString(R.string.msg_no_write_external_permission), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppSettings();
                }
            });
            snackbar.show();
        }
    }

    /**
     * The grant comes back through ActivityEnhanced's "PERMISSION_RESPONSE" broadcast, which
     * HandlerPermission receives; the scan then starts at once, whatever hintShown says.
     */
    public final HandlerPermission.OnPermissionResponse permissionResponse = new HandlerPermission.OnPermissionResponse() {
        @Override
        public void onPermissionGranted() {
            startScan();
        }

        @Override
        public void onPermissionDenied() {
        }
    };

    public final void openAppSettings() {
        // The "package:" URI with this app's package name opens the details screen for this app.
        // NEW_TASK is added because the intent is built from G.context.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", G.context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final boolean getPrefBoolean(String name) {
        // A key that was never written reads as false.
        return PreferenceManager.getDefaultSharedPreferences(G.context).getBoolean(name, false);
    }

    /**
     * Only ever writes true, with apply, which writes in the background. Nothing here resets the
     * flag.
     */
    public final void savePrefBoolean(String name) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(G.context).edit();
        edit.putBoolean(name, true);
        edit.apply();
    }

    /**
     * Matches on file path rather than object identity, so a picked image still matches after a
     * rescan creates new Image objects for the same file. Returns -1 if the image is not selected.
     */
    public final int indexOfSelected(Image image) {
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).getPath().equals(image.getPath()))
                return i;
        }
        return -1;
    }

    public final void startScan() {
        // cancelScanThread joins the old thread, so the caller blocks until that scan notices the
        // interrupt and returns.
        cancelScanThread();

        MediaScanTask task = new MediaScanTask();
        scanThread = new Thread(task);
        scanThread.start();
    }

    public final void cancelScanThread() {
        if (scanThread == null)
            return;

        // The interrupt only sets a flag. MediaScanTask checks it before the query and between
        // rows, so the join waits at most about one row's work after the query.
        if (scanThread.isAlive()) {
            scanThread.interrupt();
            try {
                scanThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public class MediaScanTask implements Runnable {

        @Override
        public void run() {
            // Background priority keeps the scan from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            if (Thread.interrupted()) {
                return;
            }

            // Rows come back ordered by DATE_ADDED ascending, and the loop walks them from last to
            // first, so the newest images come first.
            Cursor cursor = G.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED);

            if (cursor == null) {
                Message message = handler.obtainMessage();
                message.what = 2003;
                message.sendToTarget();
                return;
            }

            // The row count is an upper bound on the list size, because missing files and PNG
            // files are skipped.
            final ArrayList<Image> temp = new ArrayList<>(cursor.getCount());

            // Folders are collected in a new list, which replaces the field on the UI thread when
            // the scan ends. The folder adapter sees whichever list was assigned last.
            final ArrayList<Folder> tempFolders = new ArrayList<>();

            // On an empty cursor, moveToLast is false and no rows are read, but empty lists are
            // still posted, which empties the grid.
            if (cursor.moveToLast()) {
                do {
                    // An interrupt from a newer startScan ends this scan at once, and nothing from
                    // it is posted.
                    if (Thread.interrupted()) {
                        return;
                    }

                    // getColumnIndex resolves each column by name on every row; the indexes follow
                    // projection's order.
                    long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                    String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                    String bucket = cursor.getString(cursor.getColumnIndex(projection[3]));

                    File file = new File(path);
                    // Rows whose file is gone from disk are skipped, as are PNG files.
                    if (file.exists() && !file.getName().endsWith(".png")) {
                        Image image = new Image(id, name, path, false);
                        temp.add(image);

                        if (autoScan) {
                            // Groups by bucket name with a linear search. For example, three new
                            // images in "Camera" and one in "Download" give two folders, Camera
                            // holding its three images newest first.
                            Folder folder = getFolder(tempFolders, bucket);
                            if (folder != null) {
                                folder.getImages().add(image);

                            } else {
                                folder = new Folder(bucket);
                                folder.getImages().add(image);
                                tempFolders.add(folder);
                            }
                        }
                    }

                } while (cursor.moveToPrevious());
            }
            cursor.close();

            if (handler != null) {
                // The handler acts only on 2003, so this 2002 message changes nothing visible.
                Message message = handler.obtainMessage();
                message.what = 2002;
                message.sendToTarget();
            }

            // Views and the lists they show may only be changed from the UI thread, not this scan
            // thread, so the list update and grid rebuild are posted through G.HANDLER.
            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // The folder list is swapped as a whole, while images keeps the same list
                    // object and is refilled in place, because the image adapter holds a reference
                    // to it.
                    folders = tempFolders;

                    if (images == null) {
                        images = new ArrayList<>();
                    }

                    images.clear();
                    images.addAll(temp);

                    // After a scan the grid always returns to the folder view, even if a folder
                    // was open.
                    initFolderPicker();
                }
            });

            if (Thread.interrupted()) {
                return;
            }
        }
    }

    /**
     * Returns the first folder whose name equals the bucket name, or null when there is none, in
     * which case the caller creates the folder.
     */
    public Folder getFolder(ArrayList<Folder> folders, String name) {
        for (Folder folder : folders) {
            if (folder.getFolderName().equals(name)) {
                return folder;
            }
        }
        return null;
    }

    public final void initFolderPicker() {
        try {
            // A new adapter is built on each call. A folder tap switches to that folder's images
            // and saves the folder grid's layout state in gridState.
            folderAdapter = new FolderPickerAdapter(G.context, new OnFolderClickListener() {
                @Override
                public void onFolderClick(Folder folder) {
                    showingAllFolders = false;

                    gridState = recyclerView.getLayoutManager().onSaveInstanceState();

                    // images is emptied before showImagePicker appends to it, so the grid holds
                    // exactly the tapped folder's images.
                    images.clear();
                    showImagePicker(folder.getImages());

                }
            });

            folderAdapter.setData(folders);

            recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
            RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // The folder grid uses spanCount columns; mLayoutManager1 is never attached.
            recyclerView.setLayoutManager(mLayoutManager);

            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(folderAdapter);
            folderAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showImagePicker(ArrayList<Image> imagearrList) {

        try {

            // PeekAndPop is bound to the current RecyclerView, so its touch handling blocks
            // scrolling of that list during a peek.
            peekAndPop = new PeekAndPop.Builder(G.currentActivity)
                    .blurBackground(true)
                    .peekLayout(R.layout.peek_view)
                    .parentViewGroupToDisallowTouchEvents(recyclerView)
                    .build();

            // Appends rather than replaces; callers empty images first.
            images.addAll(imagearrList);

            // The adapter gets the shared images and selectedImages lists, plus this fragment as
            // tap listener.
            imageAdapter = new ImagePickerAdapter(G.context, images, selectedImages, peekAndPop, this);

            recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
            RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);

            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getTimelineAlbumId() {

        // With no connection, only DialogConnection is shown and folderId stays unchanged.
        if (ConnectionDetector.isConnectingToInternet()) {

            Map<String, String> values = new HashMap<>();
            values.put("AUTHID", AppConfig.getAuthId());
            values.put("ASPSESSID", AppConfig.getSessionId());

            final ApiNewWebService webService = ApiClient.createService(ApiNewWebService.class);
            webService.getTimelineAlbumId(values).enqueue(new Callback<TimelineAlbumIdResponse>() {
                @Override
                public void onResponse(Call<TimelineAlbumIdResponse> call, Response<TimelineAlbumIdResponse> response) {
                    if (response.isSuccessful()) {
                        TimelineAlbumIdResponse map = response.body();

                        // Status 1 stores the album id for later uploads; any other status shows
                        // the server's message and keeps the old folderId.
                        if (map.getStatus() == 1) {
                            folderId = map.getValue();
                        } else {
                            Toast.makeText(G.context, map.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    } else if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                        Intent i = new Intent(G.currentActivity, ActivityMain.class);
                        i.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(i);
                        G.currentActivity.finish();
                    }
                }

                @Override
                public void onFailure(Call<TimelineAlbumIdResponse> call, Throwable t) {
                    Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });

        } else {
            DialogConnection.show();
        }
    }

    /**
     * Upload-service version of the chain: it starts selectedImages[index] and returns, and
     * onCompleted or onError continue with uploadIndex. It does nothing when the selection is
     * empty.
     */
    public void uploadMultipart(final int index) {

        if (ConnectionDetector.isConnectingToInternet()) {
            try {

                if (selectedImages.size() > 0) {
                    // uploadIndex is stored before the request starts, because the delegate
                    // callbacks rely on it to know which file finished.
                    uploadIndex = index;
                    String path = selectedImages.get(index).getPath();

                    // Each file gets a fresh random id, set on the receiver so that this upload's
                    // events are delivered to this fragment.
                    String uploadId = UUID.randomUUID().toString();

                    uploadReceiver.setUploadID(uploadId);
                    new MultipartUploadRequest(G.context, uploadId, HandlerUrl.getUploadUrl(AppConfig.getAuthId(), AppConfig.getSessionId()))
                            .setMethod("POST")
                            .setUtf8Charset()
                            .addFileToUpload(path, "image")
                            .addParameter("folderid", String.valueOf(folderId))
                            .setNotificationConfig(ActivityEnhanced.getNotificationConfig(uploadId, R.string.upload_title))
                            .setMaxRetries(2)
                            .startUpload();
                }
            } catch (Exception e) {
                Log.e("Log Tag", e.getMessage(), e);
                // A failure while building or starting the request retries the same index at once
                // while the upload is not cancelled; otherwise the progress dialog closes.
                if (selectedImages.get(index) != null && !uploadCancelled)
                    uploadMultipart(index);
                else
                    uploadDialog.cancelDialog();
            }
        } else {
            // Without a connection, the progress dialog closes and a warning offers Try Again,
            // which retries the same index, or Cancel, which sets uploadCancelled on the first
            // press and closes the upload dialog on the next.
            uploadDialog.cancelDialog();
            warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.cancelDialog();
                    uploadMultipart(index);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!uploadCancelled)
                        uploadCancelled = true;
                    else
                        uploadDialog.cancelDialog();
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
     * Chain started by Accept. Each call uploads selectedImages[index] with the "upload" tag, so
     * AndroidNetworking.cancel("upload") can abort it. A success either moves to index + 1 or ends
     * the chain.
     */
    public final void uploadViaNetworking(final int index) {

        if (ConnectionDetector.isConnectingToInternet()) {

            if (selectedImages.size() > 0) {
                String path = selectedImages.get(index).getPath();

                File file = new File(path);
                AndroidNetworking.upload(HandlerUrl.getUploadUrl(AppConfig.getAuthId(), AppConfig.getSessionId()))
                        .addMultipartFile("image", file)
                        .addMultipartParameter("folderid", String.valueOf(folderId))
                        .setTag("upload")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setUploadProgressListener(new UploadProgressListener() {
                            @Override
                            public void onProgress(long bytesUploaded, long totalBytes) {
                                // 100L makes the multiplication long, so large files don't
                                // overflow an int. For example, 512 of 2048 bytes gives 51200 /
                                // 2048 = 25 percent.
                                int progress = (int) (bytesUploaded * 100L / totalBytes);
                                uploadDialog.getProgressBar().setProgress(progress);

                                // At 100 percent the bytes are all sent, but the server reply is
                                // still pending, so the hint switches to the processing text.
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
                                    Type responseType = new TypeToken<UploadResponse>() {
                                    }.getType();
                                    // Gson maps the JSON reply onto UploadResponse, whose fields
                                    // are copied into a new Photo.
                                    UploadResponse uploadResponse = new Gson().fromJson(response.toString(), responseType);

                                    Photo photo = new Photo();
                                    photo.setId(String.valueOf(uploadResponse.id));
                                    photo.setThumbUrl(uploadResponse.thumbUrl);
                                    photo.setPrevUrl(uploadResponse.prevUrl);
                                    photo.setWidth(uploadResponse.width);
                                    photo.setHeight(uploadResponse.height);
                                    photo.setName(uploadResponse.name);
                                    uploadedPhotos.add(photo);

                                    int selectedNumber = selectedImages.size();
                                    // Shows the next file's 1-based number. For example, after
                                    // index 0 of 3 finishes, the text reads 2 and 3.
                                    int imagesNewUploaded = index + 2;
                                    uploadDialog.setTxtUploadedCount(getString(R.string.upload_images) + " " + imagesNewUploaded + " " + getString(R.string.as) + " " + selectedNumber);

                                    // The chain ends after the last index, or after any reply that
                                    // arrives once uploadCancelled is set, so a cancel takes
                                    // effect only when the current file's reply comes in.
                                    if (index == selectedImages.size() - 1 || uploadCancelled) {
                                        selectedImages.clear();
                                        imageAdapter.notifyDataSetChanged();
                                        uploadDialog.cancelDialog();

                                        // Product actions return the photos to the calling
                                        // activity as RESULT_OK. With more than one allowed image
                                        // the whole list is returned; otherwise only the first
                                        // Photo is sent. Other actions pass the photos to
                                        // ActivityEnhanced and add FragmentPreOrder over layHolder
                                        // on the back stack.
                                        if (G.action == G.ACTION_PHOTO_BOOK || G.action == G.ACTION_CALENDAR || G.action == G.ACTION_MAGNET || G.action == G.ACTION_CHASIS || G.action == G.ACTION_FRAME) {
                                            Intent returnIntent = new Intent();
                                            if (G.maxSelectImageSize > 1)
                                                returnIntent.putExtra("SELECTED_PHOTOS", uploadedPhotos);
                                            else
                                                returnIntent.putExtra("SELECTED_PHOTOS", (Serializable) uploadedPhotos.get(0));
                                            G.currentActivity.setResult(Activity.RESULT_OK, returnIntent);
                                            G.currentActivity.finish();

                                        } else {
                                            ((ActivityEnhanced) getActivity()).setPhotoItems(uploadedPhotos);
                                            uploadedPhotos.clear();
                                            // commitAllowingStateLoss lets the transaction go
                                            // through even if the activity has already saved its
                                            // state.
                                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layHolder, new FragmentPreOrder(), "FRAGMENT_PRE_ORDER").addToBackStack("FRAGMENT_PRE_ORDER").commitAllowingStateLoss();
                                        }
                                    } else
                                        uploadViaNetworking(index + 1);

                                } catch (Exception e) {
                                    e.printStackTrace();

                                    // A failure while handling the reply retries the same index
                                    // while the upload is not cancelled; otherwise the dialog
                                    // closes.
                                    if (selectedImages.get(index) != null && !uploadCancelled)
                                        uploadViaNetworking(index);
                                    else
                                        uploadDialog.cancelDialog();
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // Any code except 400 shows an error and retries the same index
                                // for as long as the selection is non-empty and the upload is not
                                // cancelled. After a cancel, the dialog closes without the
                                // server-error toast.
                                if (error.getErrorCode() != 400) {
                                    Toast.makeText(getActivity(), getString(R.string.upload_with_error), Toast.LENGTH_LONG).show();
                                    error.printStackTrace();
                                    if (selectedImages.size() > 0 && selectedImages.get(index) != null && !uploadCancelled)
                                        uploadViaNetworking(index);
                                    else {
                                        uploadDialog.cancelDialog();
                                        if (!uploadCancelled)
                                            Toast.makeText(getActivity(), getString(R.string.error_connect_to_server), Toast.LENGTH_LONG).show();
                                    }
                                } else {//error is 400 so user token is expired
                                    // Same session-expired handling as getTimelineAlbumId's 401
                                    // path, but first the selection is cleared and any tagged
                                    // upload is cancelled.
                                    Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                                    selectedImages.clear();
                                    imageAdapter.notifyDataSetChanged();
                                    AndroidNetworking.cancel("upload");
                                    uploadDialog.cancelDialog();

                                    Intent i = new Intent(G.currentActivity, ActivityMain.class);
                                    i.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    G.currentActivity.startActivity(i);
                                    G.currentActivity.finish();
                                }
                            }
                        });
            }
        } else {
            // Same no-connection dialog as uploadMultipart, with Try Again retrying this chain at
            // the same index.
            uploadDialog.cancelDialog();
            warningDialog = new DialogWarning(G.currentActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.cancelDialog();
                    uploadViaNetworking(index);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!uploadCancelled)
                        uploadCancelled = true;
                    else
                        uploadDialog.cancelDialog();
                }
            });

            warningDialog.setCanceledOnTouchOutside(false);
            warningDialog.setWarningText(getString(R.string.no_internet_connection));
            warningDialog.setBtnOkText(getString(R.string.try_again));
            warningDialog.setBtnCancelText(getString(R.string.cancel));
            warningDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume.
        uploadReceiver.unregister(G.context);
    }

    @Override
    public void onResume() {
        super.onResume();
        uploadReceiver.register(G.context);
    }

    @Override
    public void onClick(View v, int position) {
        // position indexes images, the list the image adapter shows.
        toggleSelection(position);
    }

    public final void toggleSelection(int position) {
        // Selects when absent and deselects when present. For example, with a limit of 3 and 3
        // already selected, tapping a fourth image only shows the limit toast.
        int index = indexOfSelected(images.get(position));
        if (index == -1) {
            if (selectedImages.size() < G.maxSelectImageSize) {
                imageAdapter.addSelected(images.get(position));
            } else
                Toast.makeText(G.context, R.string.picker_msg_limit_images, Toast.LENGTH_SHORT).show();
        } else {
            imageAdapter.removeSelectedPosition(index, position);
        }

        // The counter and the bottom menu are refreshed after every tap; the menu shows while at
        // least one image is selected.
        counterText.setText(getString(R.string.selected_images) + " : " + selectedImages.size() + " " + getString(R.string.order_adad));
        if (selectedImages.size() > 0)
            bottomMenu.setVisibility(View.VISIBLE);
        else
            bottomMenu.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // peekAndPop stays null if no folder was ever opened.
        if (peekAndPop != null)
            peekAndPop.destroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // System.gc only asks the VM to collect; it gives no guarantee.
        System.gc();
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        // Same percentage math as the AndroidNetworking progress listener, skipped while no upload
        // dialog exists.
        if (uploadDialog != null) {
            int progress = (int) (uploadInfo.getUploadedBytes() * 100L / uploadInfo.getTotalBytes());
            uploadDialog.getProgressBar().setProgress(progress);

            if (progress == 100) {
                uploadDialog.setTxtHint(getString(R.string.dialog_loading_waiting_upload_hint_processing));
            }
        }
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        try {
            Log.i("Log Tag", "server response error code : " + serverResponse.getHttpCode());
            Log.i("Log Tag", "exceptionserver response error code : " + exception.getMessage());
            // Mirrors the AndroidNetworking onError, using uploadIndex in place of a passed index.
            // Giving up also stops every service upload.
            if (serverResponse.getHttpCode() != 400) {
                Toast.makeText(getActivity(), getString(R.string.upload_with_error), Toast.LENGTH_LONG).show();
                if (selectedImages.size() > 0 && selectedImages.get(uploadIndex) != null && !uploadCancelled)
                    uploadMultipart(uploadIndex);
                else {
                    UploadService.stopAllUploads();
                    uploadDialog.cancelDialog();
                    if (!uploadCancelled)
                        Toast.makeText(getActivity(), getString(R.string.error_connect_to_server), Toast.LENGTH_LONG).show();
                }
            } else {//error is 400 so user token is expired
                Toast.makeText(context, context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                selectedImages.clear();
                imageAdapter.notifyDataSetChanged();
                UploadService.stopAllUploads();
                uploadDialog.cancelDialog();

                Intent i = new Intent(G.currentActivity, ActivityMain.class);
                i.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                G.currentActivity.startActivity(i);
                G.currentActivity.finish();
            }
        } catch (Exception e) {
            // Any exception thrown while handling the error stops all uploads and closes the
            // dialog.
            e.printStackTrace();
            UploadService.stopAllUploads();
            uploadDialog.cancelDialog();
        }
    }


    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

        Log.i("Log Tag", "response completed");
        Type responseType = new TypeToken<UploadResponse>() {
        }.getType();
        // The response body is parsed as UploadResponse and turned into a Photo in the same way as
        // in uploadViaNetworking.
        UploadResponse uploadResponse = new Gson().fromJson(serverResponse.getBodyAsString(), responseType);

        Photo photo = new Photo();
        photo.setId(String.valueOf(uploadResponse.id));
        photo.setThumbUrl(uploadResponse.thumbUrl);
        photo.setPrevUrl(uploadResponse.prevUrl);
        photo.setWidth(uploadResponse.width);
        photo.setHeight(uploadResponse.height);
        photo.setName(uploadResponse.name);
        uploadedPhotos.add(photo);

        int selectedNumber = selectedImages.size();
        int imagesNewUploaded = uploadIndex + 2;

        if (uploadDialog != null)
            uploadDialog.setTxtUploadedCount(getString(R.string.upload_images) + " " + imagesNewUploaded + " " + getString(R.string.as) + " " + selectedNumber);

        // Ends after the last index or once cancelled. Here only the photo book and calendar
        // actions return a result, under the key "selectedImages"; every other action opens
        // FragmentPreOrder.
        if (uploadIndex == selectedImages.size() - 1 || uploadCancelled) {
            selectedImages.clear();
            imageAdapter.notifyDataSetChanged();
            uploadDialog.cancelDialog();

            if (G.action == G.ACTION_PHOTO_BOOK || G.action == G.ACTION_CALENDAR) {
                Intent returnIntent = new Intent();
                if (G.maxSelectImageSize > 1)
                    returnIntent.putExtra("selectedImages", uploadedPhotos);
                else
                    returnIntent.putExtra("selectedImages", uploadedPhotos.get(0));
                G.currentActivity.setResult(Activity.RESULT_OK, returnIntent);
                G.currentActivity.finish();

            } else {
                ((ActivityEnhanced) getActivity()).setPhotoItems(uploadedPhotos);
                uploadedPhotos.clear();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layHolder, new FragmentPreOrder(), "FRAGMENT_PRE_ORDER").addToBackStack("FRAGMENT_PRE_ORDER").commitAllowingStateLoss();
            }
        } else
            uploadMultipart(uploadIndex + 1);
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        // Only sets the flag; the next onError or onCompleted sees it and stops the chain.
        uploadCancelled = true;
    }

    /**
     * The background step only posts a runnable to the UI thread, which calls getTimelineAlbumId
     * when pendingAction asks for it; the Retrofit enqueue inside is already asynchronous.
     */
    public class TimelineAlbumTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... voids) {

            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (pendingAction.equals("getTimelineAlbumId"))
                        getTimelineAlbumId();
                }
            });

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
        }
    }
}
