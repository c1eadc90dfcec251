package com.galromex.apiconnection;

import android.content.Context;

import com.galromex.crmdomain.LocalDB.LocalDBConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Opens the HTTP connections Sender uses. Sender sets the method and writes any body itself, so
 * the connection is returned unconnected and doOutput is left alone (GET requests stay GETs).
 */
class Connector {
    private static final int TIMEOUT = 30000;

    static HttpURLConnection getConnect(String url) throws IOException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(escape(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoInput(true);
            return connection;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Raw query values (a scanned code, a Wi-Fi name in quotes) may hold characters a URL cannot
     * carry as they are: these are percent-encoded, as Android's own HTTP client does (spaces,
     * quotes, angle brackets, non-ASCII); existing %XX escapes stay as they are.
     */
    private static String escape(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            if (b <= ' ' || b == 127 || "\"'<>".indexOf(b) >= 0) {
                out.append(String.format("%%%02X", b & 0xff));
            } else {
                out.append((char) b);
            }
        }
        return out.toString();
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
