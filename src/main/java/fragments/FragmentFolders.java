/*
 * Lists the user's photo albums in a RecyclerView and lets the user create, open or delete albums
 * through Retrofit calls on ApiNewWebService. Each network action is picked by writing its name
 * into pendingAction and then starting an AlbumTask, which posts getAllAlbum, createAlbum or
 * deleteAlbum to the UI thread, so pendingAction has to be set right before every execute. The
 * global G.action decides on view creation whether albums load at once and whether selectMode
 * chooses the full album call, and setupAdapter filters by it. Deletion shares deleteIndex and
 * deleteAlbumId between the adapter's delete click and deleteAlbum's callback. A 401 reply to any
 * call sends the app back to ActivityMain on its walk-through fragment.
 */
package fragments;

import activities.ActivityMain;

import adapters.AdapterFolder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;
import com.nguyenhoanglam.imagepicker.activity.ImagePicker;

import controllers.CustomActionBar;
import controllers.CustomEditText;
import controllers.CustomNavigationBar;

import dialogs.DialogLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.Folder;
import models.FolderDeleteResponse;
import models.FolderResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The type Fragment gallery.
 */
public class FragmentFolders extends Fragment {

    /**
     * variables
     */
    private RecyclerView recyclerView;
    private FrameLayout addFolderLayout;
    private LinearLayout bottomMenu;
    private TextView emptyText;
    private Button uploadButton, createFolderButton, cancelButton, acceptButton;
    private CustomEditText nameEditText;
    private AdapterFolder adapter;
    /**
     * Public and static and never assigned in this class, so its value comes from other code;
     * setupAdapter leaves out the album with this id when G.action is
     * ACTION_MOVE_TO_SPECIFIC_FOLDER.
     */
    public static int folderId;
    /**
     * Read by AlbumTask's Runnable when that Runnable runs on the UI thread, not when the task is
     * created; a value other than the three names it checks makes the task do nothing.
     */
    private String pendingAction;
    /**
     * dataLoaded stops setUserVisibleHint from loading more than once; selectMode is set true only
     * for ACTION_MOVE_TO_SPECIFIC_FOLDER and makes getAllAlbum use the getAllAlbum call instead of
     * getAllAlbumsWithoutTimeline.
     */
    private boolean dataLoaded = false, selectMode = false;
    /**
     * Set together with deleteAlbumId before a delete task starts; deleteAlbum reads both when
     * the request goes out and when it answers.
     */
    private int deleteIndex;
    private String deleteAlbumId = "";


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folders, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only a request to the VM to collect garbage as the fragment leaves its activity; the
        // fragment's behaviour does not depend on it.
        System.gc();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * notify selected fragment for app controllers
         */
        G.currentFragmentTag = G.FRAGMENT_FOLDERS;
        // The tag is stored before both notify calls, so they run with the new fragment tag
        // already in G.
        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        recyclerView = view.findViewById(R.id.recyclerView);
        addFolderLayout = view.findViewById(R.id.layAddFolder);
        bottomMenu = view.findViewById(R.id.layBottomMenu);
        emptyText = view.findViewById(R.id.txtEmptyList);
        uploadButton = view.findViewById(R.id.btnUpload);
        createFolderButton = view.findViewById(R.id.btnCreateFolder);

        // Only these four action values load albums as soon as the view exists; for any other
        // value no load starts here, the bottom bar with upload and create buttons is shown, and
        // the list waits for setUserVisibleHint.
        if (G.action == 3521 || G.action == G.ACTION_MOVE_TO_SPECIFIC_FOLDER ||
                G.action == G.ACTION_MOVE_FROM_TIMELINE || G.action == G.ACTION_MOVE_FROM_FOLDER) {

            // hide bottom bar
            bottomMenu.setVisibility(View.GONE);

            // change action bar title
            if (G.action == G.ACTION_MOVE_TO_SPECIFIC_FOLDER) {
                // Selecting a folder hides the create-folder area, and selectMode is set before
                // the task starts so getAllAlbum picks the full album call.
                addFolderLayout.setVisibility(View.GONE);
                CustomActionBar.notifyTitle(R.string.actionbar_select_photo);
                selectMode = true;
            } else {
                CustomActionBar.notifyTitle(R.string.actionbar_my_photos);
                selectMode = false;
            }

            // call album task
            pendingAction = "getAllAlbum";
            // pendingAction is assigned first because the task reads it, when its Runnable runs,
            // to choose which call to make.
            new AlbumTask().execute();

        } else {
            // show bottom bar
            bottomMenu.setVisibility(View.VISIBLE);
        }


