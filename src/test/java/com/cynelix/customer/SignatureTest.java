/*
 * Follows the customer form into the signature step with the signature preference on. Filling the
 * form opens the signature activity without posting anything, and submitting an empty pad is
 * refused. A drawn stroke is then posted together with the form fields as a multipart upload.
 */
package com.cynelix.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cynelix.customer.activity.SignatureActivity;
import com.cynelix.customer.utils.Pref;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignatureTest extends AppTestBase {

    @Test
    public void formHandsOnToTheSignatureWhichIsPostedWithTheForm() throws Exception {
        // With this preference set, the form hands off to the signature screen instead of posting,
        // as the zero request count confirms.
        Pref.setValueboolean(RuntimeEnvironment.getApplication(), str(R.string.pref_sign), true);
        AddCustomerTest.fill(start(0), "Ann", "Lee", "ann@example.com", "5551234567", "", true);
        Intent intent = nextStarted();
        assertEquals(SignatureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, server.getRequestCount());

        // The captured intent is replayed, so the signature activity gets the form values that
        // later appear in the posted body.
        View root = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get().getWindow().getDecorView();
        click(root, R.id.btSubmit);
        assertEquals(str(R.string.sign_empty), awaitDialog());

        View pad = root.findViewById(R.id.signature_pad);
        long now = SystemClock.uptimeMillis();
        // Down, two moves and up draw a short diagonal stroke through (10,10), (40,30), (70,50)
        // and (100,70), 20 ms apart.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, actions[i], 10 + i * 30, 10 + i * 20, 0));
        }
        answer("{\"status\":true,\"message\":[\"Customer added\"]}");
        click(root, R.id.btSubmit);
        RecordedRequest request = request();
        assertEquals("/api/add_clover_customer", request.getPath());
        String body = request.getBody().readUtf8();
        // The body is checked by substring rather than compared whole; the signature travels as a
        // PNG file part named signature.png.
        for (String part : new String[]{"name=\"merchant_id\"", "name=\"first_name\"", "Ann", "ann@example.com",
                "5551234567", "name=\"gender\"", "filename=\"signature.png\"", "image/png", "PNG"}) {
            assertTrue(part, body.contains(part));
        }
        assertEquals("Customer added", awaitDialog());
    }
}
