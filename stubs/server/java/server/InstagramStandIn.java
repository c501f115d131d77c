/*
 * Stand-in for Instagram (its sign-in page and the part of its API the app reads), which is not
 * part of this project. ShopServer serves it under /instagram/, so the app's
 * InstagramEngine.BASE_URL is http://127.0.0.1:<port>/instagram/. The sign-in page
 * (oauth/authorize/, implicit flow) has a link that sends the browser to the app's redirect URL
 * with "#access_token=..."; the API answers v1/users/self/ and v1/users/self/media/recent/ (page
 * by page, newest first) in Instagram's envelope {"data", "pagination", "meta"}. Pictures are
 * placeholder PNGs drawn here. One user, "demo_user", with MEDIA_COUNT photos; all in memory.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class InstagramStandIn {

    static final String USER_ID = "1001";
    static final String USERNAME = "demo_user";
    static final String FULL_NAME = "Demo User";
    static final int MEDIA_COUNT = 45;

    /** Access tokens handed out by the sign-in page (all for the one user). */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** path: after "/instagram/", without leading or trailing "/", case kept. */
    ShopServer.Res handle(ShopServer.Req req, String path) {
        String lower = path.toLowerCase();
        if (lower.equals("oauth/authorize")) {
            return authorize(req);
        }
        if (lower.equals("v1/users/self")) {
            return user(req);
        }
        if (lower.equals("v1/users/self/media/recent")) {
            return media(req);
        }
        if (lower.startsWith("pictures/") || lower.startsWith("media/")) {
            return picture(lower);
        }
        return error(404, "APINotFoundError", "this endpoint does not exist");
    }

    /**
     * The sign-in page. Signing in is following the link: it leads to the redirect URL with the
     * new token in the fragment. Denying leads there with the error in the query, as Instagram
     * does.
     */
    private ShopServer.Res authorize(ShopServer.Req req) {
        // Only redirect_uri and response_type are checked here; client_id and scope are ignored
        // and no credentials are asked for, so any caller gets a token. Instagram, by contrast,
        // rejects an authorize request whose client_id is missing or unregistered, or whose
        // redirect URI does not match the one registered for that client.
        String redirect = req.param("redirect_uri");
        if (redirect == null || redirect.isEmpty() || !"token".equals(req.param("response_type"))) {
            return ShopServer.Res.html(400, page("<p>Sign-in needs redirect_uri and response_type=token.</p>"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, USER_ID);
        String allow = redirect + "#access_token=" + token;
        String deny = redirect + (redirect.contains("?") ? "&" : "?")
                + "error=access_denied&error_reason=user_denied&error_description=" + encode("The user denied your request.");
        return ShopServer.Res.html(200, page("<p>Instagram stand-in: sign in as " + USERNAME + " (" + FULL_NAME + ")?</p>"
                + "<p><a id=\"signin\" href=\"" + ShopServer.escape(allow) + "\">Sign in</a></p>"
                + "<p><a id=\"deny\" href=\"" + ShopServer.escape(deny) + "\">Cancel</a></p>"));
    }

    private ShopServer.Res user(ShopServer.Req req) {
        if (!tokens.containsKey(String.valueOf(req.param("access_token")))) {
            return invalidToken();
        }
        JsonObject counts = new JsonObject();
        // The counts are fixed values: media is always MEDIA_COUNT, and follows and followed_by
        // are always 0. Instagram reports the account's actual numbers.
        counts.addProperty("media", MEDIA_COUNT);
        counts.addProperty("follows", 0);
        counts.addProperty("followed_by", 0);
        JsonObject user = new JsonObject();
        user.addProperty("id", USER_ID);
        user.addProperty("username", USERNAME);
        user.addProperty("full_name", FULL_NAME);
        user.addProperty("profile_picture", req.base + "/instagram/pictures/" + USER_ID + ".png");
        user.add("counts", counts);
        return ok(user, null);
    }

    /**
     * count items (default 20) older than max_id, newest first. Media ids are "{n}_{user}" with n
     * from MEDIA_COUNT (newest) down to 1; next_max_id is the last id of a page that has more after
     * it, and the last page has an empty pagination.
     */
    private ShopServer.Res media(ShopServer.Req req) {
        String token = req.param("access_token");
        if (!tokens.containsKey(String.valueOf(token))) {
            return invalidToken();
        }
        int count = Math.max(1, req.intParam("count", 20));
        int first = MEDIA_COUNT;
        String maxId = req.param("max_id");
        if (maxId != null && !maxId.isEmpty()) {
            try {
                first = Integer.parseInt(maxId.split("_")[0]) - 1;
            } catch (NumberFormatException e) {
                return error(400, "APIInvalidParametersError", "max_id is not a media id");
            }
        }
        JsonArray list = new JsonArray();
        int n = first;
        for (; n >= 1 && list.size() < count; n--) {
            list.add(mediaJson(req.base, n));
        }
        JsonObject pagination = new JsonObject();
        if (n >= 1 && list.size() > 0) {
            String next = (n + 1) + "_" + USER_ID;
            pagination.addProperty("next_max_id", next);
            pagination.addProperty("next_url", req.base + "/instagram/v1/users/self/media/recent/?access_token=" + token
                    + "&count=" + count + "&max_id=" + next);
        }
        return ok(list, pagination);
    }

    private static JsonObject mediaJson(String base, int n) {
        String id = n + "_" + USER_ID;
        JsonObject images = new JsonObject();
        images.add("thumbnail", imageJson(base, id, "thumbnail", 150));
        images.add("low_resolution", imageJson(base, id, "low_resolution", 320));
        images.add("standard_resolution", imageJson(base, id, "standard_resolution", 640));
        JsonObject media = new JsonObject();
        media.addProperty("id", id);
        media.addProperty("type", "image");
        media.add("images", images);
        return media;
    }

    private static JsonObject imageJson(String base, String id, String name, int size) {
        JsonObject o = new JsonObject();
        o.addProperty("url", base + "/instagram/media/" + id + "/" + name + ".png");
        o.addProperty("width", size);
        o.addProperty("height", size);
        return o;
    }

    /** pictures/{user}.png (the profile picture) and media/{id}/{rendition}.png. */
    private static ShopServer.Res picture(String path) {
        int size;
        float hue;
        String[] parts = path.split("/");
        if (parts[0].equals("pictures") && parts.length == 2 && parts[1].equals(USER_ID + ".png")) {
            size = 150;
            hue = 0f;
        } else if (parts[0].equals("media") && parts.length == 3 && parts[1].matches("\\d+_" + USER_ID)) {
            int n = Integer.parseInt(parts[1].split("_")[0]);
            if (n < 1 || n > MEDIA_COUNT) {
                return ShopServer.notFound();
            }
            if (parts[2].equals("thumbnail.png")) {
                size = 150;
            } else if (parts[2].equals("low_resolution.png")) {
                size = 320;
            } else if (parts[2].equals("standard_resolution.png")) {
                size = 640;
            } else {
                return ShopServer.notFound();
            }
            hue = n / (float) MEDIA_COUNT;
        } else {
            return ShopServer.notFound();
        }
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.5f, 0.9f));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.getHSBColor(hue, 0.7f, 0.6f));
        g.fillOval(size / 4, size / 4, size / 2, size / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new ShopServer.Res(200, "image/png", out.toByteArray());
    }

    private static ShopServer.Res ok(com.google.gson.JsonElement data, JsonObject pagination) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject o = new JsonObject();
        if (pagination != null) {
            o.add("pagination", pagination);
        }
        o.add("data", data);
        o.add("meta", meta);
        return ShopServer.Res.json(o);
    }

    private static ShopServer.Res invalidToken() {
        return error(400, "OAuthAccessTokenException", "The access_token provided is invalid.");
    }

    private static ShopServer.Res error(int code, String type, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("error_type", type);
        meta.addProperty("error_message", message);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        return ShopServer.Res.json(code, o);
    }

    private static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Instagram</title></head><body>"
                + "<h1>Instagram</h1>" + body + "</body></html>";
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
