/*
 * Each request goes through handle, which reads the whole body, routes by path and method, and
 * turns any exception into a 500 reply carrying its text; api dispatches on the method name under
 * the object lock and answers with success and data, or success false and a message. Uploads are
 * parsed as ISO-8859-1 text so every byte survives the split, and the first part with a filename
 * is stored under a time-prefixed name.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's server (not here): a small HTTP server on 127.0.0.1 that keeps its data
 * in memory. POST /api takes {"method":...,"data":...}; POST /upload stores a multipart file, which
 * GET /files/NAME then serves. The app reaches it through its SERVER_URL setting.
 */
public class AppServer {
    private final HttpServer server;
    private final File uploadDir;
    private final Map<String, JSONObject> versions = new HashMap<>();
    private final Map<String, List<JSONObject>> goods = new HashMap<>();
    private final Map<String, List<JSONObject>> coupons = new HashMap<>();

    public AppServer() throws IOException {
        uploadDir = Files.createTempDirectory("appserver").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The newest release for an app type (iType) and platform (iPortType). */
    public synchronized void putVersion(int iType, int iPortType, int version, boolean compel, String url) throws Exception {
        versions.put(iType + "/" + iPortType, new JSONObject().put("Version", version).put("Compel", compel).put("Url", url));
    }

    /** Adds a goods service (ID, sName, sIntroduce, sImage, uLiveSvcId, dPrice, iState) to a live. */
    public synchronized void addGood(String liveId, JSONObject good) {
        goods.computeIfAbsent(liveId, k -> new ArrayList<>()).add(good);
    }

    /** Adds a coupon (ID, sName, iType, iValue, iRequire, iState, iEffectDays) to a live. */
    public synchronized void addCoupon(String liveId, JSONObject coupon) {
        coupons.computeIfAbsent(liveId, k -> new ArrayList<>()).add(coupon);
    }

    public File uploadDir() {
        return uploadDir;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.equals("/api") && exchange.getRequestMethod().equals("POST")) {
                reply(exchange, 200, api(new JSONObject(new String(body, StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/upload") && exchange.getRequestMethod().equals("POST")) {
                reply(exchange, 200, upload(exchange.getRequestHeaders().getFirst("Content-Type"), body).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && new File(uploadDir, path.substring(7)).isFile()) {
                reply(exchange, 200, Files.readAllBytes(new File(uploadDir, path.substring(7)).toPath()));
            } else {
                reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject api(JSONObject request) throws Exception {
        JSONObject data = request.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        switch (request.getString("method")) {
            case "GetAppVersion": {
                JSONObject version = versions.get(data.optInt("iType") + "/" + data.optInt("iPortType"));
                return version == null ? fail("没有该应用的版本信息") : ok(version);
            }
            case "GetLiveSvcList":
                return ok(new JSONArray(goods.getOrDefault(data.optString("uLiveId"), new ArrayList<>())));
            case "GetLiveCouponList":
                return ok(new JSONArray(coupons.getOrDefault(data.optString("uLiveId"), new ArrayList<>())));
            case "AlterLiveSvc":
                return toggle(goods, "uLiveSvcId", data.optString("uLiveSvcId"), "商品服务不存在");
            case "AlterLiveCoupon":
                return toggle(coupons, "ID", data.optString("uLiveCouponId"), "优惠券不存在");
            default:
                return fail("未知的接口：" + request.getString("method"));
        }
    }

    /** Flips an item between 上架 (iState 0) and 下架 (iState 1). */
    private JSONObject toggle(Map<String, List<JSONObject>> lists, String key, String id, String missing) throws Exception {
        for (List<JSONObject> list : lists.values()) {
            for (JSONObject item : list) {
                if (!id.isEmpty() && item.optString(key).equals(id)) {
                    item.put("iState", item.optInt("iState") == 0 ? 1 : 0);
                    return ok(item);
                }
            }
        }
        return fail(missing);
    }

    private JSONObject upload(String contentType, byte[] body) throws Exception {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return new JSONObject().put("state", "ERROR").put("message", "not multipart");
        }
        String marker = "--" + contentType.substring(at + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(marker))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String fileName = new File(part.substring(nameAt + 10, part.indexOf('"', nameAt + 10))).getName();
            String content = part.substring(headerEnd + 4, part.length() - 2);
            if (content.isEmpty()) {
                return new JSONObject().put("state", "ERROR").put("message", "空文件");
            }
            String stored = System.nanoTime() + "_" + fileName;
            Files.write(new File(uploadDir, stored).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            return new JSONObject().put("state", "SUCCESS").put("filePath", url() + "/files/" + stored);
        }
        return new JSONObject().put("state", "ERROR").put("message", "no file");
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
