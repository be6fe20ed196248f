package com.cynelix.customer.utils;

import android.util.Patterns;

public class StringUtils {

    /**
     * True for null and for text that is empty once trimmed.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmailInValid(String email) {
        return !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
