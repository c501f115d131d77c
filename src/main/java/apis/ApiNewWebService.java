/*
 * Declares the app's HTTP API as a Retrofit interface, and ApiClient.createService turns it into a
 * working object. GET methods use fixed paths under the base URL and take all their inputs as a
 * query map. POST, PUT and DELETE methods take their target through @Url, so the caller must build
 * the path and any query string. Each method returns an unexecuted Call that the caller runs with
 * execute or enqueue; Gson turns request bodies into JSON and response bodies into the declared
 * types.
 */
package apis;

import java.util.ArrayList;
import java.util.Map;

import models.AppVersion;
import models.ChangePasswordResponse;
import models.Contact;
import models.ContactRemoveResponse;
import models.ContactResponse;
import models.Discount;
import models.EmailVerificationResponse;
import models.Folder;
import models.FolderDeleteResponse;
import models.FolderResponse;
import models.ForgotPasswordResponse;
import models.InstagramResponse;
import models.InviteeResponse;
import models.InvoiceResponse;
import models.MobileBanner;
import models.MobileProduct;
import models.MobileProductDeleteResponse;
import models.MobileProductRenameResponse;
import models.MobileTemplate;
import models.OfferResponse;
import models.OldProduct;
import models.OldProductResponse;
import models.Order;
import models.OrderRow;
import models.PaymentResponse;
import models.Photo;
import models.PhotoDeleteResponse;
import models.ProductTemplate;
import models.ProductTemplateResponse;
import models.Profile;
import models.ProfileResponse;
import models.RelatedServicesResponse;
import models.ShoppingCartAddRowResponse;
import models.ShoppingCartDeleteResponse;
import models.ShoppingCartFinalize;
import models.ShoppingCartResponse;
import models.SigninResponse;
import models.SignupResponse;
import models.TimelineAlbumIdResponse;
import models.TokenResponse;
import models.UploadResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiNewWebService {

    // GET
    @GET("user/profile")
    Call<Profile> getProfile(@QueryMap Map<String, String> parameters);

    /**
     * Every parameter in these maps is appended to the URL as key=value, and a null value in a map
     * makes Retrofit reject the call.
     */
    @GET("user/profile/checkEmailVerification")
    Call<EmailVerificationResponse> checkEmailVerification(@QueryMap Map<String, String> parameters);

    @GET("user/contacts")
    Call<ArrayList<Contact>> getAllContacts(@QueryMap Map<String, String> parameters);

    /**
     * Because this is a GET, the values passed in the map travel in the request URL rather than in
     * a body.
     */
    @GET("user/changePassword")
    Call<ChangePasswordResponse> changePassword(@QueryMap Map<String, String> parameters);

    @GET("user/forgotPassword")
    Call<ForgotPasswordResponse> forgotPassword(@QueryMap Map<String, String> parameters);

    @GET("user/GetUserDiscounts")
    Call<OfferResponse> getUserDiscounts(@QueryMap Map<String, String> parameters);

    @GET("user/GetAffiliateFreePrints")
    Call<InviteeResponse> getAffiliateFreePrints(@QueryMap Map<String, String> parameters);

    @GET("service/CheckToken")
    Call<TokenResponse> checkToken(@QueryMap Map<String, String> parameters);

    /**
     * The path is sent exactly as written, capital S included.
     */
    @GET("Service/RelatedServices")
    Call<RelatedServicesResponse> getRelatedServices(@QueryMap Map<String, String> parameters);

    @GET("service/CheckVersion")
    Call<AppVersion> checkVersion(@QueryMap Map<String, String> parameters);

    @GET("ProductTemplate")
    Call<ProductTemplate> getProductTemplate(@QueryMap Map<String, String> parameters);

    /**
     * Uses a different path from getProductTemplate and parses into ProductTemplateResponse rather
     * than ProductTemplate.
     */
    @GET("ProductTemplateNew")
    Call<ProductTemplateResponse> getProductTemplateNew(@QueryMap Map<String, String> parameters);

    @GET("ServiceTemplate")
    Call<ArrayList<MobileTemplate>> serviceTemplates(@QueryMap Map<String, String> parameters);

    @GET("MobileProductPhotos")
    Call<ArrayList<Photo>> getMobileProductPhotos(@QueryMap Map<String, String> parameters);

    /**
     * Shares the "Product" path with getProduct below; this one expects a JSON array, so parsing
     * fails if the server returns a single object for the given parameters.
     */
    @GET("Product")
    Call<ArrayList<MobileProduct>> getMobileProducts(@QueryMap Map<String, String> parameters);

    /**
     * Expects a single JSON object from the same path, so the caller's parameters must select one
     * product.
     */
    @GET("Product")
    Call<MobileProduct> getProduct(@QueryMap Map<String, String> parameters);

    @GET("MobileBanners")
    Call<ArrayList<MobileBanner>> getMobileBanners(@QueryMap Map<String, String> parameters);

    @GET("albums/GetAllAlbum")
    Call<ArrayList<Folder>> getAllAlbum(@QueryMap Map<String, String> parameters);

    @GET("albums/GetTimelineAlbumId")
    Call<TimelineAlbumIdResponse> getTimelineAlbumId(@QueryMap Map<String, String> parameters);

    @GET("albums/GetAlbumDetails")
    Call<Folder> getAlbumDetails(@QueryMap Map<String, String> parameters);

    /**
     * Returns the same Folder shape as getAllAlbum, from a separate path.
     */
    @GET("albums/GetAllAlbumsWithoutTimeline")
    Call<ArrayList<Folder>> getAllAlbumsWithoutTimeline(@QueryMap Map<String, String> parameters);

    @GET("shoppingcart")
    Call<ShoppingCartResponse> getShoppingCart(@QueryMap Map<String, String> parameters);

    @GET("Discount/CheckDiscountCoupon")
    Call<Discount> checkDiscountCoupon(@QueryMap Map<String, String> parameters);

    @GET("invoice/getUserInvoices")
    Call<InvoiceResponse> getUserInvoices(@QueryMap Map<String, String> parameters);

    /**
     * Creates an album through a GET, with the album's details supplied in the query map.
     */
    @GET("albums/CreateAlbum")
    Call<FolderResponse> createAlbum(@QueryMap Map<String, String> queryParams);

    //POST
    @POST
    Call<SigninResponse> signIn(@Url String url, @Body Map<String, String> params);

    /**
     * The map is sent as a flat JSON object of string values, and the URL may be relative to the
     * base URL or absolute.
     */
    @POST
    Call<SignupResponse> signUp(@Url String url, @Body Map<String, String> params);

    /**
     * No body is sent, so the change must be encoded entirely in the URL.
     */
    @POST
    Call<ShoppingCartResponse> editQtty(@Url String url);

    /**
     * The rows go as a JSON array, and the reply is a ShoppingCartAddRowResponse rather than the
     * full cart.
     */
    @POST
    Call<ShoppingCartAddRowResponse> addRow(@Url String url, @Body ArrayList<OrderRow> orderRows);

    @POST
    Call<ShoppingCartResponse> postFinalize(@Url String url, @Body ShoppingCartFinalize shoppingCartFinalize);

    @POST
    Call<PaymentResponse> postOrder(@Url String url, @Body Order order);

    /**
     * The reply is parsed as a bare JSON array of integers.
     */
    @POST
    Call<ArrayList<Integer>> postProduct(@Url String url, @Body ArrayList<MobileProduct> products);

    /**
     * Each partMap entry becomes a form part named by its key, while file is one part whose name
     * and filename the caller sets when building it.
     */
    @POST
    @Multipart
    Call<UploadResponse> uploadPhoto(@Url String url, @PartMap() Map<String, RequestBody> partMap, @Part MultipartBody.Part file);

    /**
     * Sends the photo URLs as a JSON array of strings.
     */
    @POST
    Call<InstagramResponse> uploadInstagramPhotos(@Url String url, @Body ArrayList<String> urls);

    /**
     * Sends the photo ids as a JSON array of integers.
     */
    @POST
    Call<PhotoDeleteResponse> deletePhotos(@Url String url, @Body ArrayList<Integer> photoIds);

    @POST
    Call<OldProductResponse> oldProduct(@Url String url, @Body ArrayList<OldProduct> oldProducts);

    /**
     * Sends the ids of the photos to move, with the target album given in the URL.
     */
    @POST
    Call<ArrayList<Integer>> movePhotosToAlbum(@Url String url, @Body ArrayList<Integer> photoIds);

    @POST
    Call<ContactResponse> postContact(@Url String url, @Body Contact contact);

    //PUT
    @PUT
    Call<ProfileResponse> putProfile(@Url String url, @Body Profile profile);

    /**
     * Sends the whole Contact as JSON; the URL chooses which contact is updated.
     */
    @PUT
    Call<ContactResponse> putContact(@Url String url, @Body Contact contact);

    /**
     * Uses the same list-in, integer-list-out shape as postProduct, but with PUT.
     */
    @PUT
    Call<ArrayList<Integer>> putProduct(@Url String url, @Body ArrayList<MobileProduct> products);

    /**
     * Sends no body, so the new name must be carried in the URL.
     */
    @PUT
    Call<MobileProductRenameResponse> putRename(@Url String url);

    //DELETE
    @DELETE
    Call<ContactRemoveResponse> deleteContact(@Url String url);

    /**
     * Empties the cart chosen by the URL; deleteShoppingCartRow below removes a single row and
     * replies with the updated cart.
     */
    @DELETE
    Call<ShoppingCartDeleteResponse> deleteShoppingCart(@Url String url);

    @DELETE
    Call<ShoppingCartResponse> deleteShoppingCartRow(@Url String url);

    @DELETE
    Call<FolderDeleteResponse> deleteAlbum(@Url String url);

    /**
     * Like the other DELETE calls here, it sends no body and uses the URL alone to pick what is
     * deleted.
     */
    @DELETE
    Call<MobileProductDeleteResponse> deleteProduct(@Url String url);
}
