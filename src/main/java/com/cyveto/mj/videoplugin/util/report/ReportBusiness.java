/*
 * Each ReportClickBean is serialised to JSON on the caller's thread, then POSTed from a new thread
 * per call. The caller gets no result; the response code or the failure is only logged.
 */
package com.cyveto.mj.videoplugin.util.report;

import android.util.Log;

import com.cyveto.mj.videoplugin.bean.ReportClickBean;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the plugin's click reports to the report server, one JSON object per click, off the main
 * thread.
 */
public class ReportBusiness {

    public static final String REPORT_URL = "http://mj.cyveto.example/mj/report/click";

    private static ReportBusiness instance;

    public static synchronized ReportBusiness getInstance() {
        if (instance == null) {
            instance = new ReportBusiness();
        }
        return instance;
    }

    private ReportBusiness() {
    }

    public void reportClick(ReportClickBean bean) {
        // Serialising before the thread starts captures the bean as it is at call time, so later
        // changes to it are not sent.
        final String json = new Gson().toJson(bean);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(REPORT_URL).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Limits of 10 s on connecting and on reading keep a stalled server from
                    // holding the thread for long.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    // Reading the response code makes the connection complete the exchange and
                    // wait for the server's reply.
                    Log.i("ReportBusiness", "report " + json + " -> " + connection.getResponseCode());
                } catch (Exception e) {
                    Log.i("ReportBusiness", "report failed: " + e);
                } finally {
                    if (connection != null) {
                        // disconnect runs on both the success and the failure path.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
