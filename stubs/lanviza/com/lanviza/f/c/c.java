package com.lanviza.f.c;

import android.util.Log;

import com.lanviza.a_2;

import java.io.File;

/**
 * Stand-in for the LanviZa SDK's send callback for a saved trace: once the report is sent, the
 * trace's file is removed.
 */
public class c {
    private final String path;

    public c(String path) {
        this.path = path;
    }

    public void a() {
        if (!new File(path).delete()) {
            Log.w(a_2.a, "Could not remove " + path);
        }
    }
}
