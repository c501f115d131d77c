/*
 * Lets the user pick photos from their albums stored on the server, first as a list of albums and
 * then as a three-column photo grid for the chosen album. Loads are started through AlbumLoadTask,
 * which reads the static action string on the UI thread and calls getAllAlbum or getAlbumDetails,
 * so action must be set before each execute. Each Retrofit callback fills the recycler and
 * switches albumMode through setViewMode. Photo taps go through togglePhotoSelection into
 * selectedPhotos, which is the same list the photo adapter holds. Accept either returns the
 * selection to the calling activity or hands it to a pre-order fragment, depending on G.action.
 */
package fragments;

import activities.ActivityEnhanced;
import activities.ActivityMain;

import adapters.AdapterFolder;
import adapters.AdapterImagePicker;

import android.app.Activity;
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

import com.axprint.app.R;
import com.nguyenhoanglam.imagepicker.listeners.OnImageClickListener;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;

import controllers.CustomActionBar;
import controllers.CustomNavigationBar;

import dialogs.DialogConnection;
import dialogs.DialogLoading;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import libraries.ConnectionDetector;

import models.Folder;
import models.Photo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentOrderAvailablePhoto extends Fragment implements OnImageClickListener{
    public int albumId;
    /**
     * Static, so every instance of this fragment shares the last requested load ("getAllAlbum" or
     * "getAlbumDetails"), which AlbumLoadTask reads when it runs.
     */
    public static String action = "";
    public LinearLayout otherFoldersLayout, bottomMenuLayout;
    public RecyclerView photoRecycler;
    public TextView emptyListText, folderTitle , counterText;
    public Button otherFoldersButton, cancelButton, acceptButton;
    public AdapterImagePicker photoAdapter;
    public PeekAndPop peekAndPop;
    /**
     * albumsLoaded stops setUserVisibleHint from starting the album list load twice; albumMode is
     * true while the album list is shown and false while a photo grid is shown.
     */
    public boolean albumsLoaded = false, albumMode = true;
    public ArrayList<Folder> albums = new ArrayList<>();
    public ArrayList<Photo> photos = new ArrayList<>(), selectedPhotos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_available_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        G.currentFragmentTag = G.FRAGMENT_ORDER_AVAILABLE_PHOTO;
        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();
        otherFoldersLayout = (LinearLayout) view.findViewById(R.id.layOtherFolders);
        photoRecycler = (RecyclerView) view.findViewById(R.id.recyclerPhoto);
        emptyListText = (TextView) view.findViewById(R.id.txtEmptyList);
        folderTitle = (TextView) view.findViewById(R.id.txtFolderTitle);
        otherFoldersButton = (Button) view.findViewById(R.id.btnOtherFolders);
        bottomMenuLayout = (LinearLayout) view.findViewById(R.id.layBottomMenu);
        counterText = (TextView) view.findViewById(R.id.txtCounter);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        acceptButton = (Button) view.findViewById(R.id.btnAccept);

        // Only the accept label differs between the action groups; the cancel button is hidden,
        // and a cancel background of 0 leaves its current background as it is.
        switch (G.action){
            case G.ACTION_PRINT :
                configureButtons(R.string.cancel, R.string.order_print, View.GONE, View.VISIBLE,
                        0, R.drawable.btn_blue_rounded);
                break;
            case G.ACTION_CHASIS :
            case G.ACTION_MAGNET :
            case G.ACTION_PHOTO_BOOK :
            case G.ACTION_CALENDAR :
            case G.ACTION_FRAME :
                configureButtons(R.string.cancel, R.string.order_product_photo, View.GONE, View.VISIBLE,
                        0, R.drawable.btn_blue_rounded);
                break;
            case G.ACTION_POLORAID :
                configureButtons(R.string.cancel, R.string.order_poloraid, View.GONE, View.VISIBLE,
                        0, R.drawable.btn_blue_rounded);
                break;
        }

        // setUserVisibleHint(true) starts the album list load here because albumsLoaded is still
        // false.
        if (G.action == 3522)
            setUserVisibleHint(true);

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (((Button) v).getId()) {
                    case R.id.btnAccept:

                        // These product actions return the selection to the calling activity as
                        // its result instead of opening the pre-order screen.
                        if (G.action == G.ACTION_PHOTO_BOOK || G.action == G.ACTION_CALENDAR ||
                                G.action == G.ACTION_MAGNET ||
                                G.action == G.ACTION_CHASIS || G.action == G.ACTION_FRAME) {

                            Intent intent = new Intent();
                            // With more than one allowed pick the whole list is sent; otherwise
                            // only the first selected Photo is sent. That relies on at least one
                            // photo being selected, and the bottom menu is only made visible while
                            // selectedPhotos is non-empty.
                            if (G.maxSelectImageSize > 1)
                                intent.putExtra("SELECTED_PHOTOS", selectedPhotos);
                            else
                                intent.putExtra("SELECTED_PHOTOS", (Serializable) selectedPhotos.get(0));

                            G.currentActivity.setResult(Activity.RESULT_OK, intent);
                            G.currentActivity.finish();

                        } else {

                            ((ActivityEnhanced) getActivity()).setPhotoItems(selectedPhotos);
                            // The pre-order fragment is added on top of this one and put on the
                            // back stack, so back returns here. commitAllowingStateLoss lets the
                            // commit go through even after the activity state has been saved.
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.layHolder, new FragmentPreOrder(), "FRAGMENT_PRE_ORDER")
                                    .addToBackStack("FRAGMENT_PRE_ORDER").commitAllowingStateLoss();
                        }
                        break;
                    case R.id.btnCancel:
                        // The adapter is notified so that rows already drawn as selected are
                        // redrawn once the shared selection list is empty.
                        bottomMenuLayout.setVisibility(View.GONE);
                        selectedPhotos.clear();
                        photoAdapter.notifyDataSetChanged();
                        break;
                    case R.id.btnOtherFolders:
                        // Only acts in photo mode; in album mode the album list is already on
                        // screen.
                        if (!albumMode) {
                            setViewMode(View.GONE, true);
                            showAlbumList(albums);
                        }
                        break;
                }
            }
        };

        acceptButton.setOnClickListener(onClick);
        cancelButton.setOnClickListener(onClick);
        otherFoldersButton.setOnClickListener(onClick);

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // every key event other than a press is consumed
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;

                // Back clears the loaded photos and the selection first. In photo mode it then
                // returns to the cached album list without a new request; in album mode it passes
                // back to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    photos.clear();
                    selectedPhotos.clear();
                    if (!albumMode) {
                        setViewMode(View.GONE, true);
                        showAlbumList(albums);
                    } else
                        G.currentActivity.onBackPressed();
                } else
                    return false;

                return true;
            }
        });
    }

    /**
     * Loads the photos of the album whose id is in albumId and shows them as a grid. If photos
     * still holds a previous album, it is cleared without the loading dialog. After a back press
     * photos is already empty, so the dialog is shown.
     */
    public void getAlbumDetails() {

        if (ConnectionDetector.isConnectingToInternet()) {
            if (photos.size() > 0) {
                photos.clear();
                selectedPhotos.clear();
            } else
                DialogLoading.showDialog("", 0);

            Map<String, String> params = new HashMap<>();
            params.put("AUTHID", AppConfig.getAuthId());
            params.put("ASPSESSID", AppConfig.getSessionId());
            params.put("id", String.valueOf(albumId));

            Call<Folder> call = ApiClient.createService(ApiNewWebService.class).getAlbumDetails(params);
            call.enqueue(new Callback<Folder>() {
                @Override
                public void onFailure(Call<Folder> call, Throwable t) {
                    Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                    DialogLoading.dialogDismiss();
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<Folder> call, Response<Folder> response) {
                    DialogLoading.dialogDismiss();
                    if (response.isSuccessful()) {

                        Folder model = response.body();

                        // An album with no photos leaves the grid as it was and only shows the
                        // empty-list text, but the fragment still enters photo mode.
                        if (model.getPhotos().size() > 0)
                            setupPhotoGrid(model.getPhotos());
                        else
                            emptyListText.setVisibility(View.VISIBLE);

                        // show photo grid
                        setViewMode(View.VISIBLE, false);
                    } else if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }
                }
            });
        } else
            DialogConnection.show();
    }

    /**
     * Requests every album of the signed-in user, keeps the list in albums for the back and
     * other-folders actions, and shows it.
     */
    public void getAllAlbum() {

        if (ConnectionDetector.isConnectingToInternet()) {
            DialogLoading.showDialog("", 0);

            Map<String, String> params = new HashMap<>();
            params.put("AUTHID", AppConfig.getAuthId());
            params.put("ASPSESSID", AppConfig.getSessionId());

            Call<ArrayList<Folder>> call = ApiClient.createService(ApiNewWebService.class).getAllAlbum(params);
            call.enqueue(new Callback<ArrayList<Folder>>() {
                @Override
                public void onFailure(Call<ArrayList<Folder>> call, Throwable t) {
                    DialogLoading.dialogDismiss();
                    Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<ArrayList<Folder>> call, Response<ArrayList<Folder>> response) {
                    DialogLoading.dialogDismiss();

                    if (response.isSuccessful()) {

                        if (response.body().size() > 0) {
                            albums = response.body();
                            showAlbumList(albums);
                        } else
                            emptyListText.setVisibility(View.VISIBLE);

                        // Album mode also clears any selection and hides the other-folders bar.
                        setViewMode(View.GONE, true);
                    } else if (response.code() == 401) {
                        Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                        intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        G.currentActivity.startActivity(intent);
                        G.currentActivity.finish();
                    }
                }
            });
        } else {
            // Resetting the flag lets the next visible hint try the load again after a failed
            // connection check.
            albumsLoaded = false;
            DialogConnection.show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Starts the album list load once, the first time the fragment becomes visible. The flag
        // is set right after execute, not when the request succeeds.
        if (isVisibleToUser && !albumsLoaded) {
            action = "getAllAlbum";
            new AlbumLoadTask().execute();
            albumsLoaded = true;
        }
    }

    /**
     * Appends to photos instead of replacing it, so callers clear photos first, as getAlbumDetails
     * and the back key do. The adapter gets the same photos and selectedPhotos list objects that
     * the fragment reads later.
     */
    public final void setupPhotoGrid(final ArrayList<Photo> photoList) {
        peekAndPop = new PeekAndPop.Builder(G.currentActivity)
                .blurBackground(true)
                .peekLayout(R.layout.peek_view)
                .parentViewGroupToDisallowTouchEvents(photoRecycler)
                .build();

        photos.addAll(photoList);
        photoAdapter = new AdapterImagePicker(G.context, photos, selectedPhotos, peekAndPop, this);
        photoRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        RecyclerView.LayoutManager layoutManager2= new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);

        photoRecycler.setLayoutManager(layoutManager);
        photoRecycler.setItemAnimator(new DefaultItemAnimator());
        photoRecycler.setAdapter(photoAdapter);
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Sets albumMode and the visibility of the other-folders bar. Entering album mode drops the
     * selection, so photos picked in one album are not carried into another.
     */
    public final void setViewMode(int otherFolderVisibility, boolean albumMode) {
        this.albumMode = albumMode;

        if (albumMode) {
            selectedPhotos.clear();
            bottomMenuLayout.setVisibility(View.GONE);
        }

        otherFoldersLayout.setVisibility(otherFolderVisibility);
    }

    /**
     * Lists only albums whose image count is above zero. For example, albums with counts 0, 5 and
     * 2 give a list of two rows. If every album is empty the list has no rows, and the empty-list
     * text stays hidden.
     */
    public final void showAlbumList(ArrayList<Folder> albums) {
        emptyListText.setVisibility(View.GONE);
        ArrayList<Folder> haveImageAlbum = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++)
            if (albums.get(i).getImagesCount() > 0)
                haveImageAlbum.add(albums.get(i));

        AdapterFolder adapterFolder = new AdapterFolder<Folder>(getActivity(), haveImageAlbum,
                R.layout.adapter_folder, new AdapterFolder.OnItemClickListener() {
            @Override
            public void onItemClick(Folder item) {
                // Stores the chosen album id and title, then starts the details load;
                // getAlbumDetails reads albumId when it runs.
                albumId = item.getId();
                folderTitle.setText(item.getName());
                action = "getAlbumDetails";
                new AlbumLoadTask().execute();
            }
        });

        photoRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        photoRecycler.setLayoutManager(layoutManager);
        photoRecycler.setItemAnimator(new DefaultItemAnimator());
        photoRecycler.setAdapter(adapterFolder);
    }

    /**
     * Text and background ids of 0 leave that property unchanged, while both visibilities are
     * always applied.
     */
    public final void configureButtons(int btnCancelTextId, int btnAcceptTextId, int btnCancelVisibility,
                                  int btnAcceptVisibility, int btnCancelBackgroundId, int btnAcceptBackgroundId) {

        // Required parameters
        if (btnCancelTextId != 0)
            cancelButton.setText(btnCancelTextId);
        if (btnAcceptTextId != 0)
            acceptButton.setText(btnAcceptTextId);

        cancelButton.setVisibility(btnCancelVisibility);
        acceptButton.setVisibility(btnAcceptVisibility);

        // Optional parameters
        if (btnCancelBackgroundId != 0)
            cancelButton.setBackgroundResource(btnCancelBackgroundId);
        if (btnAcceptBackgroundId != 0)
            acceptButton.setBackgroundResource(btnAcceptBackgroundId);
    }

    @Override
    public void onClick(View image, int position) {
        togglePhotoSelection(position);
    }

    /**
     * Adds the tapped photo if it is not selected yet and the G.maxSelectImageSize limit is not
     * reached; otherwise it removes it. For example, with a limit of 3 and three photos already
     * selected, tapping a fourth only shows the limit toast.
     */
    public final void togglePhotoSelection(int position) {
        int selectedIndex = indexOfPhoto(photos.get(position));

        if (selectedIndex == -1) {
            if (selectedPhotos.size() < G.maxSelectImageSize)
                photoAdapter.addSelected(photos.get(position));
            else
                Toast.makeText(G.context, R.string.picker_msg_limit_images, Toast.LENGTH_SHORT).show();
        } else
            photoAdapter.removeSelectedPosition(selectedIndex, position);

        // The counter and the bottom menu are updated from selectedPhotos after the adapter call,
        // so they show the size after the toggle.
        counterText.setText(getString(R.string.selected_images) + " : "
                + selectedPhotos.size() + " " + getString(R.string.order_adad));

        if (selectedPhotos.size() > 0)
            bottomMenuLayout.setVisibility(View.VISIBLE);
        else
            bottomMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Matches photos by preview URL, not by object identity, and returns the photo's position in
     * selectedPhotos, or -1 if it is not there.
     */
    public final int indexOfPhoto(Photo photo) {
        for (int i = 0; i < selectedPhotos.size(); i++)
            if (selectedPhotos.get(i).getPrevUrl().equals(photo.getPrevUrl()))
                return i;
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // peekAndPop is only built once a photo grid has been shown, so it can still be null here.
        if (peekAndPop != null)
            peekAndPop.destroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }

    /**
     * The background step does no work of its own; it posts the dispatch on the static action to
     * the UI thread, where the Retrofit call is queued.
     */
    public class AlbumLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... voids) {
            G.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                        case "getAllAlbum" :
                            getAllAlbum();
                            break;
                        case "getAlbumDetails" :
                            getAlbumDetails();
                            break;
                    }
                }
            });
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {

        }
    }
}
