/*
 * Builds the addresses of remote JSON service endpoints. Most constants append an endpoint name to
 * SERVICE_PATH. The ones carrying AUTHID and ASPSESSID read AppConfig once, when the class is
 * initialised, and keep those values from then on. The methods build the same kinds of address
 * from arguments at each call, so they follow any change in session values; two of them use a full
 * literal instead of SERVICE_PATH.
 */
package utils;

import application.AppConfig;

public class HandlerUrl {

    /**
     * Shared prefix for most endpoints; it ends in a slash, so endpoint names are appended
     * directly.
     */
    public static final String SERVICE_PATH = "https://app.example/json/general/service.asmx/";
    /**
     * A setting: the start and the tests point it at the server on this machine.
     */
    public static String BASE_URL = "https://app.example";
    /**
     * Format pattern for String.format with two %d integer arguments, U first and C second; it is
     * built from neither SERVICE_PATH nor BASE_URL.
     */
    public static final String PAYMENT = "https://app.example/Json/Payment.aspx?U=%d&C=%d";
    /**
     * Plain endpoint addresses with no query string; unlike the ones carrying a session query,
     * they do not depend on AppConfig.
     */
    public static final String GET_PHOTO_DETAILS = SERVICE_PATH + "GetPhotoDetail";
    public static final String GET_FRIEND_LIST = SERVICE_PATH + "GetFriends";
    public static final String GET_FRIEND_REQUEST_LIST = SERVICE_PATH + "GetFriendShipRequests";
    public static final String FORGOT_PASSWORD = SERVICE_PATH + "ForgotPassword";
    public static final String GET_QUOTE = SERVICE_PATH + "GetQuote";
    public static final String UPDATE_USER_INFO = SERVICE_PATH + "UpdateUserProfile";
    public static final String ADD_FRIENDS = SERVICE_PATH + "AddAsFriend";
    public static final String USER_INVOICE = SERVICE_PATH + "GetUserInvoices";
    public static final String USER_INVOICE_DETAILS = SERVICE_PATH + "GetUserInvoice";
    public static final String GET_SHARED_FOLDERS = SERVICE_PATH + "GetSharedFolders";
    public static final String FIND_FRIENDS = SERVICE_PATH + "FindFriends";
    /**
     * Same endpoint as GET_ALL_FOLDERS, but without the AUTHID and ASPSESSID query.
     */
    public static final String GET_ALL_FOLDER = SERVICE_PATH + "GetAllFolders";
    public static final String DEL_FOLDER_PHOTOS = SERVICE_PATH + "DeleteFolder";
    /**
     * AppConfig is read only once, while this class initialises, so the value fixed here stays
     * even if the session later changes. A null from either getter would appear as the text null.
     * getUserInfoUrl gives current values.
     */
    public static final String GET_USER_INFO = SERVICE_PATH + "GetUserInfo?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String SIGN_IN_URL = SERVICE_PATH + "MobileSignIn";
    public static final String SIGN_UP_URL = SERVICE_PATH + "MobileSignup";
    public static final String ACCEPT_DENY_REQUEST = SERVICE_PATH + "AcceptOrDenyFriendshipRequests";
    public static final String SUBSCRIBE_TO_FOLDER = SERVICE_PATH + "SubscribeToFolder";
    public static final String SUBSCRIBE_USERS_TO_FOLDER = SERVICE_PATH + "SubscribeUsersToFolder";
    public static final String DEL_PHOTO_COMMENT = SERVICE_PATH + "RemoveComment";
    public static final String SET_PHOTO_COMMENT = SERVICE_PATH + "AddComment";
    public static final String UNSUBSCRIBE_FROM_FOLDER = SERVICE_PATH + "UnsubscribeFromFolder";
    public static final String GET_ALL_FOLDERS = SERVICE_PATH + "GetAllFolders" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String GET_ALL_FOLDERS_WITHOUT_TIMELINE = SERVICE_PATH + "GetAllFoldersWithoutTimeline" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String GET_FOLDER_DETAILS = SERVICE_PATH + "GetFolderDetails" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    /**
     * BASE_URL is not final, but this is computed once at class initialisation from the value
     * declared above, so reassigning BASE_URL later does not change it.
     */
    public static final String NEW_API_URL = BASE_URL + "/api/";
    public static final String CREATE_FOLDER = SERVICE_PATH + "CreateFolder" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String GET_TIMELINE_ALBUM_ID = SERVICE_PATH + "GetTimelineAlbumId" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String SAVE_PHOTO = SERVICE_PATH + "SavePhoto" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String MOVE_PHOTOS_TO_FOLDER = SERVICE_PATH + "MovePhotosToFolder" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String DELETE_PHOTOS = SERVICE_PATH + "DeletePhotos" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String SAVE_PRODUCT = SERVICE_PATH + "SaveProduct" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String SAVE_ORDER = SERVICE_PATH + "SaveOrder" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String UPLOAD_INSTAGRAM_PHOTOS = SERVICE_PATH + "UploadInstagramPhotos" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String REMOVE_ADDRESS = SERVICE_PATH + "RemoveAddress" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String ADD_CONTACT = SERVICE_PATH + "AddContact" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String SAVE_CONTACT = SERVICE_PATH + "SaveContact" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String UPDATE_PROFILE = SERVICE_PATH + "UpdateProfile" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String GET_CONTACT_ADDRESS = SERVICE_PATH + "GetContacts" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String CHANGE_PASSWORD = SERVICE_PATH + "ChangePassword" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String GET_OFFERS = SERVICE_PATH + "GetUserDiscounts" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String GET_AFFILIATE_FREE_PRINTS = SERVICE_PATH + "GetAffiliateFreePrints" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    public static final String GET_BANNER_URLS = SERVICE_PATH + "GetBannerUrls" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();
    /**
     * Also fixed at class initialisation from BASE_URL and the AppConfig values; getUploadUrl
     * builds the same path from BASE_URL as it is at call time.
     */
    public static final String UPLOAD_PHOTO_URL = BASE_URL + "/json/general/upload.ashx" + "?" + "AUTHID=" + AppConfig.getAuthId() + "&ASPSESSID=" + AppConfig.getSessionId();

