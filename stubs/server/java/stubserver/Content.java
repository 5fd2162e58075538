package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's back end: content server (banners, announcement, upgrade file) and the
 * plain web pages and the home news articles, all from the data file. Banner pictures are solid-colour PNGs made at start.
 */
class Content {

    static void install(ExchangeServer s) {
        JsonObject data = s.data();

        List<JsonObject> banners = new ArrayList<>();
        int n = 0;
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("path", s.putFile("banner_" + (++n) + ".png", png(b.get("color").getAsString(), 750, 300)));
            banners.add(b);
        }
        s.route("/cms/query_pic_bar", false, r -> {
            String position = r.need("position");
            String page = r.param("page");
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonObject b : banners) {
                if (b.get("position").getAsString().equals(position)
                        && (page == null || page.equals(b.get("page").getAsString()))) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("picUrl", r.base + b.get("path").getAsString());
                    item.put("linkUrl", b.get("linkUrl").getAsString());
                    list.add(item);
                }
            }
            return list;
        });

        s.route("/cms/query_announcement", true, r -> {
            String content = data.has("announcement") ? data.get("announcement").getAsString() : "";
            if (content.isEmpty()) {
                return null;
            }
            Map<String, String> notice = new LinkedHashMap<>();
            notice.put("content", content);
            return notice;
        });

        JsonObject upgrade = data.getAsJsonObject("upgrade");
        byte[] apk = upgrade.get("fileText").getAsString().getBytes(StandardCharsets.UTF_8);
        String apkPath = s.putFile(upgrade.get("fileName").getAsString(), apk);
        String apkMd5 = ExchangeServer.md5(apk);
        s.route("/cms/query_upgrade", true, r -> {
            if (!r.need("sysType").equals(upgrade.get("sysType").getAsString())) {
                throw new ApiError(9, "暂无升级信息");
            }
            Map<String, String> info = new LinkedHashMap<>();
            info.put("appVer", upgrade.get("appVer").getAsString());
            info.put("appMinVer", upgrade.get("appMinVer").getAsString());
            info.put("appDesc", upgrade.get("appDesc").getAsString());
            info.put("mdfive", apkMd5);
            info.put("appDownUrl", r.base + apkPath);
            return info;
        });

        pages(s, data.getAsJsonObject("pages"), "/web/");
        pages(s, data.getAsJsonObject("articles"), "/");
    }

    /** Serves each page of the group (title and paragraphs) at prefix + its key. */
    private static void pages(ExchangeServer s, JsonObject group, String prefix) {
        for (Map.Entry<String, JsonElement> e : group.entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            StringBuilder body = new StringBuilder();
            for (JsonElement line : p.getAsJsonArray("paragraphs")) {
                body.append("<p>").append(escape(line.getAsString())).append("</p>");
            }
            String html = page(escape(p.get("title").getAsString()), body.toString());
            s.route(prefix + e.getKey(), false, r -> html);
        }
    }

    /** A plain HTML page; title and body are HTML already. */
    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A solid-colour PNG ("#RRGGBB"). */
    static byte[] png(String color, int width, int height) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Integer.parseInt(color.substring(1), 16));
        img.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
