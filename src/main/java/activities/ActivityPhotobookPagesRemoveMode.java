/*
 * Lets the user mark photobook pages for removal and then applies the removal. Pages are copied
 * from G.photobookPages into copyPhotobookPages and shown in a two-column grid. The adapter
 * callback toggles each page's selected flag and keeps selectedCount in step, refusing a mark that
 * would leave too few pages. The violet button deletes the marked pages, renumbers the rest and
 * pads them to an even inner count. It then writes the list back to G.photobookPages, stores it as
 * JSON in preferences and finishes with RESULT_OK. The action-bar cancel finishes with
 * RESULT_CANCELED without writing the list back.
 */
package activities;

import adapters.AdapterPhotobookPageRemoveMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import application.G;

import com.axprint.app.R;
import com.google.gson.Gson;

import controllers.CustomActionBar;

import java.util.ArrayList;

import models.MobileElement;
import models.MobileProductPage;

public class ActivityPhotobookPagesRemoveMode extends ActivityEnhanced {

    /**
     * Static working copy read by the adapter; every onCreate clears and refills it, so it only
     * ever reflects the latest opening of this screen.
     */
    public static ArrayList<MobileProductPage> copyPhotobookPages = new ArrayList<>();
    public LinearLayout holderLayout;
    public ImageView loadingImage;
    public RecyclerView recyclerView;
    public AdapterPhotobookPageRemoveMode adapter;
    public Button addToBasketButton;
    public Button saveButton;
    /**
     * Lower bound for the page count left after removal, compared against size minus two in the
     * click callback; the MIN_PAGES extra replaces the default of 10.
     */
    public int minPages = 10;
    /**
     * Must match the number of pages whose selected flag is set, which is why onCreate clears
     * every flag before the adapter is built.
     */
    public int selectedCount = 0;

