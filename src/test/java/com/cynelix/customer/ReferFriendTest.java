/*
 * Checks that the Refer a Friend screen validates the email locally, then looks the customer up by
 * email and opens the same redeem dialog as the Rewards screen.
 */
package com.cynelix.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class ReferFriendTest extends AppTestBase {

    @Test
    public void emailIsCheckedThenTheCustomerIsLookedUp() throws Exception {
        View root = start(R.id.nav_refer_friend).findViewById(R.id.container);
        type(root, R.id.etEmail, "ann@");
        click(root, R.id.btRefer);
        assertEquals(str(R.string.SU_error_email_format), error(root, R.id.il_email));
        // A request count of zero shows that the malformed address never reached the server.
        assertEquals(0, server.getRequestCount());

        type(root, R.id.etEmail, "ann@example.com");
        answer(RewardTest.FOUND);
        click(root, R.id.btRefer);
        RecordedRequest request = request();
        assertEquals("/api/get_customer_using_email_or_phone", request.getPath());
        assertEquals("ann@example.com", form(request).get("email"));
        awaitDialog();
        assertTrue(dialog() instanceof ReedmeDialog);
    }
}
