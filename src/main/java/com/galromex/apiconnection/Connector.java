package com.galromex.apiconnection;

import android.content.Context;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Opens the HTTP connections Sender uses. Sender sets the method and writes any body itself, so
 * the connection is returned unconnected, with output enabled for the bodies Sender writes.
 */
class Connector {
    private static final int TIMEOUT = 30000;

    static HttpURLConnection getConnect(String url) throws IOException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            return connection;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The server address: the MainURL stored in the local settings when it holds one, otherwise
     * Sender's default.
     */
    static String baseUrl(Context context, String defaultUrl) {
        String mainUrl = new LocalDBConnection(context).getCurrentSettings().MainURL;
        if (mainUrl == null || mainUrl.trim().isEmpty()) {
            return defaultUrl;
        }
        mainUrl = mainUrl.trim();
        return mainUrl.endsWith("/") ? mainUrl : mainUrl + "/";
    }
}
