package com.lanviza;

import android.content.Context;

import com.lanviza.c.StackTraceSender;
import com.lanviza.f.c.d;

import java.util.UUID;

/**
 * Stand-in for the LanviZa crash-report SDK, which can't be had here: it runs the app's own
 * StackTraceSender on the app's files dir, with the reporter in f.c.d in place of the SDK's upload.
 */
public final class LanviZa {

    private LanviZa() {
    }

    /**
     * Sends the traces that earlier runs saved, then reports each uncaught crash of this session and
     * hands it on to the handler that was there before.
     */
    public static void begin(Context context, String appToken) {
        final String sessionToken = UUID.randomUUID().toString();
        final StackTraceSender sender = new StackTraceSender(new d(appToken), context.getFilesDir().getAbsolutePath());
        sender.sendStackTraces();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                sender.reportCrash(sessionToken, throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
