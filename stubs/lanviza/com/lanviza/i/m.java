package com.lanviza.i;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Stand-in for the LanviZa SDK's file name filter: accepts the names that start with a prefix.
 */
public class m implements FilenameFilter {
    private final String prefix;

    public m(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(prefix);
    }
}