    /**
     * Builds the adapter over copyPhotobookPages and attaches it to the grid, so it needs
     * recyclerView and loadingImage already found in onCreate.
     */
    public final void setupAdapter() {
        try {
            adapter = new AdapterPhotobookPageRemoveMode(G.context, copyPhotobookPages, new AdapterPhotobookPageRemoveMode.OnItemClickListener() {
                @Override
                public void onItemClick(MobileProductPage item, int index) {
                    // Only indices 2 through size-3 react to taps, so the first two and the last
                    // two pages can never be marked; with 24 pages that is indices 2 to 21.
                    if (index > 1 && index < copyPhotobookPages.size() - 2) {
                        if (item.isSelected()) {
                            item.setSelected(false);
                            selectedCount--;
                        } else {
                            // Counts the pages that would remain as size-2-selectedCount and
                            // allows a new mark only while that exceeds minPages. With 24 pages
                            // and minPages 10, marks are allowed while 22-selectedCount > 10, so
                            // at most 12 pages can be marked and the 13th tap shows the toast.
                            if (Math.abs(copyPhotobookPages.size() - 2 - selectedCount) > minPages){
                                item.setSelected(true);
                                selectedCount++;
                            }
                            else
                                Toast.makeText(G.context, R.string.activity_photobook_page_error_minPages, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            recyclerView.setHasFixedSize(true);
            // Two vertical columns with reverseLayout set to true, so items are laid out starting
            // from the end of the grid.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(G.context, 2, GridLayoutManager.VERTICAL, true);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // The loading image is hidden only when setup completes; if an exception is caught, it
            // stays visible.
            stopLoadingAnimation();
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photobook_pages);
        CustomActionBar.notifyActionBar();
        CustomActionBar.setProductPageCancelListener(new CustomActionBar.ProductPageCancelButtonClickListener() {
            @Override
            public void onProductPageCancelButtonClickListener() {
                Intent intent = new Intent();
                G.currentActivity.setResult(Activity.RESULT_CANCELED, intent);
                G.currentActivity.finish();
            }
        });
        holderLayout = (LinearLayout) findViewById(R.id.layHolder);
        loadingImage = (ImageView) findViewById(R.id.imgLoading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        addToBasketButton = (Button) findViewById(R.id.btnAddToBasket);
        saveButton = (Button) findViewById(R.id.btnSaveProduct);
        G.overrideFonts(G.context, holderLayout, "iran_sans");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("MIN_PAGES"))
                minPages = bundle.getInt("MIN_PAGES");
            if (bundle.containsKey("MAX_PAGES"))
                bundle.getInt("MAX_PAGES");
        }

        saveButton.setVisibility(View.GONE);
        addToBasketButton.setBackground(getResources().getDrawable(R.drawable.btn_violet_rounded));
        addToBasketButton.setText(R.string.activity_photobook_pages_btn_remove);
        startLoadingAnimation();
        // ArrayList.addAll copies references, so the page objects here are the same ones held in
        // G.photobookPages, and flags set in either list are seen through both.
        copyPhotobookPages.clear();
        copyPhotobookPages.addAll(G.photobookPages);
        // Starts every page unmarked so selectedCount of zero is accurate.
        for (int i = 0; i < copyPhotobookPages.size(); i++)
            copyPhotobookPages.get(i).setSelected(false);
        setupAdapter();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button clickedButton = (Button) v;
                int id = clickedButton.getId();
                switch (id) {
                    case R.id.btnAddToBasket:
                        // Walks from the end so removing index i does not shift the lower indices
                        // still to be visited; index 0 is never checked.
                        for (int i = copyPhotobookPages.size() - 1; i > 0; i--) {
                            if (copyPhotobookPages.get(i).isSelected())
                                copyPhotobookPages.remove(i);
                        }

                        for (int i = 0; i < copyPhotobookPages.size(); i++) {
                            copyPhotobookPages.get(i).setSelected(false);
                            // Ids are index minus one, so the first page gets -1, the second 0 and
                            // so on.
                            copyPhotobookPages.get(i).setPageId(i-1);
                        }
                        // Keep the number of inner pages even by inserting a blank page
                        if ((copyPhotobookPages.size()-2) % 2 != 0){
                            ArrayList<MobileElement> elements = new ArrayList<>();
                            MobileProductPage newPage = new MobileProductPage();
                            newPage.setElements(elements);
                            newPage.setBackgroundColor("#ffffff");
                            newPage.setThumbnailUrl("");
                            newPage.setPageId(0);
                            newPage.setProductId(G.productId);
                            newPage.setThumbnailUrl("");
                            // Inserted just before the last two pages. Example: 21 pages after
                            // removal give 19 inner pages, which is odd, so a blank page goes in
                            // at index 19, making 22 pages and 20 inner ones.
                            copyPhotobookPages.add(copyPhotobookPages.size() - 2, newPage);

                            // The insertion shifted the last two pages, so every id is recomputed
                            // with the same index-minus-one rule.
                            for (int i = 0; i < copyPhotobookPages.size(); i++) {
                                copyPhotobookPages.get(i).setPageId(i - 1);
                            }
                        }
                        G.photobookPages.clear();
                        G.photobookPages.addAll(copyPhotobookPages);
                        // Rebuilt from the photo ids of every element on the remaining pages;
                        // pages whose element list is null add nothing.
                        G.photobookUsedPhotos.clear();
                        for (int i = 0; i < G.photobookPages.size(); i++){
                            if (G.photobookPages.get(i).getElements() != null){
                                for (int j = 0; j < G.photobookPages.get(i).getElements().size(); j++){
                                    G.photobookUsedPhotos.add(G.photobookPages.get(i).getElements().get(j).getPhotoId());
                                }
                            }
                        }
                        // Stores the whole page list as JSON under "photobook_pages" after
                        // G.photobookPages has been replaced.
                        String photobookPagesString = new Gson().toJson(G.photobookPages);
                        G.preferences.edit().putString("photobook_pages", photobookPagesString).apply();
                        Intent intent = new Intent();
                        G.currentActivity.setResult(Activity.RESULT_OK, intent);
                        G.currentActivity.finish();
                        break;
                }
            }
        };
        addToBasketButton.setOnClickListener(onClickListener);
    }

    /**
     * Spins the loading image and shows it; setupAdapter hides it again.
     */
    public void startLoadingAnimation() {
        loadingImage.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.loading_anim));
        loadingImage.setVisibility(View.VISIBLE);
    }

    public void stopLoadingAnimation() {
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }
}
