/*
 * Stand-in for the shop's server (stubs/server): everything the server keeps, in memory. Users and
 * their sessions, albums and uploaded photos, address book contacts, saved products, shopping
 * carts and invoices. Nothing is written to disk; a new server starts empty.
 */
package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    static class User {
        int id;
        String email;
        String password;
        String name = "";
        String family = "";
        int gender;
        String address = "";
        String state = "";
        String city = "";
        String phone = "";
        String mobile = "";
        String poCode = "";
        String nationalCode = "";
        int birthYear;
        int birthMonth;
        int birthDay;
        boolean emailVerified;
        String verifyToken;
        int referrerId;
        int timelineAlbumId;
        String device = "";
    }

    static class Session {
        String authId;
        String sessionId;
        int userId;
    }

    static class Album {
        int id;
        int ownerId;
        String name;
        boolean timeline;
        String date;
    }

    static class Photo {
        int id;
        int ownerId;
        int albumId;
        String name;
        String contentType;
        byte[] data;
        byte[] thumb;
        int width;
        int height;
    }

    static class Cart {
        int id;
        int ownerId;
        /** 0 open, 1 finalized (waiting for payment), 2 paid. */
        int status;
        List<JsonObject> rows = new ArrayList<>();
        String coupon = "";
        JsonObject contact;
        String appPlatform = "";
        String appVersion = "";
        int invoiceId;
    }

    static class Invoice {
        int id;
        int cartId;
        int ownerId;
        int status;
        String date;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<Integer, Album> albums = new LinkedHashMap<>();
    final Map<Integer, Photo> photos = new LinkedHashMap<>();
    /** Contacts as the app sent them, with Id and OwnerId set. */
    final Map<Integer, JsonObject> contacts = new LinkedHashMap<>();
    /** Saved products (MobileProduct JSON) and the products OldProduct creates, by ProductId. */
    final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    final Map<Integer, Integer> productOwners = new LinkedHashMap<>();
    /** Products OldProduct made for an order; they are not listed with the saved products. */
    final Set<Integer> orderItems = new LinkedHashSet<>();
    final Map<Integer, Cart> carts = new LinkedHashMap<>();
    final Map<Integer, Invoice> invoices = new LinkedHashMap<>();

    private int nextUser = 100;
    private int nextAlbum = 1000;
    private int nextPhoto = 5000;
    private int nextContact = 300;
    private int nextProduct = 20000;
    private int nextRow = 1;
    private int nextCart = 700;
    private int nextInvoice = 90000;
    private final SecureRandom random = new SecureRandom();

    int newUserId() {
        return nextUser++;
    }

    int newAlbumId() {
        return nextAlbum++;
    }

    int newPhotoId() {
        return nextPhoto++;
    }

    int newContactId() {
        return nextContact++;
    }

    int newProductId() {
        return nextProduct++;
    }

    int newRowId() {
        return nextRow++;
    }

    int newCartId() {
        return nextCart++;
    }

    int newInvoiceId() {
        return nextInvoice++;
    }

    String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    Session newSession(User user) {
        Session s = new Session();
        s.authId = token();
        s.sessionId = token();
        s.userId = user.id;
        sessions.put(s.authId, s);
        return s;
    }

    Album newAlbum(User owner, String name, boolean timeline) {
        Album a = new Album();
        a.id = newAlbumId();
        a.ownerId = owner.id;
        a.name = name;
        a.timeline = timeline;
        a.date = persianDate(LocalDate.now());
        albums.put(a.id, a);
        return a;
    }

    List<Photo> photosOf(Album album) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos.values()) {
            if (p.albumId == album.id) {
                list.add(p);
            }
        }
        return list;
    }

    /** The user's cart that is not paid yet, made on first use. */
    Cart openCart(User user) {
        for (Cart c : carts.values()) {
            if (c.ownerId == user.id && c.status != 2) {
                return c;
            }
        }
        Cart c = new Cart();
        c.id = newCartId();
        c.ownerId = user.id;
        carts.put(c.id, c);
        return c;
    }

    /** Today's date in the Persian (Jalali) calendar, as the app shows it: yyyy/mm/dd. */
    static String persianDate(LocalDate date) {
        int gy = date.getYear();
        int gm = date.getMonthValue();
        int gd = date.getDayOfMonth();
        int[] monthDays = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthDays[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        if (days < 186) {
            jm = 1 + days / 31;
            jd = 1 + days % 31;
        } else {
            jm = 7 + (days - 186) / 30;
            jd = 1 + (days - 186) % 30;
        }
        return String.format("%04d/%02d/%02d", jy, jm, jd);
    }
}
