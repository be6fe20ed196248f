/*
 * Reads a file as UTF-8 text, or writes bytes, logging write failures.
 */
package com.lanviza.i;

import android.util.Log;

import com.lanviza.a_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the LanviZa SDK's file helpers.
 */
public final class g {

    private g() {
    }

    public static String a(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void a(File file, byte[] data) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(a_2.a, "Could not write " + file, e);
        }
    }
}
