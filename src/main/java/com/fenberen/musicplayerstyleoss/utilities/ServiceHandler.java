package com.fenberen.musicplayerstyleoss.utilities;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes plain HTTP calls to the web services and returns their body as text.
 */
public class ServiceHandler {

    public final static int GET = 1;
    public final static int POST = 2;

    /**
     * Returns the body of the answer, or null when the call fails or the answer is not 2xx.
     * Throws nothing, so callers may use it outside a try.
     */
    public String makeServiceCall(String url, int method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url.replace(" ", "+")).openConnection();
            connection.setRequestMethod(method == POST ? "POST" : "GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() / 100 != 2)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e("ServiceHandler", "" + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
