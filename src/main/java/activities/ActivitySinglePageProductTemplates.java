/*
 * Shows the current service's templates in a two-column grid, split into vertical and horizontal
 * tabs. Loading runs as a chain of three web requests: product template, then service templates,
 * then related services. Each step is started by a fresh LoadTemplatesTask, which reads the shared
 * action field to pick its request, and each callback sets action to the next step before
 * launching the next task. Results are kept in static state on G; populateTemplates filters them
 * by the selected tab and binds them to the grid, and tapping a template opens the details screen.
 */
package activities;

import adapters.AdapterProductTemplate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apis.ApiClient;
import apis.ApiNewWebService;

import application.AppConfig;
import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;

import dialogs.DialogLoading;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.MobileTemplate;
import models.ProductTemplateResponse;
import models.RelatedServices;
import models.RelatedServicesResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySinglePageProductTemplates extends ActivityEnhanced {
    /**
     * Set to true when a result with request code 6767 and RESULT_OK arrives; it is static, so it
     * outlives this instance, and nothing here resets it to false.
     */
    public static boolean isProductChanged;
    ArrayList<MobileTemplate> productTemplates =new ArrayList<>();
    /**
     * Current tab, "vertical" or "horizontal"; it starts on horizontal and is passed to
     * populateTemplates on every rebuild.
     */
    String viewMode = "horizontal";
    /**
     * Names the request the next LoadTemplatesTask runs: "getProductTemplate",
     * "getServiceTemplates" or "getRelatedServices". Any other value makes the task run no
     * request.
     */
    String action = "";
    LinearLayout holderLayout;
    RecyclerView recyclerView;
    Button verticalButton;
    Button horizontalButton;
    AdapterProductTemplate templateAdapter;
    /**
     * The same list object is handed to each new adapter; populateTemplates clears and refills it
     * from G.serviceTemplates on every call.
     */
    ArrayList<MobileTemplate> filteredTemplates = new ArrayList<MobileTemplate>();
    ImageView loadingImage;

    /**
     * Shows the spinner image and starts its loading animation; stopLoadingAnimation clears the
     * animation and hides the image with GONE.
     */
    public void startLoadingAnimation() {
        Animation anim = AnimationUtils.loadAnimation(G.context, R.anim.loading_anim);
        loadingImage.startAnimation(anim);
        loadingImage.setVisibility(View.VISIBLE);
    }

    public void stopLoadingAnimation() {
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_page_product_template);

        CustomActionBar.notifyActionBar();
        holderLayout = (LinearLayout) findViewById(R.id.layHolder);
        loadingImage = (ImageView) findViewById(R.id.imgLoading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        verticalButton = (Button) findViewById(R.id.btnVertical);
        horizontalButton = (Button) findViewById(R.id.btnHorizontal);
        G.overrideFonts(G.context,holderLayout,"iran_sans");

        // The product id is reset to 0 before loading, and that value is later sent as PRODUCT_ID
        // when a template is opened.
        G.productId = 0;
        action = "getProductTemplate";

        // Starts the request chain at its first step.
        new LoadTemplatesTask().execute();


        // One listener serves both tabs: it records the chosen mode and rebuilds the grid from the
        // already loaded G.serviceTemplates without making a new request.
        View.OnClickListener onTabClicked = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnVertical :
                        viewMode = "vertical";
                        break;
                    case R.id.btnHorizontal :
                        viewMode = "horizontal";
                }
                populateTemplates(viewMode);
            }
        };

        verticalButton.setOnClickListener(onTabClicked);
        horizontalButton.setOnClickListener(onTabClicked);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The whole chain restarts each time the screen returns to the foreground, so on first
        // launch it runs twice, once from onCreate and once from here.
        action = "getProductTemplate";
        new LoadTemplatesTask().execute();

    }

    // Runs the request named by action on the UI thread.
    private class LoadTemplatesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // No spinner is started for the service-template step; the other steps show it until
            // their task ends.
            if (!action.equals("getServiceTemplates")) startLoadingAnimation();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The request is only started here, back on the UI thread. Retrofit's enqueue returns
            // at once and its callbacks arrive later, so the task completes and onPostExecute
            // hides the spinner without waiting for the response.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (action.equals("getProductTemplate")) {
                        getProductTemplate();
                    } else if (action.equals("getServiceTemplates")) {
                        getServiceTemplates();
                    } else if (action.equals("getRelatedServices")) {
                        getRelatedServices();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            stopLoadingAnimation();
        }
    }

    /**
     * First step: fetches the product template for G.getServiceId() and stores it in
     * G.singlePageProductsTemplate, which the related-services step and the item click both read.
     * A status of 1 moves on to the service templates; any other status only shows the server
     * message, and no further step runs.
     */
    public void getProductTemplate() {
        Map<String, String> params = new HashMap<>();
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("id", G.getServiceId());

        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);
        Call<ProductTemplateResponse> call = apiService.getProductTemplateNew(params);

        call.enqueue(new Callback<ProductTemplateResponse>() {
            @Override
            public void onResponse(Call<ProductTemplateResponse> call, Response<ProductTemplateResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        ProductTemplateResponse productTemplateResponse = response.body();
                        if (productTemplateResponse.getStatus() == 1) {
                            G.singlePageProductsTemplate = productTemplateResponse.getValue();
                            action = "getServiceTemplates";
                            new LoadTemplatesTask().execute();
                        } else {
                            Toast.makeText(G.context, productTemplateResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An unsuccessful response other than 401 does not stop the chain; the
                        // service templates are still requested.
                        if (response.code() != 401) {
                            action = "getServiceTemplates";
                            new LoadTemplatesTask().execute();
                        } else {
                            // A 401 shows the token error, opens the main screen with the
                            // walkthrough fragment and CLEAR_TOP, and finishes the current
                            // activity.
                            Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                            intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            G.currentActivity.startActivity(intent);
                            G.currentActivity.finish();
                        }
                    }
                } catch (Exception e) {
                    Log.i("Log Tag", "============== getProductTemplate - Exception : " + e.getMessage());
                    Toast.makeText(G.context, G.context.getString(R.string.message_exception) + " \n " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ProductTemplateResponse> call, Throwable t) {
                // A network failure ends the chain because no next task is started; the
                // throwable's message is shown as a long toast.
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                try {
                    DialogLoading.dialogDismiss();
                    Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Second step: fetches the service's template list, sending the session id as well as the auth
     * id.
     */
    public void getServiceTemplates() {
        Map<String, String> params = new HashMap<>();
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("ASPSESSID", AppConfig.getSessionId());
        params.put("id", G.getServiceId());

        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);
        Call<ArrayList<MobileTemplate>> call = apiService.serviceTemplates(params);

        call.enqueue(new Callback<ArrayList<MobileTemplate>>() {
            @Override
            public void onResponse(Call<ArrayList<MobileTemplate>> call, Response<ArrayList<MobileTemplate>> response) {
                try {
                    if (response.isSuccessful()) {
                        // G.serviceTemplates is replaced only when the server returns at least one
                        // template. For example, 4 items replace the old list and refill the grid,
                        // while an empty list leaves both the list and the grid unchanged.
                        if (response.body().size() > 0 ) {
                            G.serviceTemplates.clear();
                            G.serviceTemplates.addAll(response.body());
                            populateTemplates(viewMode);
                        }
                        // Related services are requested after any successful response, including
                        // an empty one.
                        action = "getRelatedServices";
                        new LoadTemplatesTask().execute();

                    } else {
                        // Unsuccessful codes other than 401 end the chain without any message.
                        if (response.code() == 401) {
                            Toast.makeText(G.context, G.context.getString(R.string.upload_with_error_token), Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(G.currentActivity, ActivityMain.class);
                            intent.putExtra("FRAGMENT", "FRAGMENT_WALK_THROUGH");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            G.currentActivity.startActivity(intent);
                            G.currentActivity.finish();
                        }

                    }
                } catch (Exception e) {
                    Log.i("Log Tag", "============== getServiceTemplates - Exception : " + e.getMessage());
                    Toast.makeText(G.context, G.context.getString(R.string.message_exception) + " \n " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<MobileTemplate>> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                DialogLoading.dialogDismiss();
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Third and last step: loads the services related to the current one, sending the id as
     * serviceId rather than id, and attaches them to G.singlePageProductsTemplate.
     */
    public void getRelatedServices() {
        Map<String, String> params = new HashMap<>();
        params.put("AUTHID", AppConfig.getAuthId());
        params.put("ASPSESSID", AppConfig.getSessionId());
        params.put("serviceId", G.getServiceId());
        ApiNewWebService apiService = ApiClient.createService(ApiNewWebService.class);
        Call<RelatedServicesResponse> call = apiService.getRelatedServices(params);

        call.enqueue(new Callback<RelatedServicesResponse>() {
            @Override
            public void onResponse(Call<RelatedServicesResponse> call, Response<RelatedServicesResponse> response) {
                try {

                    if (response.isSuccessful()) {
                        RelatedServicesResponse relatedServicesResponse = response.body();
                        if (relatedServicesResponse.getStatus() == 1) {
                            ArrayList<RelatedServices> relatedServices = relatedServicesResponse.getValue();
                            G.singlePageProductsTemplate.setRelatedServices(relatedServices);
                            // The shared template gets both the related services and
                            // setCropped(true) before the grid is rebuilt.
                            G.singlePageProductsTemplate.setCropped(true);
                            // The action bar title becomes the screen title followed by the title
                            // of the first related service.
                            CustomActionBar.txtTitle.setText(getResources().getString(R.string.actionbar_single_page_product_templates_title) + " " + relatedServices.get(0).getTitle());
                            populateTemplates(viewMode);

                        } else {
                            Toast.makeText(G.context, relatedServicesResponse.getMessage(), Toast.LENGTH_SHORT).show();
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
                } catch (Exception e) {
                    Log.i("Log Tag", "============== getRelatedServices - Exception : " + e.getMessage());
                    Toast.makeText(G.context, G.context.getString(R.string.message_exception) + " \n " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RelatedServicesResponse> call, Throwable t) {
                Log.i("Log Tag", "failure : " + t.getLocalizedMessage());
                Toast.makeText(G.context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Rebuilds the grid for one mode. It highlights the matching tab, copies the templates whose
     * getType() equals the mode into filteredTemplates, and installs a new adapter on a two-column
     * grid. For example, with templates of types vertical, horizontal and horizontal in mode
     * "horizontal", the grid shows the last two. Any other mode string leaves the tab styling
     * unchanged and the grid empty.
     */
    private void populateTemplates(String viewMode) {

        startLoadingAnimation();

        switch (viewMode) {
            case "vertical" :
                verticalButton.setBackground(getResources().getDrawable(R.drawable.back_tab_selected));
                horizontalButton.setBackground(getResources().getDrawable(R.drawable.back_tab_normal));
                verticalButton.setTextColor(getResources().getColor(R.color.colorTextBlue));
                horizontalButton.setTextColor(getResources().getColor(R.color.colorTextGray));
                break;
            case "horizontal" :
                verticalButton.setBackground(getResources().getDrawable(R.drawable.back_tab_normal));
                horizontalButton.setBackground(getResources().getDrawable(R.drawable.back_tab_selected));
                verticalButton.setTextColor(getResources().getColor(R.color.colorTextGray));
                horizontalButton.setTextColor(getResources().getColor(R.color.colorTextBlue));
                break;
        }

        filteredTemplates.clear();
        for (MobileTemplate template : G.serviceTemplates) {
            switch (viewMode) {
                case "vertical" :
                    if (template.getType().equals("vertical")) {
                        filteredTemplates.add(template);
                    }
                    break;
                case "horizontal" :
                    if (template.getType().equals("horizontal")) {
                        filteredTemplates.add(template);
                    }
                    break;
            }

        }

        templateAdapter = new AdapterProductTemplate<MobileTemplate>(G.context, filteredTemplates, R.layout.adapter_single_page_product_template, new AdapterProductTemplate.OnItemClickListener() {
            @Override public void onItemClick(MobileTemplate selectedTemplate) {
                // Clears the selected flag on every loaded template, not only the visible ones,
                // before opening the details screen.
                for (MobileTemplate template : G.serviceTemplates) template.setSelected(false);
                templateAdapter.notifyDataSetChanged();
                Intent edit = new Intent(G.currentActivity, ActivitySinglePageProductDetails.class);
                edit.putExtra("PRODUCT_ID", G.productId);
                // TEMPLATE_ID is put as an Integer object built from getTemplateId().
                edit.putExtra("TEMPLATE_ID", Integer.valueOf(selectedTemplate.getTemplateId()));
                // The details screen receives the first page of the stored product template as
                // PAGE, so getProductTemplate must already have stored a template with at least
                // one page.
                edit.putExtra("PAGE", (Serializable) G.singlePageProductsTemplate.getMobileProductPages().get(0));

                // The screen is opened with a plain startActivity call on G.currentActivity, so no
                // request code is attached to this launch.
                G.currentActivity.startActivity(edit);
            }
        });

        recyclerView.setHasFixedSize(true);
        // Always two columns scrolling vertically, whichever tab is selected.
        GridLayoutManager layoutManager = new GridLayoutManager(G.context, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        templateAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(templateAdapter);

        stopLoadingAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CustomActionBar.notifyActionBar();
        if (resultCode == RESULT_OK) {
            // Request code 6767 with RESULT_OK raises the flag and shows the removal-success
            // toast. The adapter is then detached and reattached, which makes every visible item
            // rebind.
            if (requestCode == 6767) {
                isProductChanged = true;
                Toast.makeText(G.context, R.string.activity_single_page_product_templates_success_remove, Toast.LENGTH_SHORT).show();
                recyclerView.setAdapter(null);
                recyclerView.setAdapter(templateAdapter);
                templateAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        }
    }
}
