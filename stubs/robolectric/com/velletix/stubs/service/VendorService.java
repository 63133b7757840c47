/*
 * Stand-in for the vendor's HTTP service (live-picture check, face comparison, callback report,
 * action switch and image upload), which can't be reached here. Tests and tries start it.
 */
package com.velletix.stubs.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velletix.action.net.ActionApi;
import com.velletix.facecheck.lib.util.IdCardUtils;
import com.velletix.facecheck.lib.util.StringUtils;
import com.velletix.facecheck.lib.util.XYConstant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * A JDK com.sun.net.httpserver server on 127.0.0.1 and a free port; start() points XYConstant.Base_URL
 * at it. A request's form field {@code content} is decrypted (AES/ECB/PKCS5Padding under
 * XYConstant.ENCRYPT_KEY_AES_OCR, Base64) and its {@code sign} checked with
 * StringUtils.getSingParams over the other fields. The licence service gets no stand-in.
 */
public class VendorService {
    private final String configValue;
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private HttpServer server;

    public VendorService() {
        this("true");
    }

    /**
     * @param configValue the switch's configValue
     */
    public VendorService(String configValue) {
        this.configValue = configValue;
    }

    /**
     * Binds 127.0.0.1 on a free port and sets XYConstant.Base_URL to the server's address.
     */
    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        XYConstant.Base_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        return XYConstant.Base_URL;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Every request received on the path, in order: the decrypted content's fields where the
     * request carried content, otherwise its form fields.
     */
    public List<Map<String, String>> requests(String path) {
        synchronized (requests) {
            List<Map<String, String>> list = requests.get(path);
            return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        Map<String, String> fields = form;
        JsonObject body = new JsonObject();
        if (form.containsKey("content")) {
            fields = decrypt(form.get("content"));
            if (fields == null) {
                fields = form;
                fail(body, "S0002", "content无法解密");
            } else if (!checkSign(fields)) {
                fail(body, "S0001", "签名错误");
            }
        }
        synchronized (requests) {
            if (!requests.containsKey(path)) {
                requests.put(path, new ArrayList<Map<String, String>>());
            }
            requests.get(path).add(fields);
        }

        if (body.has("success")) {
            // a bad content or sign is answered as it is
        } else if (XYConstant.URL_ENHANCEDBIOPSY.equals(path) || XYConstant.URL_ASSESSMENT.equals(path)) {
            if (!form.containsKey("content")) {
                fail(body, "S0003", "缺少content");
            } else {
                ok(body);
                body.add("data", XYConstant.URL_ENHANCEDBIOPSY.equals(path) ? livePic(fields) : compare(fields));
            }
        } else if (XYConstant.URL_CALLBACK.equals(path)) {
            ok(body);
        } else if (ActionApi.SWITCH_PATH.equals(path)) {
            body.addProperty("success", true);
            JsonObject result = new JsonObject();
            result.addProperty("configValue", configValue);
            body.add("result", result);
        } else if (ActionApi.UPLOAD_PATH.equals(path)) {
            try {
                JsonArray images = JsonParser.parseString(form.get("images")).getAsJsonArray();
                body.addProperty("success", true);
                body.addProperty("count", images.size());
            } catch (RuntimeException e) {
                fail(body, "S0004", "images不是图片数组");
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = asciiJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The live-picture check: code "0" when image is a picture, else "4". */
    private JsonObject livePic(Map<String, String> fields) {
        boolean picture = isPicture(fields.get("image"));
        return data(picture ? "0" : "4", picture ? "活体检测通过" : "软件模拟攻击", fields.get("trans_id"));
    }

    /** The face comparison: code "0" when photo is a picture, id_no valid and id_name given. */
    private JsonObject compare(Map<String, String> fields) {
        String desc = null;
        if (!isPicture(fields.get("photo"))) {
            desc = "照片无法识别";
        } else if (!IdCardUtils.isValidatedAllIdcard(fields.get("id_no"))) {
            desc = "身份证号码有误";
        } else if (StringUtils.getNullString(fields.get("id_name")).isEmpty()) {
            desc = "姓名为空";
        }
        return data(desc == null ? "0" : "1", desc == null ? "比对成功" : desc, fields.get("trans_id"));
    }

    private static JsonObject data(String code, String desc, String transId) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("desc", desc);
        data.addProperty("trans_id", transId);
        data.addProperty("trade_no", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("fee", "Y");
        return data;
    }

    private static void ok(JsonObject body) {
        body.addProperty("success", true);
        body.addProperty(XYConstant.KEY_CODE, "0");
        body.addProperty(XYConstant.KEY_MSG, "成功");
    }

    private static void fail(JsonObject body, String code, String msg) {
        body.addProperty("success", false);
        body.addProperty(XYConstant.KEY_CODE, code);
        body.addProperty(XYConstant.KEY_MSG, msg);
    }

    private static boolean isPicture(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64))) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean checkSign(Map<String, String> fields) {
        Map<String, String> others = new HashMap<>(fields);
        String sign = others.remove("sign");
        return sign != null && sign.equals(StringUtils.getSingParams(others));
    }

    private static Map<String, String> decrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                    XYConstant.ENCRYPT_KEY_AES_OCR.getBytes(StandardCharsets.UTF_8), "AES"));
            String json = new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
            return new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** JSON text with non-ASCII characters escaped, as PostHelper reads in the platform charset. */
    private static String asciiJson(JsonObject body) {
        String json = body.toString();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 0x80) {
                text.append(c);
            } else {
                text.append(String.format("\\u%04x", (int) c));
            }
        }
        return text.toString();
    }
}
