/*
 * Stand-in for the shop's server (stubs/server): the answers of the app's API (apis/ApiNewWebService
 * under /api/, and the photo upload). Every answer is computed from the request and what the
 * Store holds, in the JSON shape of the app's models (src/main/java/models). A request that needs
 * a session and carries no valid AUTHID gets HTTP 401.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import server.ShopServer.Req;
import server.ShopServer.Res;

class Api {

    /** Invoice states, as AdapterOrderTracking colours them (6 red, 15 blue). */
    static final int INVOICE_UNPAID = 6;
    static final int INVOICE_PAID = 15;
    /** The upload answers a bad token with 400: the app's upload callbacks look for "400". */
    static final int UPLOAD_BAD_TOKEN = 400;
    private static final int THUMB_SIZE = 320;
    private static final int MAX_IMAGE_BYTES = 30 * 1024 * 1024;

    interface Handler {
        Res run(Req req);
    }

    private final Store store;
    private final Catalog catalog;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new LinkedHashSet<>();

    Api(ShopServer server) {
        this.store = server.store;
        this.catalog = server.catalog;

        open("POST user/signin", this::signIn);
        open("POST user/signup", this::signUp);
        open("GET user/forgotpassword", this::forgotPassword);
        open("GET user/verifyemail", this::verifyEmail);
        open("GET service/checktoken", this::checkToken);
        open("GET service/checkversion", this::checkVersion);

        routes.put("GET user/profile", this::getProfile);
        routes.put("PUT user/profile", this::putProfile);
        routes.put("GET user/profile/checkemailverification", this::checkEmailVerification);
        routes.put("GET user/changepassword", this::changePassword);
        routes.put("GET user/contacts", this::getContacts);
        routes.put("POST user/contacts", this::postContact);
        routes.put("PUT user/contacts/edit", this::putContact);
        routes.put("DELETE user/contacts/remove", this::deleteContact);
        routes.put("GET user/getuserdiscounts", this::userDiscounts);
        routes.put("GET user/getaffiliatefreeprints", this::affiliateFreePrints);

        routes.put("GET service/relatedservices", this::relatedServices);
        routes.put("POST service/uploadinstagramphotos", this::uploadInstagramPhotos);
        routes.put("GET producttemplate", this::productTemplate);
        routes.put("GET producttemplatenew", this::productTemplateNew);
        routes.put("GET servicetemplate", this::serviceTemplates);
        routes.put("GET mobilebanners", this::mobileBanners);

        routes.put("GET product", this::getProducts);
        routes.put("POST product", this::postProducts);
        routes.put("PUT product", this::putProducts);
        routes.put("DELETE product", this::deleteProduct);
        routes.put("PUT product/rename", this::renameProduct);
        routes.put("GET mobileproductphotos", this::productPhotos);
        routes.put("POST oldproduct", this::oldProduct);

        routes.put("GET albums/gettimelinealbumid", this::timelineAlbumId);
        routes.put("GET albums/createalbum", this::createAlbum);
        routes.put("GET albums/getallalbum", req -> albums(req, true));
        routes.put("GET albums/getallalbumswithouttimeline", req -> albums(req, false));
        routes.put("GET albums/getalbumdetails", this::albumDetails);
        routes.put("DELETE albums/deletealbum", this::deleteAlbum);
        routes.put("POST albums/deletephotos", this::deletePhotos);
        routes.put("POST albums/movephotostoalbum", this::movePhotos);

        routes.put("GET shoppingcart", this::getCart);
        routes.put("POST shoppingcart/addrow", this::addRows);
        routes.put("POST shoppingcart/editqtty/*", this::editQuantity);
        routes.put("DELETE shoppingcart/row/*", this::deleteRow);
        routes.put("DELETE orders/shoppingcart", this::deleteCart);
        routes.put("POST shoppingcart/finalize", this::finalizeCart);
        routes.put("GET discount/checkdiscountcoupon", this::checkCoupon);
        routes.put("GET invoice/getuserinvoices", this::invoices);
    }

    private void open(String key, Handler handler) {
        routes.put(key, handler);
        open.add(key);
    }

    Res handle(Req req) {
        String key = req.method + " " + req.path;
        if (req.path.startsWith("shoppingcart/editqtty/")) {
            key = req.method + " shoppingcart/editqtty/*";
        } else if (req.path.startsWith("shoppingcart/row/")) {
            key = req.method + " shoppingcart/row/*";
        }
        Handler handler = routes.get(key);
        if (handler == null) {
            return ShopServer.notFound();
        }
        if (key.equals("POST service/uploadinstagramphotos")) {
            // it fetches other hosts (maybe this one), so it takes the lock itself
            return handler.run(req);
        }
        synchronized (store) {
            if (!open.contains(key) && !authenticate(req)) {
                return unauthorized();
            }
            return handler.run(req);
        }
    }

    private boolean authenticate(Req req) {
        String authId = req.param("AUTHID");
        Store.Session session = authId == null ? null : store.sessions.get(authId);
        if (session == null) {
            return false;
        }
        String sessionId = req.param("ASPSESSID");
        if (sessionId != null && !sessionId.isEmpty() && !sessionId.equals(session.sessionId)) {
            return false;
        }
        req.session = session;
        req.user = store.users.get(session.userId);
        return true;
    }

    private static Res unauthorized() {
        return Res.json(401, envelope(0, "Authorization has been denied for this request.", null));
    }

    /** The status/message/value envelope most answers use. */
    static JsonObject envelope(int status, String message, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (value instanceof JsonElement) {
            o.add("value", (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty("value", (Number) value);
        } else if (value != null) {
            o.addProperty("value", value.toString());
        }
        return o;
    }

    private static Res ok(int status, String message, Object value) {
        return Res.json(envelope(status, message, value));
    }

    private static JsonObject success(boolean success) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        return o;
    }

    private static JsonObject object(Req req) {
        JsonElement e = req.json();
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(Req req) {
        JsonElement e = req.json();
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static int num(JsonObject o, String key, int fallback) {
        try {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? fallback : Integer.parseInt(e.getAsString().trim());
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    private static String today() {
        return Store.persianDate(LocalDate.now());
    }

    private static void mail(Store.User to, String subject, String text) {
        // There is no mail service here: the mail goes to the server's log.
        System.out.println("[shop server] mail to " + to.email + ": " + subject + "\n    " + text);
    }

    // ---------------------------------------------------------------- users

    private JsonObject sessionValue(Store.Session s) {
        JsonObject v = new JsonObject();
        v.addProperty("SessionId", s.sessionId);
        v.addProperty("AuthId", s.authId);
        JsonObject user = new JsonObject();
        user.addProperty("Id", s.userId);
        v.add("User", user);
        return v;
    }

    private Res signIn(Req req) {
        JsonObject b = object(req);
        Store.User user = store.userByEmail(str(b, "userName"));
        if (user == null || !user.password.equals(b.has("password") ? b.get("password").getAsString() : "")) {
            return ok(0, "ایمیل یا رمز عبور اشتباه است.", null);
        }
        user.device = str(b, "device");
        return ok(1, "Welcome back, " + user.name + ".", sessionValue(store.newSession(user)));
    }

    private Res signUp(Req req) {
        JsonObject b = object(req);
        String email = str(b, "email");
        String password = b.has("password") ? b.get("password").getAsString() : "";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return ok(0, "یک ایمیل معتبر وارد کنید.", null);
        }
        if (password.length() < 2) {
            return ok(0, "رمز عبور خیلی کوتاه است.", null);
        }
        if (str(b, "name").isEmpty()) {
            return ok(0, "نام خود را وارد کنید.", null);
        }
        if (store.userByEmail(email) != null) {
            return ok(0, "این ایمیل قبلاً ثبت شده است.", null);
        }
        Store.User user = new Store.User();
        user.id = store.newUserId();
        user.email = email;
        user.password = password;
        user.name = str(b, "name");
        user.family = str(b, "family");
        user.gender = num(b, "gender", 0);
        user.birthYear = num(b, "bdate_year", 0);
        user.birthMonth = num(b, "bdate_month", 0);
        user.birthDay = num(b, "bdate_day", 0);
        user.device = str(b, "Device");
        int referrer = num(b, "SGRF", 0);
        user.referrerId = store.users.containsKey(referrer) ? referrer : 0;
        user.verifyToken = store.token();
        store.users.put(user.id, user);
        user.timelineAlbumId = store.newAlbum(user, "همه تصاویر", true).id;
        mail(user, "Confirm your email", "Open " + req.base + "/api/user/verifyEmail?token=" + user.verifyToken);
        return ok(1, "Your account has been created.", sessionValue(store.newSession(user)));
    }

    private Res forgotPassword(Req req) {
        String email = req.param("email");
        Store.User user = email == null ? null : store.userByEmail(email);
        if (user == null) {
            return ok(0, "حسابی با این ایمیل پیدا نشد.", null);
        }
        user.password = store.token().substring(0, 8);
        mail(user, "Your new password", "Your new password is " + user.password);
        return ok(1, "A new password has been sent to " + user.email + ".", null);
    }

    private Res verifyEmail(Req req) {
        String token = req.param("token");
        for (Store.User user : store.users.values()) {
            if (token != null && token.equals(user.verifyToken)) {
                user.emailVerified = true;
                return ok(1, "Your email " + user.email + " is confirmed.", null);
            }
        }
        return ok(0, "This confirmation link is not valid.", null);
    }

    private Res checkToken(Req req) {
        if (!authenticate(req)) {
            return ok(0, "نشست شما به پایان رسیده است. دوباره وارد شوید.", null);
        }
        return ok(1, "The session is valid.", String.valueOf(req.user.id));
    }

    private Res checkVersion(Req req) {
        JsonObject v = catalog.data.getAsJsonObject("version");
        // signed-in users of the beta testers' email domain are offered the next version first
        JsonObject beta = v.getAsJsonObject("beta");
        boolean tester = authenticate(req) && req.user.email.endsWith("@" + beta.get("domain").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("AndroiVersion", (tester ? beta : v).get("android").getAsString());
        o.addProperty("AndroidForceUpdate", v.get("force").getAsBoolean());
        o.addProperty("AndroidUpdateDescription", (tester ? beta : v).get("description").getAsString());
        o.addProperty("URL", req.base + v.get("url").getAsString());
        return Res.json(o);
    }

    private JsonObject profile(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", u.id);
        o.addProperty("Email", u.email);
        o.addProperty("Name", u.name);
        o.addProperty("Family", u.family);
        o.addProperty("Gender", u.gender);
        o.addProperty("Address", u.address);
        o.addProperty("State", u.state);
        o.addProperty("City", u.city);
        o.addProperty("Phone", u.phone);
        o.addProperty("Mobile", u.mobile);
        o.addProperty("Pocode", u.poCode);
        o.addProperty("Bdate_year", u.birthYear);
        o.addProperty("Bdate_month", u.birthMonth);
        o.addProperty("Bdate_day", u.birthDay);
        o.addProperty("NationalCode", u.nationalCode);
        return o;
    }

    private Res getProfile(Req req) {
        return Res.json(profile(req.user));
    }

    private Res putProfile(Req req) {
        JsonObject b = object(req);
        Store.User u = req.user;
        if (b.has("Name") && str(b, "Name").trim().isEmpty()) {
            return Res.json(success(false));
        }
        if (b.has("Name")) u.name = str(b, "Name");
        if (b.has("Family")) u.family = str(b, "Family");
        if (b.has("Gender")) u.gender = num(b, "Gender", u.gender);
        if (b.has("Address")) u.address = str(b, "Address");
        if (b.has("State")) u.state = str(b, "State");
        if (b.has("City")) u.city = str(b, "City");
        if (b.has("Phone")) u.phone = str(b, "Phone");
        if (b.has("Mobile")) u.mobile = str(b, "Mobile");
        if (b.has("Pocode")) u.poCode = str(b, "Pocode");
        if (b.has("Bdate_year")) u.birthYear = num(b, "Bdate_year", u.birthYear);
        if (b.has("Bdate_month")) u.birthMonth = num(b, "Bdate_month", u.birthMonth);
        if (b.has("Bdate_day")) u.birthDay = num(b, "Bdate_day", u.birthDay);
        if (b.has("NationalCode")) u.nationalCode = str(b, "NationalCode");
        return Res.json(success(true));
    }

    private Res checkEmailVerification(Req req) {
        Store.User u = req.user;
        return ok(u.emailVerified ? 1 : 0, u.emailVerified ? "Your email is confirmed."
                : "Your email is not confirmed yet. Open the link we sent to " + u.email + ".", profile(u));
    }

    private Res changePassword(Req req) {
        String oldPassword = req.param("oldPassword");
        String newPassword = req.param("newPassword");
        if (oldPassword == null || !oldPassword.equals(req.user.password)) {
            return ok(0, "رمز عبور فعلی درست نیست.", null);
        }
        if (newPassword == null || newPassword.length() < 2) {
            return ok(0, "رمز عبور جدید خیلی کوتاه است.", null);
        }
        req.user.password = newPassword;
        return ok(1, "Your password has been changed.", null);
    }

    // ---------------------------------------------------------------- contacts

    private static final String[] CONTACT_FIELDS = {"Name", "Phone", "Mobile", "Email", "Line1", "Line2", "City", "State", "Country", "Pocode"};

    private JsonObject contactFrom(JsonObject body, int id, int ownerId) {
        JsonObject c = new JsonObject();
        for (String field : CONTACT_FIELDS) {
            c.addProperty(field, str(body, field));
        }
        c.addProperty("Id", id);
        c.addProperty("OwnerId", ownerId);
        c.addProperty("IdentityId", 0);
        return c;
    }

    private JsonObject ownContact(Req req, int id) {
        JsonObject c = store.contacts.get(id);
        return c != null && c.get("OwnerId").getAsInt() == req.user.id ? c : null;
    }

    private Res getContacts(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject c : store.contacts.values()) {
            if (c.get("OwnerId").getAsInt() == req.user.id) {
                list.add(c);
            }
        }
        return Res.json(list);
    }

    private Res postContact(Req req) {
        JsonObject b = object(req);
        if (str(b, "Name").isEmpty() || str(b, "Line1").isEmpty()) {
            return ok(0, "نام و نشانی را وارد کنید.", null);
        }
        JsonObject c = contactFrom(b, store.newContactId(), req.user.id);
        store.contacts.put(c.get("Id").getAsInt(), c);
        return ok(1, "The address has been saved.", c);
    }

    private Res putContact(Req req) {
        int id = req.intParam("id", 0);
        if (ownContact(req, id) == null) {
            return Res.json(404, envelope(0, "Address not found.", null));
        }
        JsonObject b = object(req);
        if (str(b, "Name").isEmpty() || str(b, "Line1").isEmpty()) {
            return Res.json(400, envelope(0, "Name and address are required.", null));
        }
        JsonObject c = contactFrom(b, id, req.user.id);
        store.contacts.put(id, c);
        return ok(1, "The address has been updated.", c);
    }

    private Res deleteContact(Req req) {
        int id = req.intParam("id", 0);
        if (ownContact(req, id) == null) {
            return ok(0, "Address not found.", null);
        }
        store.contacts.remove(id);
        return ok(1, "The address has been removed.", String.valueOf(id));
    }

    // ---------------------------------------------------------------- offers and invitations

    private Set<String> usedCoupons(Store.User user) {
        Set<String> used = new LinkedHashSet<>();
        for (Store.Cart c : store.carts.values()) {
            if (c.ownerId == user.id && c.status == 2 && !c.coupon.isEmpty()) {
                used.add(c.coupon.toUpperCase());
            }
        }
        return used;
    }

    private Res userDiscounts(Req req) {
        JsonArray list = new JsonArray();
        Set<String> used = usedCoupons(req.user);
        for (JsonObject c : catalog.coupons()) {
            String code = c.get("code").getAsString();
            if (!Catalog.expired(c) && !used.contains(code.toUpperCase())) {
                JsonObject o = new JsonObject();
                o.addProperty("LogoUrl", req.base + c.get("logo").getAsString());
                o.addProperty("Title", c.get("title").getAsString());
                o.addProperty("Type", "COUPON");
                o.addProperty("Code", code);
                o.addProperty("ExpirationDatePersian", Store.persianDate(LocalDate.parse(c.get("expires").getAsString())));
                list.add(o);
            }
        }
        return ok(1, list.size() + " offers", list);
    }

    private Res affiliateFreePrints(Req req) {
        int invited = 0;
        for (Store.User u : store.users.values()) {
            if (u.referrerId == req.user.id) {
                invited++;
            }
        }
        String url = req.base + "/invite/" + req.user.id;
        JsonObject v = new JsonObject();
        v.addProperty("AffiliateFreePrints", invited * catalog.data.get("freePrintsPerInvite").getAsInt());
        v.addProperty("InviteURL", url);
        v.addProperty("ShareMessage", "عکس‌هایت را با من چاپ کن. با کد دعوت من " + req.user.id + " ثبت‌نام کن: " + url);
        return ok(1, invited + " friends invited", v);
    }

    // ---------------------------------------------------------------- catalogue

    private Res relatedServices(Req req) {
        int id = req.intParam("serviceId", Integer.MIN_VALUE);
        if (catalog.service(id) == null) {
            return ok(0, "این خدمت وجود ندارد.", null);
        }
        return ok(1, "", catalog.relatedServices(id));
    }

    private Res serviceTemplates(Req req) {
        return Res.json(catalog.serviceTemplates(req.intParam("id", Integer.MIN_VALUE), req.base));
    }

    private boolean designable(int serviceId) {
        String kind = catalog.kind(serviceId);
        return kind != null && !kind.equals("print");
    }

    private Res productTemplate(Req req) {
        int id = req.intParam("id", Integer.MIN_VALUE);
        if (!designable(id)) {
            return Res.json(404, envelope(0, "Unknown service.", null));
        }
        return Res.json(catalog.productTemplate(id, req.base, today()));
    }

    private Res productTemplateNew(Req req) {
        int id = req.intParam("id", Integer.MIN_VALUE);
        if (!designable(id)) {
            return ok(0, "این خدمت وجود ندارد.", null);
        }
        return ok(1, "", catalog.productTemplate(id, req.base, today()));
    }

    private Res mobileBanners(Req req) {
        return Res.json(catalog.banners(req.param("Place"), req.base));
    }

    // ---------------------------------------------------------------- albums and photos

    private JsonObject photoJson(Store.Photo p, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", String.valueOf(p.id));
        o.addProperty("Name", p.name);
        o.addProperty("Comments", "");
        o.addProperty("CommentsCount", "0");
        o.addProperty("ThumbUrl", base + "/files/photos/" + p.id + "/thumb");
        o.addProperty("PrevUrl", base + "/files/photos/" + p.id + "/prev");
        o.addProperty("Width", String.valueOf(p.width));
        o.addProperty("Height", String.valueOf(p.height));
        return o;
    }

    private JsonObject folderJson(Store.Album a, String base, boolean withPhotos) {
        List<Store.Photo> photos = store.photosOf(a);
        JsonObject o = new JsonObject();
        o.addProperty("Id", a.id);
        o.addProperty("Name", a.name);
        o.addProperty("ImagesCount", photos.size());
        o.addProperty("membersCount", 1);
        o.addProperty("CoverUrl", photos.isEmpty() ? "" : base + "/files/photos/" + photos.get(photos.size() - 1).id + "/thumb");
        o.addProperty("PersianCreationDate", a.date);
        JsonArray list = new JsonArray();
        if (withPhotos) {
            for (Store.Photo p : photos) {
                list.add(photoJson(p, base));
            }
        }
        o.add("Photos", list);
        return o;
    }

    private Store.Album ownAlbum(Req req, int id) {
        Store.Album a = store.albums.get(id);
        return a != null && a.ownerId == req.user.id ? a : null;
    }

    private Store.Photo ownPhoto(Req req, int id) {
        Store.Photo p = store.photos.get(id);
        return p != null && p.ownerId == req.user.id ? p : null;
    }

    private Res timelineAlbumId(Req req) {
        return ok(1, "", req.user.timelineAlbumId);
    }

    private Res createAlbum(Req req) {
        String name = req.param("name") == null ? "" : req.param("name").trim();
        if (name.isEmpty()) {
            return Res.json(400, envelope(0, "The album needs a name.", null));
        }
        JsonObject o = folderJson(store.newAlbum(req.user, name, false), req.base, true);
        o.addProperty("Id", o.get("Id").getAsString());
        o.addProperty("ImagesCount", o.get("ImagesCount").getAsString());
        o.remove("membersCount");
        return Res.json(o);
    }

    private Res albums(Req req, boolean withTimeline) {
        JsonArray list = new JsonArray();
        for (Store.Album a : store.albums.values()) {
            if (a.ownerId == req.user.id && (withTimeline || !a.timeline)) {
                list.add(folderJson(a, req.base, false));
            }
        }
        return Res.json(list);
    }

    private Res albumDetails(Req req) {
        Store.Album a = ownAlbum(req, req.intParam("id", 0));
        return a == null ? Res.json(404, envelope(0, "Album not found.", null)) : Res.json(folderJson(a, req.base, true));
    }

    private Res deleteAlbum(Req req) {
        Store.Album a = ownAlbum(req, req.intParam("id", 0));
        if (a == null || a.timeline) {
            return Res.json(success(false));
        }
        for (Store.Photo p : store.photosOf(a)) {
            store.photos.remove(p.id);
        }
        store.albums.remove(a.id);
        return Res.json(success(true));
    }

    private Res deletePhotos(Req req) {
        int count = 0;
        for (JsonElement e : array(req)) {
            Store.Photo p = ownPhoto(req, e.getAsInt());
            if (p != null) {
                store.photos.remove(p.id);
                count++;
            }
        }
        return count == 0 ? ok(0, "هیچ عکسی حذف نشد.", null) : ok(1, count + " عکس حذف شد.", String.valueOf(count));
    }

    private Res movePhotos(Req req) {
        Store.Album target = ownAlbum(req, req.intParam("AlbumId", 0));
        if (target == null) {
            return Res.json(404, envelope(0, "Album not found.", null));
        }
        JsonArray moved = new JsonArray();
        for (JsonElement e : array(req)) {
            Store.Photo p = ownPhoto(req, e.getAsInt());
            if (p != null) {
                p.albumId = target.id;
                moved.add(p.id);
            }
        }
        return Res.json(moved);
    }

    /** Decodes an image and keeps it with a small JPEG copy; null when it is no image. */
    private Store.Photo newPhoto(Store.User owner, Store.Album album, String name, byte[] data) {
        String format;
        BufferedImage image;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            format = reader.getFormatName().toLowerCase();
            reader.setInput(in);
            image = reader.read(0);
            reader.dispose();
        } catch (IOException | RuntimeException e) {
            return null;
        }
        Store.Photo p = new Store.Photo();
        p.ownerId = owner.id;
        p.albumId = album.id;
        p.name = name == null || name.isEmpty() ? "photo." + format : name;
        p.contentType = "image/" + (format.equals("jpg") ? "jpeg" : format);
        p.data = data;
        p.width = image.getWidth();
        p.height = image.getHeight();
        double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(p.width, p.height));
        int w = Math.max(1, (int) Math.round(p.width * scale));
        int h = Math.max(1, (int) Math.round(p.height * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(thumb, "jpg", out);
        } catch (IOException e) {
            return null;
        }
        p.thumb = out.toByteArray();
        p.id = store.newPhotoId();
        store.photos.put(p.id, p);
        return p;
    }

    /** The multipart upload (part "image", field "folderid"); answers an UploadResponse. */
    Res upload(Req req) {
        synchronized (store) {
            if (!authenticate(req)) {
                return Res.json(UPLOAD_BAD_TOKEN, envelope(0, "Authorization has been denied for this request.", null));
            }
            Map<String, Multipart.Part> parts = Multipart.parse(req.contentType, req.body);
            Multipart.Part image = parts.get("image");
            if (image == null || image.data.length == 0) {
                return Res.json(422, envelope(0, "The upload has no \"image\" part.", null));
            }
            int folderId = 0;
            if (parts.containsKey("folderid")) {
                try {
                    folderId = Integer.parseInt(new String(parts.get("folderid").data, "UTF-8").trim());
                } catch (IOException | NumberFormatException e) {
                    folderId = 0;
                }
            }
            Store.Album album = folderId == 0 ? store.albums.get(req.user.timelineAlbumId) : ownAlbum(req, folderId);
            if (album == null) {
                return Res.json(404, envelope(0, "Album not found.", null));
            }
            Store.Photo p = newPhoto(req.user, album, image.fileName, image.data);
            if (p == null) {
                return Res.json(422, envelope(0, "The file is not an image this server can read.", null));
            }
            JsonObject o = photoJson(p, req.base);
            o.addProperty("Id", p.id);
            return Res.json(o);
        }
    }

    private Res uploadInstagramPhotos(Req req) {
        synchronized (store) {
            if (!authenticate(req)) {
                return unauthorized();
            }
        }
        JsonArray urls = array(req);
        if (urls.size() == 0) {
            return ok(0, "هیچ عکسی فرستاده نشد.", null);
        }
        List<byte[]> images = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JsonElement e : urls) {
            String url = e.getAsString();
            byte[] data = fetch(url);
            if (data == null) {
                return ok(0, "دریافت این عکس ممکن نشد: " + url, null);
            }
            images.add(data);
            String path = url.replaceAll("[?#].*$", "");
            names.add(path.substring(path.lastIndexOf('/') + 1));
        }
        synchronized (store) {
            Store.Album timeline = store.albums.get(req.user.timelineAlbumId);
            List<Store.Photo> saved = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                Store.Photo p = newPhoto(req.user, timeline, names.get(i), images.get(i));
                if (p == null) {
                    for (Store.Photo s : saved) {
                        store.photos.remove(s.id);
                    }
                    return ok(0, "این فایل عکس نیست: " + urls.get(i).getAsString(), null);
                }
                saved.add(p);
            }
            JsonArray list = new JsonArray();
            for (Store.Photo p : saved) {
                list.add(photoJson(p, req.base));
            }
            return ok(1, saved.size() + " photos imported.", list);
        }
    }

    private static byte[] fetch(String address) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setInstanceFollowRedirects(true);
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    if (out.size() > MAX_IMAGE_BYTES) {
                        return null;
                    }
                }
                return out.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- saved products

    private JsonObject ownProduct(Req req, int id) {
        Integer owner = store.productOwners.get(id);
        return owner != null && owner == req.user.id ? store.products.get(id) : null;
    }

    /** The photo ids a product's pages use, in page order. */
    private static List<Integer> photoIds(JsonObject product) {
        List<Integer> ids = new ArrayList<>();
        JsonElement pages = product.get("MobileProductPages");
        if (pages == null || !pages.isJsonArray()) {
            return ids;
        }
        for (JsonElement page : pages.getAsJsonArray()) {
            JsonElement elements = page.getAsJsonObject().get("MobilePageElements");
            if (elements == null || !elements.isJsonArray()) {
                continue;
            }
            for (JsonElement el : elements.getAsJsonArray()) {
                int id = num(el.getAsJsonObject(), "PhotoId", 0);
                if (id != 0 && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /** The picture that stands for a product: its first photo, else its template's picture. */
    private String productThumbnail(JsonObject product, int ownerId, String base) {
        for (int id : photoIds(product)) {
            Store.Photo p = store.photos.get(id);
            if (p != null && p.ownerId == ownerId) {
                return base + "/files/photos/" + id + "/thumb";
            }
        }
        int serviceId = num(product, "ServiceId", 0);
        int templateId = 0;
        JsonElement pages = product.get("MobileProductPages");
        if (pages != null && pages.isJsonArray() && pages.getAsJsonArray().size() > 0) {
            templateId = num(pages.getAsJsonArray().get(0).getAsJsonObject(), "TemplateId", 0);
        }
        String image = catalog.kind(serviceId) == null ? null : catalog.layoutImage(templateId, catalog.kind(serviceId));
        return image == null ? "" : base + image;
    }

    /** Why the app's product can't be stored, or null when it can. */
    private String productProblem(Req req, JsonObject p) {
        int serviceId = num(p, "ServiceId", Integer.MIN_VALUE);
        if (!designable(serviceId)) {
            return "Unknown service " + serviceId + ".";
        }
        for (int photoId : photoIds(p)) {
            if (ownPhoto(req, photoId) == null) {
                return "Photo " + photoId + " not found.";
            }
        }
        return null;
    }

    /** Fills in what the server decides for a product the app sent: ids, owner, dates, names. */
    private void fillProduct(Req req, JsonObject p, int id, String date) {
        int serviceId = num(p, "ServiceId", 0);
        JsonObject service = catalog.service(serviceId);
        p.addProperty("ProductId", id);
        p.addProperty("Ownerid", req.user.id);
        p.addProperty("IsTemplate", false);
        if (str(p, "Name").isEmpty()) {
            p.addProperty("Name", service.get("title").getAsString());
        }
        p.addProperty("TagName", service.get("title").getAsString());
        p.addProperty("abrType", service.get("type").getAsString());
        p.addProperty("PersianCreationDate", date);
        JsonObject pageSet = catalog.data.getAsJsonObject("pageSets").getAsJsonObject(service.get("kind").getAsString());
        if (num(p, "MinPage", 0) == 0) {
            p.addProperty("MinPage", pageSet.get("minPage").getAsInt());
        }
        if (num(p, "MaxPage", 0) == 0) {
            p.addProperty("MaxPage", pageSet.get("maxPage").getAsInt());
        }
        if ((!p.has("spine") || p.get("spine").isJsonNull()) && catalog.spine(serviceId) != null) {
            p.add("spine", catalog.spine(serviceId));
        }
        p.add("relatedServices", catalog.relatedServices(serviceId));
        if (!p.has("MobileProductPages") || !p.get("MobileProductPages").isJsonArray()) {
            p.add("MobileProductPages", new JsonArray());
        }
        for (JsonElement e : p.getAsJsonArray("MobileProductPages")) {
            JsonObject page = e.getAsJsonObject();
            page.addProperty("ProductId", id);
            if (!page.has("MobilePageElements") || !page.get("MobilePageElements").isJsonArray()) {
                page.add("MobilePageElements", new JsonArray());
            }
            for (JsonElement el : page.getAsJsonArray("MobilePageElements")) {
                el.getAsJsonObject().addProperty("ProductId", id);
                el.getAsJsonObject().addProperty("PageId", num(page, "PageId", 0));
            }
        }
        p.addProperty("ThumbnailUrl", productThumbnail(p, req.user.id, req.base));
    }

    private Res getProducts(Req req) {
        if (req.param("id") != null) {
            JsonObject p = ownProduct(req, req.intParam("id", 0));
            return p == null ? Res.json(404, envelope(0, "Product not found.", null)) : Res.json(p);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : store.products.entrySet()) {
            if (store.productOwners.get(e.getKey()) == req.user.id && !store.orderItems.contains(e.getKey())) {
                list.add(e.getValue());
            }
        }
        return Res.json(list);
    }

    private Res postProducts(Req req) {
        return storeProducts(req, false);
    }

    private Res putProducts(Req req) {
        return storeProducts(req, true);
    }

    /** POST makes new products; PUT replaces the user's products it names (a 0 id makes one). */
    private Res storeProducts(Req req, boolean update) {
        JsonArray body = array(req);
        if (body.size() == 0) {
            return Res.json(400, envelope(0, "No product was sent.", null));
        }
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement e : body) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            int id = update ? num(p, "ProductId", 0) : 0;
            if (id != 0 && ownProduct(req, id) == null) {
                return Res.json(404, envelope(0, "Product " + id + " not found.", null));
            }
            String problem = productProblem(req, p);
            if (problem != null) {
                return Res.json(400, envelope(0, problem, null));
            }
            p.addProperty("ProductId", id);
            products.add(p);
        }
        JsonArray ids = new JsonArray();
        for (JsonObject p : products) {
            int id = p.get("ProductId").getAsInt();
            String date = id == 0 ? today() : str(store.products.get(id), "PersianCreationDate");
            if (id == 0) {
                id = store.newProductId();
            }
            fillProduct(req, p, id, date);
            store.products.put(id, p);
            store.productOwners.put(id, req.user.id);
            ids.add(id);
        }
        return Res.json(ids);
    }

    private Res deleteProduct(Req req) {
        int id = req.intParam("id", 0);
        if (ownProduct(req, id) == null) {
            return Res.json(success(false));
        }
        store.products.remove(id);
        store.productOwners.remove(id);
        return Res.json(success(true));
    }

    private Res renameProduct(Req req) {
        JsonObject p = ownProduct(req, req.intParam("productId", 0));
        String name = req.param("newName") == null ? "" : req.param("newName").trim();
        if (p == null || name.isEmpty()) {
            return Res.json(success(false));
        }
        p.addProperty("Name", name);
        return Res.json(success(true));
    }

    private Res productPhotos(Req req) {
        JsonObject p = ownProduct(req, req.intParam("id", 0));
        if (p == null) {
            return Res.json(404, envelope(0, "Product not found.", null));
        }
        JsonArray list = new JsonArray();
        for (int id : photoIds(p)) {
            Store.Photo photo = ownPhoto(req, id);
            if (photo != null) {
                list.add(photoJson(photo, req.base));
            }
        }
        return Res.json(list);
    }

    /** Photos ordered straight from the photo list (chassis, magnets): one product per photo. */
    private Res oldProduct(Req req) {
        JsonArray body = array(req);
        if (body.size() == 0) {
            return ok(0, "هیچ موردی فرستاده نشد.", null);
        }
        List<JsonObject> made = new ArrayList<>();
        for (JsonElement e : body) {
            JsonObject o = e.getAsJsonObject();
            int serviceId = num(o, "ServiceId", Integer.MIN_VALUE);
            int photoId = num(o, "PhotoId", 0);
            if (catalog.service(serviceId) == null) {
                return ok(0, "خدمت " + serviceId + " وجود ندارد.", null);
            }
            if (ownPhoto(req, photoId) == null) {
                return ok(0, "عکس " + photoId + " پیدا نشد.", null);
            }
            JsonObject el = new JsonObject();
            el.addProperty("ElementId", 0);
            el.addProperty("Type", "PB");
            el.addProperty("PhotoId", photoId);
            for (String k : new String[]{"x", "y", "w", "h"}) {
                el.add(k, o.has(k) ? o.get(k) : new JsonPrimitive(0));
            }
            JsonArray elements = new JsonArray();
            elements.add(el);
            JsonObject page = new JsonObject();
            page.addProperty("PageId", 0);
            page.addProperty("TemplateId", 0);
            page.addProperty("BackgroundColor", "#ffffff");
            page.add("MobilePageElements", elements);
            JsonArray pages = new JsonArray();
            pages.add(page);
            JsonObject p = new JsonObject();
            p.addProperty("ServiceId", serviceId);
            p.addProperty("Name", catalog.service(serviceId).get("title").getAsString());
            p.add("MobileProductPages", pages);
            made.add(p);
        }
        JsonArray ids = new JsonArray();
        for (JsonObject p : made) {
            int id = store.newProductId();
            int serviceId = p.get("ServiceId").getAsInt();
            p.addProperty("ProductId", id);
            p.addProperty("Ownerid", req.user.id);
            p.addProperty("TagName", catalog.service(serviceId).get("title").getAsString());
            p.addProperty("PersianCreationDate", today());
            p.addProperty("ThumbnailUrl", productThumbnail(p, req.user.id, req.base));
            store.products.put(id, p);
            // kept for orders only: not listed with the saved products
            store.orderItems.add(id);
            store.productOwners.put(id, req.user.id);
            ids.add(id);
        }
        return ok(1, ids.size() + " items made.", ids);
    }

    // ---------------------------------------------------------------- shopping cart

    /** Fills in a row's title, fee and picture; returns an error message for a bad row. */
    private String checkRow(Req req, JsonObject row) {
        int serviceId = num(row, "ServiceId", Integer.MIN_VALUE);
        if (catalog.service(serviceId) == null) {
            return "خدمت " + serviceId + " وجود ندارد.";
        }
        int itemId = num(row, "ItemId", 0);
        String thumb;
        if (catalog.kind(serviceId).equals("print")) {
            // prints are ordered straight from a photo
            if (ownPhoto(req, itemId) == null) {
                return "عکس " + itemId + " پیدا نشد.";
            }
            thumb = req.base + "/files/photos/" + itemId + "/thumb";
        } else {
            JsonObject product = ownProduct(req, itemId);
            if (product == null) {
                return "محصول " + itemId + " پیدا نشد.";
            }
            thumb = str(product, "ThumbnailUrl");
        }
        int quantity = num(row, "Qtty", 1);
        if (quantity < 1) {
            return "تعداد باید دست‌کم یک باشد.";
        }
        row.addProperty("Qtty", quantity);
        row.addProperty("title", catalog.title(serviceId));
        row.addProperty("fee", catalog.price(serviceId));
        row.addProperty("ThumbnailUrl", thumb);
        for (String k : new String[]{"x", "y", "w", "h"}) {
            if (!row.has(k)) {
                row.addProperty(k, 0);
            }
        }
        return null;
    }

    private int productFee(Store.Cart cart) {
        int total = 0;
        for (JsonObject row : cart.rows) {
            total += row.get("fee").getAsInt() * row.get("Qtty").getAsInt();
        }
        return total;
    }

    /** Why a coupon can't be used by this user on this cart now, or null when it can. */
    private String couponProblem(Store.User user, String code, Store.Cart cart) {
        JsonObject coupon = catalog.coupon(code);
        if (coupon == null) {
            return "کد تخفیف " + code.trim() + " وجود ندارد.";
        }
        if (Catalog.expired(coupon)) {
            return "مهلت این کد تخفیف تمام شده است.";
        }
        if (usedCoupons(user).contains(coupon.get("code").getAsString().toUpperCase())) {
            return "شما قبلاً از این کد تخفیف استفاده کرده‌اید.";
        }
        if (coupon.has("minTotal") && productFee(cart) < coupon.get("minTotal").getAsInt()) {
            return "این کد تخفیف فقط برای سفارش‌های دست‌کم " + coupon.get("minTotal").getAsInt() + " تومانی است.";
        }
        return null;
    }

    private JsonObject invoiceJson(Store.Invoice invoice) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", invoice.id);
        o.addProperty("PersianCreationDate", invoice.date);
        o.addProperty("StatusName", invoice.status == INVOICE_PAID ? "پرداخت‌شده، در حال تولید" : "در انتظار پرداخت");
        o.addProperty("Status", invoice.status);
        return o;
    }

    private JsonObject cartJson(Store.Cart cart) {
        int fee = productFee(cart);
        JsonObject coupon = cart.coupon.isEmpty() ? null : catalog.coupon(cart.coupon);
        int discount = coupon == null ? 0 : Catalog.discount(coupon, fee);
        JsonObject shippingRule = catalog.data.getAsJsonObject("shipping");
        int shipping = cart.rows.isEmpty() || fee - discount >= shippingRule.get("freeFrom").getAsInt() ? 0 : shippingRule.get("fee").getAsInt();
        int pack = cart.rows.isEmpty() ? 0 : catalog.data.get("packFee").getAsInt();

        JsonObject order = new JsonObject();
        order.addProperty("deliverytype", "post");
        order.addProperty("couponcode", cart.coupon);
        if (cart.contact != null) {
            order.add("contact", cart.contact);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject row : cart.rows) {
            rows.add(row);
        }
        order.add("orderdetails", rows);
        order.addProperty("appPlatform", cart.appPlatform);
        order.addProperty("appVersion", cart.appVersion);

        JsonObject o = new JsonObject();
        o.addProperty("Id", cart.id);
        o.addProperty("Status", cart.status);
        o.addProperty("IsPaied", cart.status == 2);
        // the cart's totals are in rials (the app shows a tenth of them, in toman); row fees are in toman
        o.addProperty("Total", (fee - discount + shipping + pack) * 10);
        JsonArray invoices = new JsonArray();
        if (cart.invoiceId != 0) {
            invoices.add(invoiceJson(store.invoices.get(cart.invoiceId)));
        }
        o.add("Invoices", invoices);
        o.add("Orders", order);
        o.addProperty("OwnerId", cart.ownerId);
        o.addProperty("TotalDiscount", discount * 10);
        o.addProperty("TotalShipping", shipping * 10);
        o.addProperty("TotalProductFee", fee * 10);
        o.addProperty("TotalPackFee", pack * 10);
        return o;
    }

    /** A change of the rows takes a finalized cart back to open: it must be finalized again. */
    private static void changed(Store.Cart cart) {
        if (cart.status == 1) {
            cart.status = 0;
        }
    }

    private Res getCart(Req req) {
        return ok(1, "", cartJson(store.openCart(req.user)));
    }

    private Res addRows(Req req) {
        JsonArray body = array(req);
        if (body.size() == 0) {
            return ok(0, "چیزی برای افزودن نیست.", null);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : body) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            String error = checkRow(req, row);
            if (error != null) {
                return ok(0, error, null);
            }
            rows.add(row);
        }
        Store.Cart cart = store.openCart(req.user);
        for (JsonObject row : rows) {
            row.addProperty("orderRowId", store.newRowId());
            cart.rows.add(row);
        }
        changed(cart);
        return ok(1, rows.size() + " items added to your cart.", String.valueOf(cart.id));
    }

    private JsonObject cartRow(Store.Cart cart, int rowId) {
        for (JsonObject row : cart.rows) {
            if (row.get("orderRowId").getAsInt() == rowId) {
                return row;
            }
        }
        return null;
    }

    private Res editQuantity(Req req) {
        String[] parts = req.path.split("/");
        int rowId;
        int quantity;
        try {
            rowId = Integer.parseInt(parts[parts.length - 2]);
            quantity = Integer.parseInt(parts[parts.length - 1]);
        } catch (RuntimeException e) {
            return Res.json(404, envelope(0, "Not found", null));
        }
        Store.Cart cart = store.openCart(req.user);
        JsonObject row = cartRow(cart, rowId);
        if (row == null) {
            return ok(0, "این مورد در سبد خرید شما نیست.", null);
        }
        if (quantity < 1) {
            return ok(0, "تعداد باید دست‌کم یک باشد.", null);
        }
        row.addProperty("Qtty", quantity);
        changed(cart);
        return ok(1, "", cartJson(cart));
    }

    private Res deleteRow(Req req) {
        int rowId;
        try {
            rowId = Integer.parseInt(req.path.substring(req.path.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            return Res.json(404, envelope(0, "Not found", null));
        }
        Store.Cart cart = store.openCart(req.user);
        JsonObject row = cartRow(cart, rowId);
        if (row == null) {
            return ok(0, "این مورد در سبد خرید شما نیست.", null);
        }
        cart.rows.remove(row);
        changed(cart);
        return ok(1, "", cartJson(cart));
    }

    private Res deleteCart(Req req) {
        Store.Cart cart = store.openCart(req.user);
        int count = cart.rows.size();
        cart.rows.clear();
        cart.coupon = "";
        changed(cart);
        return ok(1, count + " items removed from your cart.", String.valueOf(cart.id));
    }

    private Res finalizeCart(Req req) {
        JsonObject b = object(req);
        Store.Cart cart = store.openCart(req.user);
        if (cart.rows.isEmpty()) {
            return ok(0, "سبد خرید شما خالی است.", null);
        }
        JsonObject contact = ownContact(req, num(b, "contactId", 0));
        if (contact == null) {
            return ok(0, "لطفاً یک نشانی تحویل انتخاب کنید.", null);
        }
        String coupon = str(b, "discountCoupon");
        if (!coupon.isEmpty()) {
            String problem = couponProblem(req.user, coupon, cart);
            if (problem != null) {
                return ok(0, problem, null);
            }
            coupon = catalog.coupon(coupon).get("code").getAsString();
        }
        cart.coupon = coupon;
        cart.contact = contact.deepCopy();
        cart.appPlatform = str(b, "appPlatform");
        cart.appVersion = str(b, "appVersion");
        cart.status = 1;
        if (cart.invoiceId == 0) {
            Store.Invoice invoice = new Store.Invoice();
            invoice.id = store.newInvoiceId();
            invoice.cartId = cart.id;
            invoice.ownerId = cart.ownerId;
            invoice.status = INVOICE_UNPAID;
            invoice.date = today();
            store.invoices.put(invoice.id, invoice);
            cart.invoiceId = invoice.id;
        }
        return ok(1, "Your order is ready for payment.", cartJson(cart));
    }

    private Res checkCoupon(Req req) {
        String code = req.param("couponCode") == null ? "" : req.param("couponCode");
        JsonObject o = new JsonObject();
        String problem = code.trim().isEmpty() ? "لطفاً کد تخفیف را وارد کنید." : couponProblem(req.user, code, store.openCart(req.user));
        o.addProperty("isValid", problem == null);
        o.addProperty("message", problem == null ? catalog.coupon(code).get("title").getAsString() : problem);
        return Res.json(o);
    }

    private Res invoices(Req req) {
        List<Store.Invoice> list = new ArrayList<>();
        for (Store.Invoice i : store.invoices.values()) {
            if (i.ownerId == req.user.id) {
                list.add(i);
            }
        }
        Collections.reverse(list);
        JsonArray value = new JsonArray();
        for (Store.Invoice i : list) {
            value.add(invoiceJson(i));
        }
        return ok(1, list.size() + " orders", value);
    }
}