    /**
     * Uses a full literal equal to SERVICE_PATH plus the name, so it will not follow a change to
     * SERVICE_PATH. auth and ses are inserted as given, without URL-encoding.
     */
    public static String CheckVersion(String auth, String ses) {
        return "https://app.example/json/general/service.asmx/checkVersion?AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    /**
     * Same literal form as CheckVersion; USER_INVOICE is the same path without a query string.
     */
    public static String GetUserInvoices(String auth, String ses) {
        return "https://app.example/json/general/service.asmx/GetUserInvoices?AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    /**
     * Each method from here on joins SERVICE_PATH, the endpoint name, then AUTHID and ASPSESSID
     * from its arguments, unencoded, on every call.
     */
    public static String checkToken(String auth, String ses) {
        return SERVICE_PATH + "checkToken" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    /**
     * Gives the same address as REMOVE_ADDRESS when passed the values AppConfig held at class
     * initialisation; passing current values avoids the fixed ones.
     */
    public static String getRemoveAddressUrl(String auth, String ses) {
        return SERVICE_PATH + "RemoveAddress" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getAddContactUrl(String auth, String ses) {
        return SERVICE_PATH + "AddContact" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getSaveContactUrl(String auth, String ses) {
        return SERVICE_PATH + "SaveContact" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getGetContactsUrl(String auth, String ses) {
        return SERVICE_PATH + "GetContacts" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getCreateFolderUrl(String auth, String ses) {
        return SERVICE_PATH + "CreateFolder" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    /**
     * Mirrors GET_ALL_FOLDERS, using the caller's session values.
     */
    public static String getAllFoldersUrl(String auth, String ses) {
        return SERVICE_PATH + "GetAllFolders" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getAllFoldersWithoutTimelineUrl(String auth, String ses) {
        return SERVICE_PATH + "GetAllFoldersWithoutTimeline" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getTimelineAlbumIdUrl(String auth, String ses) {
        return SERVICE_PATH + "GetTimelineAlbumId" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getFolderDetailsUrl(String auth, String ses) {
        return SERVICE_PATH + "GetFolderDetails" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getChangePasswordUrl(String auth, String ses) {
        return SERVICE_PATH + "ChangePassword" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getUpdateProfileUrl(String auth, String ses) {
        return SERVICE_PATH + "UpdateProfile" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    /**
     * Same path as SAVE_PHOTO, but uses the session values of the call instead of those fixed at
     * class initialisation.
     */
    public static String getSavePhotoUrl(String auth, String ses) {
        return SERVICE_PATH + "SavePhoto" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getDeletePhotosUrl(String auth, String ses) {
        return SERVICE_PATH + "DeletePhotos" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getMovePhotosToFolderUrl(String auth, String ses) {
        return SERVICE_PATH + "MovePhotosToFolder" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    /**
     * Counterpart of GET_USER_INFO that uses the session values of the call.
     */
    public static String getUserInfoUrl(String auth, String ses) {
        return SERVICE_PATH + "GetUserInfo" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    /**
     * Unlike SIGN_IN_URL, this adds the AUTHID and ASPSESSID query.
     */
    public static String mobileSignInUrl(String auth, String ses) {
        return SERVICE_PATH + "MobileSignIn" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }


    /**
     * Returns an address, not data; the path is the same as GET_AFFILIATE_FREE_PRINTS.
     */
    public static String getAffiliateFreePrints(String auth, String ses) {
        return SERVICE_PATH + "GetAffiliateFreePrints" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getUploadInstagramPhotosUrl(String auth, String ses) {
        return SERVICE_PATH + "UploadInstagramPhotos" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    /**
     * Same path as SAVE_ORDER, with the caller's session values.
     */
    public static String getSaveOrderUrl(String auth, String ses) {
        return SERVICE_PATH + "SaveOrder" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    /**
     * Reads BASE_URL at call time, so it follows reassignment of that setting, unlike
     * UPLOAD_PHOTO_URL and the addresses built on SERVICE_PATH.
     */
    public static String getUploadUrl(String auth, String ses) {
        return BASE_URL + "/json/general/upload.ashx" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getSaveProductUrl(String auth, String ses) {
        return SERVICE_PATH + "SaveProduct" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    /**
     * Has no constant counterpart; SaveProductNew is reachable only through this method.
     */
    public static String getSaveProductNewUrl(String auth, String ses) {
        return SERVICE_PATH + "SaveProductNew" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    public static String getBannerUrls(String auth, String ses) {
        return SERVICE_PATH + "GetBannerUrls" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    /**
     * Has no constant counterpart for this endpoint.
     */
    public static String removeShopingCart(String auth, String ses) {
        return SERVICE_PATH + "RemoveShopingCart" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }

    /**
     * The method name differs from the endpoint: it targets GetUserDiscounts, the same path as
     * GET_OFFERS.
     */
    public static String getOffers(String auth, String ses) {
        return SERVICE_PATH + "GetUserDiscounts" + "?" + "AUTHID=" + auth + "&ASPSESSID=" + ses;
    }
}
