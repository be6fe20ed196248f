/*
 * Checks the customer form shown first on MainActivity against a mock server. Each test starts
 * with merchant 7 signed in; enter fills the fields and terms box, and fill also clicks Done.
 * Outcomes are read from the recorded request, field errors, the latest dialog, started intents or
 * the views' own text.
 */
package com.cynelix.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cynelix.customer.activity.MainActivity;
import com.cynelix.customer.activity.ShowTermsActivity;
import com.cynelix.customer.fragment.FragmentAddCustomer;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddCustomerTest extends AppTestBase {

    /**
     * Every field is set even when empty, so values from an earlier fill are overwritten.
     */
    static View enter(MainActivity main, String first, String last, String email, String phone, String birth, boolean terms) {
        View root = main.findViewById(R.id.container);
        type(root, R.id.et_first_name, first);
        type(root, R.id.et_last_name, last);
        type(root, R.id.et_email, email);
        type(root, R.id.et_phone, phone);
        type(root, R.id.et_bd, birth);
        ((CheckBox) root.findViewById(R.id.cbTerms)).setChecked(terms);
        return root;
    }

    static View fill(MainActivity main, String first, String last, String email, String phone, String birth, boolean terms) {
        View root = enter(main, first, last, email, phone, birth, terms);
        click(root, R.id.btn_done);
        return root;
    }

    @Test
    public void validFormPostsTheCustomerAndRestartsTheMainScreen() throws Exception {
        // Queued before the click, since the mock server answers requests in queue order.
        answer("{\"status\":true,\"message\":[\"Customer added\"]}");
        MainActivity main = start(0);
        fill(main, "Ann", "Lee", "ann@example.com", "5551234567", "02/29/2024", true);
        RecordedRequest request = request();
        assertEquals("/api/add_clover_customer", request.getPath());
        String body = request.getBody().readUtf8();
        // Part names end with the quote that closes name="..." in each part header, so a value
        // that merely contains the word does not match; 7 is the merchant id that start stored.
        for (String part : new String[]{"merchant_id\"", "7", "first_name\"", "Ann", "last_name\"", "Lee",
                "email\"", "ann@example.com", "phone\"", "5551234567", "birth_date\"", "02/29/2024", "gender\"", "3"}) {
            assertTrue(part, body.contains(part));
        }
        assertEquals("Customer added", awaitDialog());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the OK listener, which starts MainActivity and calls finishAffinity.
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void checksRunInOrderWithTheTermsBoxLast() {
        MainActivity main = start(0);
        // With every field empty, the four text fields each show an error after one click, so the
        // checks do not stop at the first failure.
        View root = fill(main, "", "", "", "", "", false);
        for (int id : new int[]{R.id.input_layout_firstName, R.id.input_layout_last_name, R.id.input_layout_Email, R.id.input_layout_Number}) {
            assertTrue(error(root, id) != null);
        }
        // Each later fill makes the earlier fields valid and breaks one, so each assertion reads
        // the message for a single field.
        root = fill(main, "Ann", "", "ann@example.com", "5551234567", "", false);
        assertEquals(str(R.string.ac_error_ln), error(root, R.id.input_layout_last_name));
        root = fill(main, "Ann", "Lee", "ann@example.com", "555123456", "", false);
        assertEquals(str(R.string.ac_error_phone), error(root, R.id.input_layout_Number));
        // 13/01/2000 has month 13, so the date fails; the phone error from the previous fill is
        // gone now that the number is valid.
        root = fill(main, "Ann", "Lee", "ann@example.com", "5551234567", "13/01/2000", false);
        assertEquals(str(R.string.ac_error_bd), error(root, R.id.input_layout_bd));
        assertNull(error(root, R.id.input_layout_Number));
        // With every field valid, the unchecked terms box is the only failing check, and it shows
        // an alert rather than a field error.
        fill(main, "Ann", "Lee", "ann@example.com", "5551234567", "", false);
        assertEquals(str(R.string.accept_terms), awaitDialog());
        // None of the fills reached the network, since each had a failing check.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aFailureAfterTheFormWasLeftOnlyClosesTheProgressDialog() throws Exception {
        MainActivity main = start(0);
        Fragment form = main.getSupportFragmentManager().findFragmentById(R.id.container);
        View root = enter(main, "Ann", "Lee", "ann@example.com", "5551234567", "", true);
        server.shutdown();
        root.findViewById(R.id.btn_done).performClick();
        Dialog progress = dialog();
        // commitNow removes the form before the failure arrives, so the callback runs for a
        // detached fragment.
        main.getSupportFragmentManager().beginTransaction().remove(form).commitNow();
        until(() -> !progress.isShowing());
        // The latest dialog is still the progress one, so no error alert appeared; closing it is
        // the only visible effect.
        assertSame(progress, dialog());
    }

    @Test
    public void birthDatesFollowTheCalendar() {
        FragmentAddCustomer form = (FragmentAddCustomer) start(0).getSupportFragmentManager().findFragmentById(R.id.container);
        // 02/29 passes in 2024 and 1996, which are leap years, and 12/31/2099 shows that late
        // years are accepted.
        for (String good : new String[]{"07/31/1999", "02/29/2024", "02/29/1996", "02/28/2023", "12/31/2099"}) {
            assertTrue(good, form.validate(good));
        }
        // 02/29 fails in 2023 and 1999, April and September stop at 30, and single-digit parts,
        // year-first order, 1899 and month 00 are rejected.
        for (String bad : new String[]{"04/31/2020", "09/31/2020", "02/29/2023", "02/29/1999", "02/30/2024",
                "7/4/1999", "1999-07-04", "07/04/1899", "00/10/2000"}) {
            assertFalse(bad, form.validate(bad));
        }
    }

    @Test
    public void birthDateWatcherInsertsSlashes() {
        EditText birth = start(0).findViewById(R.id.et_bd);
        // Appending one digit at a time fires the watcher after each, as typing would.
        for (char c : "12251990".toCharArray()) {
            birth.append(String.valueOf(c));
        }
        assertEquals("12/25/1990", birth.getText().toString());
        // Deleting from index 2 to the end removes both slashes and the rest; the watcher leaves
        // 12 without adding a slash back.
        birth.getText().delete(2, 10);
        assertEquals("12", birth.getText().toString());
    }

    @Test
    public void termsLinksOpenTheirPagesAndBackWalksTheHistory() {
        TextView terms = start(0).findViewById(R.id.tvTerms);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // links[0] must cover Terms and Conditions and links[1] Privacy Policy.
        assertEquals("Terms and Conditions", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // Clicking the policy link starts ShowTermsActivity, which is then built from that same
        // intent.
        links[1].onClick(terms);
        Intent intent = nextStarted();
        assertEquals(ShowTermsActivity.class.getName(), intent.getComponent().getClassName());

        ShowTermsActivity page = Robolectric.buildActivity(ShowTermsActivity.class, intent).setup().get();
        assertEquals("Privacy Policy", page.getSupportActionBar().getTitle());
        WebView web = page.findViewById(R.id.wvTerms);
        assertEquals("https://" + str(R.string.PolicyUrl), shadowOf(web).getLastLoadedUrl());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history, back is consumed and goes back once; without it, the second press does not
        // call goBack, so the count stays 1.
        shadowOf(web).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(web).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
