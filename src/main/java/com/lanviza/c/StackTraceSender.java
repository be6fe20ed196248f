/*
 * Writes crash reports to files in a given directory and replays them later. reportCrash builds a
 * JSON report, saves it wrapped with its session token, and then passes it at once to reporter.a.
 * sendStackTraces lists the matching files left in that directory, reads each one, and passes its
 * inner data and token to reporter.a along with an object built from the file's path. A null
 * directory turns off both saving and replay.
 */
package com.lanviza.c;

import android.util.Log;

import com.lanviza.a_2;
import com.lanviza.f.c.d;
import com.lanviza.i.g;
import com.lanviza.i.m;
import com.lanviza.i.o;
import com.lanviza.i.q;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StackTraceSender {
    private final d reporter;
    private final String directory;

    public StackTraceSender(d reporter, String directory) {
        this.reporter = reporter;
        this.directory = directory;
    }

    public void sendStackTraces() {
        String[] traceNames = findStackTraces();
        // Null covers a null directory as well as an empty or failed listing, so nothing is sent
        // in any of those cases.
        if (traceNames == null) return;

        for (String traceName : traceNames) {
            try {
                Log.v(a_2.a, "Sending " + traceName);
                File trace = new File(directory + "/" + traceName);
                String data = g.a(trace);

                log("Read this from file: '" + data + "'");

                JSONObject json = new JSONObject(data);
                // A file without a sessionToken key is only logged and skipped; nothing in this
                // method deletes it.
                if (!json.has("sessionToken")) {
                    log("NO SESSION TOKEN IN " + q.b(traceName));
                } else {
                    log("Sending crash report with sessionToken " + json.getString("sessionToken"));
                    reporter.a(json.getString("data"), json.getString("sessionToken"), new com.lanviza.f.c.c(trace.getAbsolutePath()));
                }

            } catch (Exception e) {
                // A file that cannot be read or parsed, or that lacks a data key, is logged and
                // skipped, and the loop goes on to the next trace.
                logError("Could not read stack trace data from " + traceName, e);
            }
        }
    }

    private String[] findStackTraces() {
        String[] traceNames = null;
        Log.v(a_2.a, "Absolute path: " + directory);
        if (directory != null) {
            try {
                File exceptionDir = new File(directory + "/");
                traceNames = exceptionDir.list(new m("lanviza-stacktrace"));
                if (traceNames != null && traceNames.length > 0) {
                    log("Found " + traceNames.length + " traces");
                } else {
                    log("No previous stack traces found");
                    traceNames = null;
                }
            } catch (Exception e) {
                logError("Can't send old exceptions", e);
            }
        }
        return traceNames;
    }

    public void reportCrash(String sessionToken, Throwable throwable) {
        try {
            String stackTrace = o.a(throwable);
            String error = o.a(stackTrace);

            JSONObject json = new JSONObject();
            // This is seconds since the epoch: a value of 123456 ms becomes 123.
            json.put("timestamp", System.currentTimeMillis() / 1000);
            json.put("message", error);
            json.put("stackTrace", stackTrace);

            // The report is saved before the send, so a copy is already on disk for
            // sendStackTraces when reporter.a is called.
            saveStackTrace(sessionToken, json);

            Log.i(a_2.a, "Sending crash " + json.toString());
            reporter.a(json.toString(), sessionToken, null);

        } catch (JSONException e) {
            Log.e(a_2.a, "Ouch! JSON Exception", e);
        }
    }

    private void saveStackTrace(String sessionToken, JSONObject json) throws JSONException {
        if (directory != null) {
            // Names take the form prefix.token.millis, so the token and the save time keep files
            // apart; the prefix is the same string given to m when the files are listed.
            String dname = q.b(directory + "/lanviza-stacktrace." + sessionToken + "." + System.currentTimeMillis());

            File f = new File(dname);
            JSONObject wrapper = new JSONObject();
            wrapper.put("sessionToken", sessionToken);
            wrapper.put("data", json);
            String data = wrapper.toString();

            g.a(f, data.getBytes());
            Log.i(a_2.a, "Saved stack trace to " + q.b(f.getAbsolutePath()));

        }
    }

    private static void log(String message) {
        Log.v(a_2.a, message);
    }

    private static void logError(String message, Throwable e) {
        Log.e(a_2.a, message, e);
    }
}
