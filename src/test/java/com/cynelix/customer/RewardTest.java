/*
 * Tests customer lookup on the Rewards screen. The email and phone fields clear each other, both
 * are validated locally before anything is sent, and a lookup posts only the field in use. FOUND
 * is the shared canned reply that other tests reuse to reach the redeem dialog.
 */
package com.cynelix.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class RewardTest extends AppTestBase {

    /**
     * Canned lookup reply: one customer with id 5 and 250 points, plus a 50-point minimum.
     * RedeemTest and ReferFriendTest rely on these exact values.
     */
    static final String FOUND = "{\"status\":true,\"message\":[\"Found\"],\"data\":[{\"customer_id\":\"5\","
            + "\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"reward_point\":\"250\"}],"
            + "\"reward_settings\":[{\"min_redeem_point\":\"50\",\"redeem_amount\":\"5\"}]}";

    @Test
    public void lookUpByPhoneShowsTheRedeemDialog() throws Exception {
        View root = start(R.id.nav_rewards).findViewById(R.id.container);
        type(root, R.id.etEmail, "ann@example.com");
        type(root, R.id.etPhone, "5551234567");
        // Typing a phone number empties the email field, so only the phone is posted.
        assertEquals("", text(root, R.id.etEmail));
        answer(FOUND);
        click(root, R.id.btSubmit);
        RecordedRequest request = request();
        assertEquals("/api/get_customer_using_email_or_phone", request.getPath());
        Map<String, String> fields = form(request);
        assertEquals("7", fields.get("merchant_id"));
        assertEquals("5551234567", fields.get("phone"));
        // After the phone cleared it, the email key is absent from the form, not sent empty.
        assertFalse(fields.containsKey("email"));
        awaitDialog();
        assertTrue(dialog() instanceof ReedmeDialog);
        assertEquals("Ann Lee", text(dialog().getWindow().getDecorView(), R.id.cust_name));
    }

    @Test
    public void notFoundShowsTheServersMessage() throws Exception {
        View root = start(R.id.nav_rewards).findViewById(R.id.container);
        type(root, R.id.etEmail, "nobody@example.com");
        answer("{\"status\":false,\"message\":[\"No customer found\"]}");
        click(root, R.id.btSubmit);
        assertEquals("nobody@example.com", form(request()).get("email"));
        // When status is false, the dialog shows the server's message text.
        assertEquals("No customer found", awaitDialog());
    }

    @Test
    public void checksAndTheFieldsClearingEachOther() {
        View root = start(R.id.nav_rewards).findViewById(R.id.container);
        // With both fields empty, both errors show at once.
        click(root, R.id.btSubmit);
        assertEquals(str(R.string.SU_error_email_format), error(root, R.id.il_email));
        assertEquals(str(R.string.ac_error_phone), error(root, R.id.il_phone));

        type(root, R.id.etEmail, "ann@");
        click(root, R.id.btSubmit);
        assertEquals(str(R.string.SU_error_email_format), error(root, R.id.il_email));
        // Once an email is typed, only that field is checked and the phone field gets no error.
        assertNull(error(root, R.id.il_phone));

        // Nine digits fail the phone check, whereas the ten-digit number in the first test passed.
        type(root, R.id.etPhone, "555123456");
        assertEquals("", text(root, R.id.etEmail));
        click(root, R.id.btSubmit);
        assertEquals(str(R.string.ac_error_phone), error(root, R.id.il_phone));
        assertNull(error(root, R.id.il_email));

        ((EditText) root.findViewById(R.id.etEmail)).append("a");
        // Appending to the email empties the phone in turn. No check in this test ever sent a
        // request.
        assertEquals("", text(root, R.id.etPhone));
        assertEquals("a", text(root, R.id.etEmail));
        assertEquals(0, server.getRequestCount());
    }
}
