/*
 * Sends JSON payloads over HTTP to one shared endpoint and returns the response body as text. The
 * three doRequest overloads build or take a JSON string and hand it to post(String, String, ...),
 * which passes the body through Encrypt2.encode and Encrypt2.compress on the way out, and through
 * Encrypt2.decompress and Encrypt2.decode on the way back. A form-encoded post and a get are also
 * offered, the latter reading its reply through the same Encrypt2 steps. The target of doRequest
 * lives in the static url field, which setDebug can swap. Each network method catches every
 * exception and returns null, so callers must treat null as failure.
 */
package com.synodex.sdk.a.utils;

import com.synodex.sdk.a.AdLog;
import com.synodex.sdk.a.DeviceInfo;
import com.synodex.sdk.a.Logger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils {
    /**
     * Separator written after every key=value pair; getQuery strips the last one.
     */
    private static final String URL_PARAM_CONNECT_FLAG = "&";

    /**
     * Builds a key=value&key=value query from params, URL-encoding each value with the given
     * charset, and returns "" for a null or empty map.
     */
    private static String getQuery(Map params, String encoding) {
        if (null == params || params.keySet().size() == 0) {
            return "";
        }
        StringBuffer url = new StringBuffer();
        for (Object key : params.keySet()) {
            String k = String.valueOf(key);
            // Keys are turned into Strings and looked up again, so a key whose String form is not
            // itself a key (an Integer 5 looked up as "5") is skipped.
            if (!params.containsKey(k)) {
                continue;
            }
            Object obj = params.get(k);
            // A null value becomes an empty string, giving "k=" in the query.
            String value = "";
            if (obj != null) {
                value = obj.toString();
            }
            try {
                // If the charset name is not supported the value is left unencoded and still
                // appended.
                value = URLEncoder.encode(value, encoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url.append(k).append("=").append(value);
            url.append(URL_PARAM_CONNECT_FLAG);
        }
        String urlString = url.toString();
        // Trims the trailing '&', so {a=1, b=2} yields "a=1&b=2" rather than "a=1&b=2&".
        if (URL_PARAM_CONNECT_FLAG.equals("" + urlString.charAt(urlString.length() - 1))) {
            urlString = urlString.substring(0, urlString.length() - 1);
        }
        return urlString;
    }

    /**
     * Shared endpoint for every doRequest overload; setDebug can replace it.
     */
    private static String url = "http://nsdk.sdk.example/aInterface";

    /**
     * Only a true argument changes the endpoint, and nothing here switches it back, so the swap
     * lasts for the rest of the process.
     */
    public static void setDebug(boolean isDebug) {
        if (isDebug) {
            url = "http://ntest.sdk.example/nsdk/aInterface";
        }
    }

    /**
     * Wraps requestId plus the optional adlog and deviceInfo builds into one JSON object and posts
     * it, discarding the reply; a null reply only logs the payload that was sent.
     */
    public static void doRequest(AdLog adlog, DeviceInfo deviceInfo, int requestId) {
        try {

            JSONObject postJson = new JSONObject();
            postJson.put("requestId", requestId);
            if (adlog != null) {
                postJson.put("adlog", adlog.build());
            }
            if (deviceInfo != null) {
                postJson.put("deviceInfo", deviceInfo.build());
            }

            // Ten seconds, used for both the connect and read timeouts inside post.
            int timeout = 10 * 1000;
            String charset = "utf-8";
            String ret = HttpUtils.post(url, postJson.toString(), charset, timeout);

            if (ret == null) {
                Logger.d("synodex", postJson.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an already serialised JSON string and reports true only when post returned a non-null
     * body.
     */
    public static boolean doRequest(String obj) {
        try {
            int timeout = 10 * 1000;
            String charset = "utf-8";
            String ret = HttpUtils.post(url, obj, charset, timeout);
            if (ret == null) {
                Logger.d("synodex", obj);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts obj and parses the reply as JSON; when post returns null, building the JSONObject
     * throws, the catch below takes it and null is returned.
     */
    public static JSONObject doRequest(JSONObject obj) {
        try {

            int timeout = 10 * 1000;
            String charset = "utf-8";
            String ret = HttpUtils.post(url, obj.toString(), charset, timeout);

            if (ret == null) {
                Logger.d("synodex", obj);
            }
            return new JSONObject(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sends obj as the POST body to url and returns the processed reply, or null if any step
     * throws. The Content-Type header names the given charset, but the body itself is produced by
     * Encrypt2.
     */
    public static String post(String url, String obj, String
            encoding, int timeout) {
        String body = null;
        try {
            URL httpUrl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            //设置是否允许用户在执行 HTTP 请求时与 URL 进行交互
            conn.setAllowUserInteraction(false);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/html"
                    + ";charset=" + encoding);

            // The payload is transformed by Encrypt2.encode before compress writes it to the
            // connection's output stream, and the reply is undone in the reverse order, decompress
            // then decode.
            obj = Encrypt2.encode(obj, "2");
            OutputStream output = conn.getOutputStream();
            Encrypt2.compress(output, obj, "1");

            // Reading the input stream is what sends the request and waits for the reply, bounded
            // by the read timeout.
            InputStream in = conn.getInputStream();

            body = Encrypt2.decode(Encrypt2.decompress(in, "1"), "2");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Form-encoded POST: params are flattened by getQuery, written as the body, and the reply is
     * read as plain text by getString.
     */
    public static String post(String url, Map params,
                              String encoding, int timeout) {
        String body = null;
        try {

            String query = getQuery(params, encoding);
            URL httpUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            //设置是否允许用户在执行 HTTP 请求时与 URL 进行交互
            conn.setAllowUserInteraction(false);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded"
                            + ";charset=" + encoding);
            // Closing the writer after flush finishes the request body before the response is
            // read.
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(conn.getOutputStream()));
            writer.write(query);
            writer.flush();
            writer.close();

            body = getString(conn.getInputStream(), encoding);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Plain GET with no body; the reply goes through the same Encrypt2 decompress and decode steps
     * as the encrypted post.
     */
    public static String get(String url,
                              String encoding, int timeout) {
        String body = null;
        try {

            URL httpUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            //设置是否允许用户在执行 HTTP 请求时与 URL 进行交互
            conn.setAllowUserInteraction(false);
            conn.setUseCaches(false);

            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded"
                            + ";charset=" + encoding);


            InputStream in = conn.getInputStream();

            body = Encrypt2.decode(Encrypt2.decompress(in, "1"), "2");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }


    /**
     * post/get 请求获取返回数据
     */
    public static String getString(InputStream is,
                                   String encoding) throws Exception {
        // Reads the whole stream into memory and decodes it with encoding, falling back to utf-8
        // when it is null or empty.
        ByteArrayOutputStream baos = null;
        String string = null;
        try {
            encoding = (encoding == null || "".equals(encoding)) ? "utf-8" : encoding;
            baos = new ByteArrayOutputStream();
            int i = -1;
            byte[] buffer = new byte[1024];
            // Copies 1 KB chunks until read returns -1 at end of stream; a read error is caught
            // below and leaves the result null.
            while ((i = is.read(buffer)) > 0) {
                baos.write(buffer, 0, i);
            }
            baos.flush();
            string = baos.toString(encoding);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The input stream is always closed, and an exception from this close is not caught,
            // so it reaches the caller.
            is.close();
        }
        return string;
    }
}
