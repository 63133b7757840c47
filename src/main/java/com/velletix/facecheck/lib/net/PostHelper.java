package com.velletix.facecheck.lib.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velletix.facecheck.lib.util.ErrorCode;
import com.velletix.facecheck.lib.util.Loggers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POST request helper
 * 发送post请求的帮助类
 *
 */
public class PostHelper {

    /**
     * deal with the inputStream of the http response
     *
     * @param inputStream the inputStream of the http response,网络请求的返回值转换成的字节流
     * @return the string result of the http response,网络请求的最终结果
     */
    private static String readStream(InputStream inputStream) {
        // Reads until the end of the stream. If reading fails, whatever was read so far is
        // returned. The bytes are decoded with the platform default charset.
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Loggers.eThird("dealResponseResult: e=" + e.getMessage());
        }
        return new String(bos.toByteArray());
    }

    /**
     * map to String ,when post data
     *
     * @param paramsMap param map , params of the post, post的参数map
     * @param charset   the charset of the param
     * @return String buffer, string data of the params,post参数转换成的字符串
     */
    private static StringBuffer buildQueryString(Map<String, String> paramsMap, String charset) {
        // Only values are URL-encoded; keys are appended as they are. With an empty map,
        // deleteCharAt(-1) throws, which is caught, so the result is an empty string.
        StringBuffer params = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                params.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), charset)).append("&");
            }
            params.deleteCharAt(params.length() - 1);
        } catch (Exception e) {
            Loggers.eThird("getRequestData: e=" + e.getMessage());
        }
        return params;
    }

    /**
     * @param buildUrl    the url of the net request
     * @param paramsMap   param map if the http request
     * @param resultClass the class the response body is parsed into
     * @param callback    receives the parsed response or an error code
     */
    public static <T> void postData(final String buildUrl, final Map<String, String> paramsMap, final Class<T> resultClass, final ResponseCallback<T> callback) {

        // The request runs on the calling thread and blocks it for up to the 15 s connect and 15 s
        // read timeouts. A non-200 status or an I/O failure gives C1015. A body that is not valid
        // JSON for resultClass gives C1019.
        Loggers.e("XYFaceCheckSDK", "url="+buildUrl);
        Loggers.i("XYFaceCheckSDK", "params="+paramsMap);

        // After URL-encoding the values are plain ASCII, so getBytes gives the same bytes under
        // any default charset, apart from non-ASCII keys.
        byte[] data = buildQueryString(paramsMap, "utf-8").toString().getBytes();

        try {

            HttpURLConnection con = (HttpURLConnection) new URL(buildUrl).openConnection();

            con.setConnectTimeout(15 * 1000);
            con.setReadTimeout(15 * 1000);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body has to be written before getResponseCode. Reading the status sends the
            // request and ends the output phase.
            con.getOutputStream().write(data);
            int statusCode = con.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK) {
                String response = readStream(con.getInputStream());
                Loggers.e("XYFaceCheckSDK", "result="+response);
                T result = new Gson().fromJson(response, resultClass);
                callback.onSuccess(result);
            } else {
                callback.onFailure(ErrorCode.CODE_C1015);
            }
        } catch (Exception e) {
            Loggers.eThird("submitPostData: e=" + e.getMessage());
            if (e instanceof JsonParseException) {
                callback.onFailure(ErrorCode.CODE_C1019);
            } else {
                callback.onFailure(ErrorCode.CODE_C1015);
            }
        }
    }

}
