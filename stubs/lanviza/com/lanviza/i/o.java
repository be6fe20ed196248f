package com.lanviza.i;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the LanviZa SDK's stack trace helpers.
 */
public final class o {

    private o() {
    }

    public static String a(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The first line of a stack trace: the exception and its message.
     */
    public static String a(String stackTrace) {
        int end = stackTrace.indexOf('\n');
        return (end < 0 ? stackTrace : stackTrace.substring(0, end)).trim();
    }
}
