package com.lanviza;

/**
 * Stand-in for the LanviZa SDK's constants: the log tag.
 */
public final class a_2 {
    public static final String a = "LanviZa";

    private a_2() {
    }
}
