/*
 * Stand-in for the shop's server (stubs/server): the product catalogue. It reads the plain data
 * file server/catalog.json from the class path (services with prices and sizes, template layouts,
 * page sets, banners, coupons) and builds the catalogue answers from it. Catalogue pictures are
 * placeholder PNGs drawn here in the colour the data file gives each item.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Catalog {

    final JsonObject data;
    /** Services by id, in the order of the data file. */
    final Map<Integer, JsonObject> services = new LinkedHashMap<>();
    /** Placeholder images by path: colour and size in pixels. */
    final Map<String, int[]> images = new HashMap<>();

    Catalog(String resource) {
        try (InputStream in = Catalog.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("catalogue not on the class path: " + resource);
            }
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : data.getAsJsonArray("services")) {
            services.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("layouts")) {
            JsonObject layout = e.getAsJsonObject();
            String type = layout.get("type").getAsString();
            int w = type.equals("horizontal") ? 300 : type.equals("vertical") ? 200 : 240;
            int h = type.equals("horizontal") ? 200 : type.equals("vertical") ? 300 : 240;
            addImage(templateImage(layout), layout.get("color").getAsString(), w, h);
            for (JsonElement el : layout.getAsJsonArray("elements")) {
                JsonArray a = el.getAsJsonArray();
                if (a.size() > 6) {
                    addImage(a.get(5).getAsString(), a.get(6).getAsString(), 400, 400);
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            addImage(b.get("image").getAsString(), b.get("color").getAsString(), 800, 400);
        }
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            addImage(c.get("logo").getAsString(), c.get("color").getAsString(), 200, 200);
        }
        JsonObject version = data.getAsJsonObject("version");
        addImage(version.get("url").getAsString(), version.get("color").getAsString(), 200, 200);
    }

    private void addImage(String path, String color, int w, int h) {
        images.put(path, new int[]{Color.decode(color).getRGB(), w, h});
    }

    static String templateImage(JsonObject layout) {
        return "/catalog/template-" + layout.get("id").getAsInt() + ".png";
    }

    JsonObject service(int id) {
        return services.get(id);
    }

    String kind(int serviceId) {
        JsonObject s = services.get(serviceId);
        return s == null ? null : s.get("kind").getAsString();
    }

    int price(int serviceId) {
        return services.get(serviceId).get("price").getAsInt();
    }

    String title(int serviceId) {
        JsonObject s = services.get(serviceId);
        return s.get("title").getAsString() + " (" + s.get("type").getAsString() + ")";
    }

    /** The services sold with the same size as this one (for example 8 mm and 16 mm chassis). */
    JsonArray relatedServices(int serviceId) {
        JsonArray list = new JsonArray();
        String group = services.get(serviceId).get("group").getAsString();
        for (JsonObject s : services.values()) {
            if (s.get("group").getAsString().equals(group)) {
                JsonObject r = new JsonObject();
                r.addProperty("id", s.get("id").getAsInt());
                r.addProperty("title", s.get("title").getAsString());
                r.addProperty("type", s.get("type").getAsString());
                r.addProperty("price", s.get("price").getAsInt());
                list.add(r);
            }
        }
        return list;
    }

    List<JsonObject> layouts(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("layouts")) {
            if (e.getAsJsonObject().get("kind").getAsString().equals(kind)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /**
     * The templates (MobileTemplate) of a service: every layout of its kind, sized to the
     * service's page. A vertical layout turns the page upright. Element boxes become millimetres.
     */
    JsonArray serviceTemplates(int serviceId, String base) {
        JsonArray list = new JsonArray();
        JsonObject s = services.get(serviceId);
        if (s == null || !s.has("w")) {
            return list;
        }
        for (JsonObject layout : layouts(s.get("kind").getAsString())) {
            float w = s.get("w").getAsFloat();
            float h = s.get("h").getAsFloat();
            if (layout.get("type").getAsString().equals("vertical") && w > h) {
                float t = w;
                w = h;
                h = t;
            }
            int templateId = layout.get("id").getAsInt();
            JsonObject t = new JsonObject();
            t.addProperty("TemplateId", String.valueOf(templateId));
            t.addProperty("ServiceId", String.valueOf(serviceId));
            t.addProperty("BackgroundColor", "#ffffff");
            t.addProperty("PageWidth", w);
            t.addProperty("PageHeight", h);
            t.addProperty("ThumbnailUrl", base + templateImage(layout));
            t.addProperty("Type", layout.get("type").getAsString());
            JsonArray elements = new JsonArray();
            JsonArray boxes = layout.getAsJsonArray("elements");
            for (int i = 0; i < boxes.size(); i++) {
                JsonArray box = boxes.get(i).getAsJsonArray();
                JsonObject el = new JsonObject();
                el.addProperty("ElementId", i);
                el.addProperty("TemplateId", templateId);
                el.addProperty("Type", box.get(0).getAsString());
                el.addProperty("px", box.get(1).getAsFloat() * w);
                el.addProperty("py", box.get(2).getAsFloat() * h);
                el.addProperty("pw", box.get(3).getAsFloat() * w);
                el.addProperty("ph", box.get(4).getAsFloat() * h);
                el.addProperty("ImageUrl", box.size() > 5 ? base + box.get(5).getAsString() : "");
                el.addProperty("ProductId", 0);
                el.addProperty("PageId", 0);
                el.addProperty("x", 0);
                el.addProperty("y", 0);
                el.addProperty("w", 0);
                el.addProperty("h", 0);
                el.addProperty("PhotoId", 0);
                el.addProperty("Text", "");
                el.addProperty("FontSize", 0);
                el.addProperty("FontColor", "#000000");
                el.addProperty("Rotate", 0);
                el.addProperty("background", box.size() > 6 ? box.get(6).getAsString() : "#e6e6e6");
                elements.add(el);
            }
            t.add("MobileTemplateElements", elements);
            list.add(t);
        }
        return list;
    }

    /**
     * A new, empty product of a service (ProductTemplate): the page set of its kind, each page
     * blank (TemplateId 0, no elements) so the app lets the user pick a template per page.
     */
    JsonObject productTemplate(int serviceId, String base, String date) {
        JsonObject s = services.get(serviceId);
        String kind = s.get("kind").getAsString();
        JsonObject set = data.getAsJsonObject("pageSets").getAsJsonObject(kind);
        JsonObject p = new JsonObject();
        p.addProperty("ProductId", 0);
        p.addProperty("Name", s.get("title").getAsString());
        p.addProperty("Ownerid", 0);
        p.addProperty("ServiceId", serviceId);
        p.addProperty("IsTemplate", true);
        p.addProperty("MinPage", set.get("minPage").getAsInt());
        p.addProperty("MaxPage", set.get("maxPage").getAsInt());
        List<JsonObject> layouts = layouts(kind);
        p.addProperty("ThumbnailUrl", layouts.isEmpty() ? "" : base + templateImage(layouts.get(0)));
        p.addProperty("abrType", s.get("type").getAsString());
        p.addProperty("TagName", s.get("title").getAsString());
        p.addProperty("PersianCreationDate", date);
        JsonArray pages = new JsonArray();
        for (int i = 0; i < set.get("pages").getAsInt(); i++) {
            JsonObject page = new JsonObject();
            page.addProperty("PageId", i);
            page.addProperty("ProductId", 0);
            page.addProperty("BackgroundColor", "#ffffff");
            page.add("MobilePageElements", new JsonArray());
            page.addProperty("TemplateId", 0);
            page.addProperty("IsUserEdited", false);
            page.addProperty("ThumbnailUrl", "");
            pages.add(page);
        }
        p.add("MobileProductPages", pages);
        p.add("relatedServices", relatedServices(serviceId));
        p.addProperty("isVertical", s.has("w") && s.get("w").getAsFloat() < s.get("h").getAsFloat());
        if (set.has("spine")) {
            p.add("spine", set.getAsJsonObject("spine").deepCopy());
        }
        return p;
    }

    JsonObject spine(int serviceId) {
        String kind = kind(serviceId);
        JsonObject set = kind == null ? null : data.getAsJsonObject("pageSets").getAsJsonObject(kind);
        return set != null && set.has("spine") ? set.getAsJsonObject("spine").deepCopy() : null;
    }

    /** Thumbnail of a template layout by id, or null. */
    String layoutImage(int templateId, String kind) {
        for (JsonObject layout : layouts(kind)) {
            if (layout.get("id").getAsInt() == templateId) {
                return templateImage(layout);
            }
        }
        List<JsonObject> all = layouts(kind);
        return all.isEmpty() ? null : templateImage(all.get(0));
    }

    JsonArray banners(String place, String base) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (place == null || b.get("place").getAsString().equalsIgnoreCase(place)) {
                JsonObject m = new JsonObject();
                m.addProperty("id", b.get("id").getAsInt());
                m.addProperty("Type", b.get("type").getAsString());
                m.addProperty("Place", b.get("place").getAsString());
                m.addProperty("Destination", b.get("destination").getAsString());
                m.addProperty("Title", b.get("title").getAsString());
                m.addProperty("ImageUrl", base + b.get("image").getAsString());
                list.add(m);
            }
        }
        return list;
    }

    JsonObject coupon(String code) {
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    List<JsonObject> coupons() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    static boolean expired(JsonObject coupon) {
        return LocalDate.parse(coupon.get("expires").getAsString()).isBefore(LocalDate.now());
    }

    /** The discount a coupon gives on a product total (0 when the total is below its minimum). */
    static int discount(JsonObject coupon, int productFee) {
        if (coupon.has("minTotal") && productFee < coupon.get("minTotal").getAsInt()) {
            return 0;
        }
        int discount = coupon.has("percent") ? productFee * coupon.get("percent").getAsInt() / 100 : coupon.get("amount").getAsInt();
        if (coupon.has("maxAmount")) {
            discount = Math.min(discount, coupon.get("maxAmount").getAsInt());
        }
        return Math.min(discount, productFee);
    }

    /** Draws the placeholder PNG of a catalogue path, or returns null for an unknown path. */
    byte[] image(String path) throws IOException {
        int[] spec = images.get(path);
        if (spec == null) {
            return null;
        }
        BufferedImage img = new BufferedImage(spec[1], spec[2], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(spec[0]));
        g.fillRect(0, 0, spec[1], spec[2]);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