        /**
         * handle button clicks
         */
        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (((Button) v).getId()) {
                    case R.id.btnCreateFolder:
                        showCreateDialog();
                        break;
                    case R.id.btnUpload:
                        // Opens the image picker in folder mode for up to 99 images with the
                        // camera hidden; it is given status 3521, the same value that
                        // onViewCreated and setupAdapter compare G.action against, and is started
                        // with code 45.
                        ImagePicker.create(getActivity()).status(3521)
                                .folderMode(true)
                                .imageTitle(getString(R.string.my_photos_gallery))
                                .multi().limit(99).showCamera(false).imageDirectory("Camera")
                                .start(45);
                        break;
                }
            }
        };

        createFolderButton.setOnClickListener(buttonClick);
        uploadButton.setOnClickListener(buttonClick);

        // The root view must be focusable in touch mode and hold focus, or the key listener set
        // below never receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every event that is not a key-down is consumed here, so key-up events of all
                // keys stop at this listener and only key-down events reach the checks below.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Going back out of folder selection clears G.action to 0, so code that reads
                    // it afterwards no longer sees the move-to-specific-folder value.
                    if (G.action == G.ACTION_MOVE_TO_SPECIFIC_FOLDER) {
                        G.action = 0;
                    }
                    G.currentActivity.onBackPressed();
                    return true;


                }
                // Key-down events of other keys are not consumed and pass on to the normal
                // handling.
                return false;
            }
        });
    }

    /**
     * show dialog for creating folders
     */
    private void showCreateDialog() {
        // Each call builds a new dialog on G.currentActivity and stores its name field and buttons
        // in this fragment's fields, which validateName and createAlbum read later, so they always
        // point at the views of the newest dialog.
        final Dialog dialog = new Dialog(G.currentActivity, R.style.AxPrintDialogTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AxPrintAnimDialogTheme;
        dialog.setContentView(R.layout.dialog_add_folder);
        ViewGroup layHolder = dialog.findViewById(R.id.layHolder);
        nameEditText = dialog.findViewById(R.id.edtName);
        cancelButton = dialog.findViewById(R.id.btnCancel);
        acceptButton = dialog.findViewById(R.id.btnAccept);

        // set font
        G.overrideFonts(G.context, layHolder, "iran_sans_b");

        // adjust the window to adjust if keyboard is show
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // start show
        dialog.show();

        // handle button buttons
        View.OnClickListener buttonClicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (((Button) v).getId()) {
                    case R.id.btnCancel:
                        // hide the keyboard of the activity window
                        G.currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // dismiss dialog
                        dialog.dismiss();
                        break;
                    case R.id.btnAccept:
                        // An empty name keeps the dialog open with the field marked as an error; a
                        // non-empty name sets the action, starts the task and dismisses the
                        // dialog, while createAlbum still reads the typed text later through
                        // nameEditText.
                        if (validateName()) {
                            pendingAction = "createAlbum";
                            new AlbumTask().execute();
                            dialog.dismiss();
                        }
                        break;
                }
            }
        };

        // assign handlers to View components
        cancelButton.setOnClickListener(buttonClicks);
        acceptButton.setOnClickListener(buttonClicks);

        // handle key back button
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses this dialog and is consumed; the event's action is not checked,
                // so the first back key-down already closes it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * method for validation
     */
    private boolean validateName() {
        // Only emptiness is checked: "" has length 0 and returns false, while a name of just one
        // space has length 1 and returns true.
        if (nameEditText.getEditText().getText().length() < 1) {
            // All four padding arguments are 0, so styleEditText only swaps the background and
            // hint colour and keeps the current padding.
            styleEditText(nameEditText.getEditText(), R.drawable.rounded_error_button, R.color.error_color, 0, 0, 0, 0);
            nameEditText.getEditText().requestFocus();
            return false;

        } else {
            styleEditText(nameEditText.getEditText(), R.drawable.rounded_edt_gray, R.color.colorTextHint, 0, 0, 0, 0);
            return true;
        }
    }

    /**
     * method for create album
     */
    public void createAlbum() {
        // Shows the loading dialog, then sends the typed name with the stored auth and session
        // ids. On success the dialog switches to the created message, albums are reloaded through
        // a new AlbumTask and FragmentFolderDetails opens for the new album; this success path
        // does not dismiss the loading dialog itself, and getAllAlbum, run by the reload, shows
        // and dismisses it in its own callbacks.
        DialogLoading.showDialog(G.context.getResources().getString(R.string.dialog_loading_waiting_createFolder), 0);
        // set params
        Map<String, String> params = new HashMap<>();
        // AUTHID and ASPSESSID come from AppConfig in each call of this class; the name is sent
        // exactly as typed, spaces included.
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("ASPSESSID", AppConfig.getSessionId());
        params.put("name", nameEditText.getEditText().getText().toString());

        Call<FolderResponse> call = ApiClient.createService(ApiNewWebService.class).createAlbum(params);
        call.enqueue(new Callback<FolderResponse>() {
            @Override
            public void onResponse(Call<FolderResponse> call, Response<FolderResponse> response) {
                if (response.isSuccessful()) {
                    DialogLoading.updateDialog(G.context.getResources().getString(R.string.dialog_loading_folderCreated), R.drawable.ic_success);
                    FolderResponse result = response.body();
                    pendingAction = "getAllAlbum"; // reload albums

                    // call AlbumTask for get all albums
                    new AlbumTask().execute();
                    if (adapter != null) {
                        // Notifies only the adapter already in place; the reloaded albums appear
                        // once getAllAlbum's callback builds a new adapter.
                        adapter.notifyDataSetChanged();
                    }

                    // forward to folder details
                    FragmentFolderDetails.folderId = Integer.parseInt(result.getId());
                    G.selectFragment(new FragmentFolderDetails(), "FRAGMENT_FOLDER_DETAILS");

                } else {
                    DialogLoading.dialogDismiss();
                    // Only 401 gets handling beyond closing the dialog: the
                    // upload_with_error_token message is shown and ActivityMain is started with
                    // FRAGMENT_WALK_THROUGH, where CLEAR_TOP removes activities stacked above an
                    // existing ActivityMain; any other error code just closes the dialog without a
                    // message.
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
            public void onFailure(Call<FolderResponse> call, Throwable t) {
                // On a network or conversion failure the loading dialog is closed and the
                // throwable's localized message is shown as a long toast.
                DialogLoading.dialogDismiss();
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * runs the pending album action on the ui thread
     */

    public class AlbumTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * The background thread only posts a Runnable to the UI thread and returns at once, so the
         * chosen method, and the Retrofit enqueue inside it, start on the UI thread; onPreExecute
         * and onPostExecute do nothing.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // pendingAction is read at this point, so if it changes between execute and
                    // this Runnable running, the newer value is the one acted on.
                    if (pendingAction.equals("getAllAlbum")) {
                        getAllAlbum();
                    } else if (pendingAction.equals("createAlbum")) {
                        createAlbum();
                    } else if (pendingAction.equals("deleteAlbum")) {
                        deleteAlbum();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * calling get all album web service
     */
    public void getAllAlbum() {
        // Shows a loading dialog with empty text and asks for the album list; selectMode chooses
        // between the getAllAlbum and getAllAlbumsWithoutTimeline endpoints, and the dialog is
        // dismissed first thing in both callbacks.
        DialogLoading.showDialog("", 0);
        // set params
        Map<String, String> params = new HashMap<>();
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("ASPSESSID", AppConfig.getSessionId());

        // create call
        Call<ArrayList<Folder>> call;
        ApiNewWebService apiWebService = ApiClient.createService(ApiNewWebService.class);
        if (selectMode)
            call = apiWebService.getAllAlbum(params); else {
            call = apiWebService.getAllAlbumsWithoutTimeline(params);
        }
        call.enqueue(new Callback<ArrayList<Folder>>() {
            @Override
            public void onResponse(Call<ArrayList<Folder>> call, Response<ArrayList<Folder>> response) {
                DialogLoading.dialogDismiss();
                if (response.isSuccessful()) {
                    ArrayList<Folder> folders = response.body();
                    // A non-empty list builds a new adapter and hides the empty-list text; an
                    // empty list only shows that text.
                    if (folders.size() > 0) {
                        setupAdapter(response.body());
                        emptyText.setVisibility(View.GONE);
                    } else
                        emptyText.setVisibility(View.VISIBLE);

                } else {
                    // Same 401 handling as in createAlbum; other error codes leave the list as it
                    // is, with no message.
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
            public void onFailure(Call<ArrayList<Folder>> call, Throwable t) {
                DialogLoading.dialogDismiss();
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * set up recyclerview adapter
     */
    private void setupAdapter(final ArrayList<Folder> folders) {
        // For ACTION_MOVE_TO_SPECIFIC_FOLDER only albums with at least one image and an id other
        // than folderId are kept; otherwise every album is shown. Example: folderId 7 with albums
        // (id 7, 3 images), (id 8, 0 images) and (id 9, 2 images) keeps only id 9. Any exception
        // while building is printed and the RecyclerView is left unchanged.
        try {
            ArrayList<Folder> filteredList = new ArrayList<>();
            if (G.action == G.ACTION_MOVE_TO_SPECIFIC_FOLDER) {
                for (int i = 0; i < folders.size(); i++) {
                    if (folders.get(i).getImagesCount() > 0) {
                        if (folders.get(i).getId() != folderId) {
                            filteredList.add(folders.get(i));
                        }
                    }
                }
            } else {
                filteredList.addAll(folders);
            }
            // A new adapter replaces the previous one on every successful non-empty load, and
            // deleteAlbum later removes rows from this adapter's items list directly.
            adapter = new AdapterFolder<Folder>(getActivity(), filteredList, R.layout.adapter_folder, new AdapterFolder.OnItemClickListener() {
                @Override
                public void onItemClick(Folder item) {

                    // Both branches set FragmentFolderDetails.folderId to the tapped album and
                    // open it in R.id.layHolder the same way, so the result does not depend on
                    // this check.
                    if (G.action == 3521) {

                        FragmentFolderDetails.folderId = item.getId();
                        G.selectFragment(R.id.layHolder, new FragmentFolderDetails(), "FRAGMENT_FOLDER_DETAILS", false);
                    } else {
                        FragmentFolderDetails.folderId = item.getId();
                        G.selectFragment(R.id.layHolder, new FragmentFolderDetails(), "FRAGMENT_FOLDER_DETAILS", false);
                    }
                }
            }, new AdapterFolder.ButtonClickListener() {
                @Override
                public void onDeleteClickListener(int position, Folder folder) {

                    if (folders.get(position) != null) {
                        // The row and id are saved for deleteAlbum, which removes the row at
                        // deleteIndex only after the server confirms. The row is looked up by
                        // folder: the bound position is stale once an earlier row was removed.
                        deleteIndex = adapter.items.indexOf(folder);
                        deleteAlbumId = String.valueOf(folder.getId());
                        pendingAction = "deleteAlbum";
                        new AlbumTask().execute();
                    }
                }
            });

            // Layout manager and animator are set again on every load, because setupAdapter runs
            // for each successful non-empty reply.
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * custom set style on EditText
     */
    private void styleEditText(EditText editText, int background, int textHintColorId, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        // Padding values are dp converted to pixels with rounding: 7 dp at density 1.5 gives
        // (int)(10.5 + 0.5) = 11 px, and at density 2.0 gives (int)(14 + 0.5) = 14 px. When all
        // four are 0 the current padding is kept.
        editText.setBackgroundResource(background);
        editText.setHintTextColor(G.context.getResources().getColor(textHintColorId));

        if (leftPadding != 0 || topPadding != 0 || rightPadding != 0 || bottomPadding != 0)
            editText.setPadding((int) (leftPadding * getResources().getDisplayMetrics().density + 0.5f),
                    (int) (topPadding * getResources().getDisplayMetrics().density + 0.5f),
                    (int) (rightPadding * getResources().getDisplayMetrics().density + 0.5f),
                    (int) (bottomPadding * getResources().getDisplayMetrics().density + 0.5f));

    }


    private void deleteAlbum() {
        // The request path is built by joining deleteAlbumId, the auth id and the session id into
        // the query string, and that string is handed to the deleteAlbum call as it is.
        DialogLoading.showDialog(getString(R.string.activity_folders_waiting_for_delete), 0);
        String addr = "albums/DeleteAlbum?id=" + deleteAlbumId + "&AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
        Call<FolderDeleteResponse> call = ApiClient.createService(ApiNewWebService.class).deleteAlbum(addr);

        call.enqueue(new Callback<FolderDeleteResponse>() {
            @Override
            public void onResponse(Call<FolderDeleteResponse> call, Response<FolderDeleteResponse> response) {
                DialogLoading.dialogDismiss();
                if (response.isSuccessful()) {
                    try {
                        // Only a body that reports success removes the row at deleteIndex and
                        // animates its removal; a body that reports failure shows the error toast.
                        // A missing body or a deleteIndex outside the items list throws, and the
                        // exception is only printed.
                        if (response.body().isSuccess()) {
                            adapter.items.remove(deleteIndex);
                            adapter.notifyItemRemoved(deleteIndex);
                            Toast.makeText(G.context, R.string.activity_folders_success_delete, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(G.context, R.string.activity_folders_error_delete, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Same 401 handling as the other calls; other codes just leave the row in
                    // place after the dialog has closed.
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
            public void onFailure(Call<FolderDeleteResponse> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The first time the fragment becomes visible the albums load and dataLoaded stops later
        // visibility changes from loading again; onViewCreated may already have started a load for
        // the four move actions, and that load does not set this flag.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!dataLoaded) {
                // call album task
                pendingAction = "getAllAlbum";
                new AlbumTask().execute();
                dataLoaded = true;
            }

        }
    }
}
