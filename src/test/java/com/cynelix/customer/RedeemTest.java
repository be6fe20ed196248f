/*
 * Tests the redeem dialog reached by looking up a customer on the Rewards screen. It covers the
 * points entry and its dollar preview, the minimum and balance checks, the info popups, and the
 * gift card and refer-a-friend dialogs that follow. Every flow starts in redeem(), which answers
 * the lookup with RewardTest.FOUND (a customer with 250 points); giftCard() and choose() build on
 * it. Each server reply is queued before the click that sends its request, and the recorded form
 * is then checked field by field.
 */
package com.cynelix.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class RedeemTest extends AppTestBase {

    /** Looks Ann up on the Rewards screen and returns the redeem dialog's views. */
    private View redeem() throws Exception {
        // The reply must be queued before the click; request() and awaitDialog() then wait for the
        // lookup and for the redeem dialog it opens.
        View root = start(R.id.nav_rewards).findViewById(R.id.container);
        type(root, R.id.etEmail, "ann@example.com");
        answer(RewardTest.FOUND);
        click(root, R.id.btSubmit);
        request();
        awaitDialog();
        return dialog().getWindow().getDecorView();
    }

    /**
     * Opens the redeem dialog, enters the given points and moves on, asserting that the gift card
     * dialog is now current before returning its views.
     */
    private View giftCard(String points) throws Exception {
        View redeem = redeem();
        type(redeem, R.id.et_reward_point, points);
        click(redeem, R.id.btGiftCard);
        assertTrue(dialog() instanceof GetGiftCardDialog);
        return dialog().getWindow().getDecorView();
    }

    /**
     * Sets both spinners by position: action drives the first spinner and kind the second. The
     * tests treat action 0 with kind 1 as issuing a digital card.
     */
    private static void choose(View root, int action, int kind) {
        ((Spinner) root.findViewById(R.id.spIssueLoad)).setSelection(action);
        ((Spinner) root.findViewById(R.id.spDigitalPhysical)).setSelection(kind);
        // idle() lets the selection listeners run, so the visibility changes are in place before
        // the caller asserts on them.
        idle();
    }

    @Test
    public void pointsValueChecksInfoAndBack() throws Exception {
        View root = redeem();
        Dialog redeem = dialog();
        // The preview works out to a tenth of a dollar per point: 250 points show as $25.0 and 75
        // as $7.5.
        assertEquals("250", text(root, R.id.cust_point));
        assertEquals("= $25.0", text(root, R.id.txt_amount));
        type(root, R.id.et_reward_point, "75");
        assertEquals("= $7.5", text(root, R.id.txt_amount));
        // Seven points is below the 50-point minimum checked next, so the preview shows a dash
        // instead of an amount.
        type(root, R.id.et_reward_point, "7");
        assertEquals("= $ -", text(root, R.id.txt_amount));

        // An empty field gets the same minimum message as 40 points.
        for (String points : new String[]{"40", ""}) {
            type(root, R.id.et_reward_point, points);
            click(root, R.id.btGiftCard);
            assertEquals("Minimum Require Point is 50", awaitDialog());
        }
        // 300 clears the minimum but exceeds the customer's 250 points, so the balance check fires
        // instead.
        type(root, R.id.et_reward_point, "300");
        click(root, R.id.btGiftCard);
        assertEquals("You have not sufficient reward point.", awaitDialog());
        click(root, R.id.ivInfoRedeem);
        assertEquals(str(R.string.redeem_for_digital_msg), awaitDialog());
        click(root, R.id.ivInfoReferFriend);
        assertEquals(str(R.string.get_50_bonus_msg), awaitDialog());

        // Back closes the redeem dialog itself, which is why a reference to it was kept before the
        // popups replaced dialog().
        click(root, R.id.txt_back);
        assertFalse(redeem.isShowing());
    }

    @Test
    public void redeemedPointsBecomeADigitalGiftCard() throws Exception {
        // 100 points at a tenth of a dollar each give the $10.0 that is shown and later posted.
        View root = giftCard("100");
        Dialog card = dialog();
        assertEquals("$10.0", text(root, R.id.amt));
        // Issuing a digital card hides the code field and asks for email or phone, so submitting
        // with neither is refused.
        choose(root, 0, 1);
        click(root, R.id.btGiftCard);
        assertEquals("Please Enter atleast Email or Phone.", awaitDialog());

        type(root, R.id.etEmail, "ann@example.com");
        answer("{\"status\":true,\"message\":[\"Gift card of $10.0 issued\"]}");
        click(root, R.id.btGiftCard);
        RecordedRequest request = request();
        assertEquals("/api/add/gift_card", request.getPath());
        // For a digital issue the form carries amount_type 1 and gift_card_type 2, and code is
        // still sent as xyz even though the code field is hidden.
        Map<String, String> fields = form(request);
        assertEquals("7", fields.get("merchant_id"));
        assertEquals("10.0", fields.get("amount"));
        assertEquals("1", fields.get("amount_type"));
        assertEquals("2", fields.get("gift_card_type"));
        assertEquals("xyz", fields.get("code"));
        assertEquals("ann@example.com", fields.get("email"));
        assertEquals("Gift card of $10.0 issued", awaitDialog());
        // A true status closes the gift card dialog and shows the server's message.
        assertFalse(card.isShowing());
    }

    @Test
    public void onlyIssuingADigitalCardTakesEmailOrPhoneInsteadOfACode() throws Exception {
        View root = giftCard("50");
        // All four spinner combinations are tried; only action 0 with kind 1 swaps the gift code
        // field for the email and phone fields.
        int[][] choices = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int[] choice : choices) {
            choose(root, choice[0], choice[1]);
            boolean digitalIssue = choice[0] == 0 && choice[1] == 1;
            assertEquals(digitalIssue ? View.GONE : View.VISIBLE, root.findViewById(R.id.il_giftCode).getVisibility());
            assertEquals(digitalIssue ? View.VISIBLE : View.GONE, root.findViewById(R.id.llEmailPhone).getVisibility());
        }
        // This combination needs a gift code, so an empty code is refused with the gift code
        // message.
        choose(root, 1, 0);
        click(root, R.id.btGiftCard);
        assertEquals(str(R.string.msg_gift_code), awaitDialog());
        type(root, R.id.etGiftCode, "CARD-9");
        answer("{\"status\":false,\"message\":[\"Unknown card\"]}");
        click(root, R.id.btGiftCard);
        Map<String, String> fields = form(request());
        assertEquals("CARD-9", fields.get("code"));
        // This combination posts amount_type 2 and gift_card_type 1, the reverse of the digital
        // issue case.
        assertEquals("2", fields.get("amount_type"));
        assertEquals("1", fields.get("gift_card_type"));
        // A false status still shows the server's message.
        assertEquals("Unknown card", awaitDialog());
    }

    @Test
    public void referAFriendForTheCustomer() throws Exception {
        // The refer button on the redeem dialog opens a separate refer dialog for the customer
        // found.
        click(redeem(), R.id.btRefer);
        assertTrue(dialog() instanceof ReferDialog);
        Dialog refer = dialog();
        View root = refer.getWindow().getDecorView();
        type(root, R.id.etEmail, "friend@");
        click(root, R.id.btRefer);
        // An incomplete address shows the format error on the field's input layout.
        assertEquals(str(R.string.SU_error_email_format), error(root, R.id.il_email));

        type(root, R.id.etEmail, "friend@example.com");
        answer("{\"status\":true,\"message\":[\"Referral sent\"]}");
        click(root, R.id.btRefer);
        RecordedRequest request = request();
        assertEquals("/api/friend_referr", request.getPath());
        Map<String, String> fields = form(request);
        // customer_id 5 is the id of the customer in FOUND; merchant_id 7 matches the value the
        // other posts carry.
        assertEquals("5", fields.get("customer_id"));
        assertEquals("7", fields.get("merchant_id"));
        assertEquals("friend@example.com", fields.get("email"));
        assertEquals("Referral sent", awaitDialog());
        assertFalse(refer.isShowing());
    }
}
