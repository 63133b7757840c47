package com.velletix.action.net;

import com.velletix.action.interf.StringCallback;
import com.velletix.camera.view.utils.XYAWLogger;
import com.velletix.facecheck.lib.net.JsonUtils;
import com.velletix.facecheck.lib.util.ThreadManager;
import com.velletix.facecheck.lib.util.XYConstant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The action service: the switch (whether to collect all pictures) and the picture upload. Both
 * post form fields off the main thread and hand the response body, or null on failure, to the
 * callback. (PostHelper is not used: its logging builds XYFaceCheckSDK, whose Handler needs a
 * Looper, so on a pool thread before the SDK exists the request dies without a callback.)
 */
public class ActionApi {
    public static final String SWITCH_PATH = "/gateway/cvas-auth/entry/sdk/action/switch";
    public static final String UPLOAD_PATH = "/gateway/cvas-auth/entry/sdk/action/upload";

    public static void requestStatus(StringCallback callback) {
        post(SWITCH_PATH, new HashMap<String, String>(), callback);
    }

    /** images: Base64 pictures, sent as the JSON array text of the field "images". */
    public static void uploadImages(List<String> images, StringCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("images", JsonUtils.toJson(images));
        post(UPLOAD_PATH, params, callback);
    }

    private static void post(final String path, final Map<String, String> params, final StringCallback callback) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "utf-8"));
                    }
                    HttpURLConnection con = (HttpURLConnection) new URL(XYConstant.Base_URL + path).openConnection();
                    con.setConnectTimeout(15 * 1000);
                    con.setReadTimeout(15 * 1000);
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.getOutputStream().write(form.toString().getBytes("utf-8"));
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = con.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        for (int len; (len = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, len);
                        }
                        body = out.toString("utf-8");
                    }
                } catch (Exception e) {
                    XYAWLogger.e("post " + path + " failed: " + e.getMessage());
                }
                callback.onResult(body);
            }
        });
    }
}
