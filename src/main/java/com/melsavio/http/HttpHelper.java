/*
 * Sends one JSON POST per call to the server whose base address is the config_server_url string
 * resource, and hands back the status code with the raw body bytes. The HttpRequest path is
 * appended to that address, its data is written as the body, and the reply is read into a new
 * HttpResponse; any IOException gives null instead.
 */
package com.melsavio.http;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nostalgia.appnes.R;

/**
 * Posts requests to the config server named by the config_server_url setting.
 */
public class HttpHelper {
    private static final int TIMEOUT_MS = 10000;

    /**
     * Returns the status code and body, or null when the server cannot be reached.
     */
    public static HttpResponse execute(HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            // The path is appended as it is, with no separator added between it and the base
            // address.
            URL url = new URL(Utils.getApp().getString(R.string.config_server_url) + request.path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(request.data);
            out.close();

            HttpResponse response = new HttpResponse();
            response.code = connection.getResponseCode();
            // HttpURLConnection's getInputStream throws for codes of 400 and above, so the error
            // stream is read for those; the body of, say, a 404 is returned rather than lost.
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.data = ConvertUtils.inputStream2Bytes(in);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure alike, so the connection is released either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
