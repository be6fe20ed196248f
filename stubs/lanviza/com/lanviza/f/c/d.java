package com.lanviza.f.c;

import android.util.Log;

import com.lanviza.a_2;

/**
 * Stand-in for the LanviZa SDK's upload of a crash report: it logs the report and completes the
 * callback, if one is given.
 */
public class d {
    private final String appToken;

    public d(String appToken) {
        this.appToken = appToken;
    }

    public void a(String data, String sessionToken, c callback) {
        Log.i(a_2.a, "Report for " + appToken + ", session " + sessionToken + ": " + data);
        if (callback != null) {
            callback.a();
        }
    }
}
