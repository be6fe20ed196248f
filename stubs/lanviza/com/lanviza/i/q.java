package com.lanviza.i;

/**
 * Stand-in for the LanviZa SDK's path helper for log lines: the path is passed through as it is.
 */
public final class q {

    private q() {
    }

    public static String b(String path) {
        return path;
    }
}
