/*
 * Sends one HTTP request to the server and returns the reply body as a single string, or "" on any
 * failure. The caller builds it with a path, a query string, a method name and an optional byte
 * body, may turn the progress dialog off, then calls Execute. Execute picks the GET or POST
 * routine. Both routines join Connector's base address, the path and the query, open a connection
 * there and read the body through Stream2String, keeping the dialog up while they work.
 */
package com.galromex.apiconnection;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.galromex.galroMexDialogs.ProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

public class Sender {
    /**
     * Start address handed to Connector.baseUrl; each request replaces it with the full address,
     * including path and query.
     */
    private String urlAddress = "https://crm-server.example/";
    private String Path;
    private String Parameters;
    private String actionType;
    private byte[] byteArray;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Defaults to true. While it is true, the context must be an AppCompatActivity, because both
     * routines cast it to reach a fragment manager and a ClassCastException is not caught.
     */
    private boolean showProgress = true;

    public Sender(Context con, String path, String parameters, String parameterType) {
        context = con;
        Path = path;
        Parameters = parameters;
        actionType = parameterType;
        byteArray = null;
        progressDialog = new ProgressDialog();
        progressDialog.setStyle(1, 0);
    }

    /**
     * The byte array becomes the POST body; the string parameters still travel in the query
     * string.
     */
    public Sender(Context con, String path, String parameters, byte[] byteArray, String parameterType) {
        context = con;
        Path = path;
        Parameters = parameters;
        actionType = parameterType;
        this.byteArray = byteArray;
        progressDialog = new ProgressDialog();
        progressDialog.setStyle(1, 0);
    }

    /**
     * Any actionType other than exactly "GET" or "POST" skips both routines and returns "".
     */
    public String Execute() {
        String result = "";

        switch (actionType) {
            case "GET":
                result = sendGetRequest();
                break;
            case "POST":
                result = sendPostRequest();
                break;
        }

        return result;
    }

    private String sendGetRequest() {
        String response = "";
        try {
            if (showProgress) {
                progressDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
            }
            urlAddress = Connector.baseUrl(context, urlAddress) + Path + Parameters;
            HttpURLConnection urlConnection = Connector.getConnect(urlAddress);
            // No connection came back, so the dialog is closed and "" returned without reading.
            if (urlConnection == null) {
                if (showProgress) {
                    progressDialog.dismiss();
                }
                return response;
            }
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            response = Stream2String(in);
            in.close();
            if (showProgress) {
                progressDialog.dismiss();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (showProgress) {
                progressDialog.dismiss();
            }
            return response;
        }
        return response;
    }

    private String sendPostRequest() {
        String response = "";
        try {
            if (showProgress) {
                progressDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
            }
            urlAddress = Connector.baseUrl(context, urlAddress) + Path + Parameters;
            HttpURLConnection urlConnection = Connector.getConnect(urlAddress);
            if (urlConnection == null) {
                if (showProgress) {
                    progressDialog.dismiss();
                }
                return response;
            }
            // The method is set before any output stream is requested. A body is written only when
            // byteArray is non-null; otherwise the POST carries no body.
            urlConnection.setRequestMethod("POST");
            if (byteArray != null) {
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                try {
                    os.write(byteArray, 0, byteArray.length);
                    os.flush();
                } catch (IOException e) {
                    urlConnection.disconnect();
                    throw e;
                } finally {
                    writer.close();
                }
            }
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            response = Stream2String(in);
            in.close();
            if (showProgress) {
                progressDialog.dismiss();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (showProgress) {
                progressDialog.dismiss();
            }
            return response;
        }
        return response;
    }

    /**
     * Joins lines with no separator, since readLine drops line endings: a body "a\nb" becomes
     * "ab". Any exception while reading yields "".
     */
    private String Stream2String(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String result = "";
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                result += line;
            }
            is.close();
        } catch (Exception e) {
            return "";
        }
        return result;
    }

    /**
     * Pass false for background calls so no dialog is shown and the activity cast is skipped.
     */
    public void setProgress(boolean value) {
        showProgress = value;
    }
}
