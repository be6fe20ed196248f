/*
 * Gives each test a fresh MockWebServer and points ApiClient's base-URL system property at it
 * before the test, clearing it after, so every getClient call in between reaches that server.
 * start stores a merchant sign-in so MainActivity does not redirect. Network answers arrive on a
 * background thread and are posted to the main looper, so the wait helpers sleep and idle in turn
 * until their condition holds.
 */
package com.cynelix.customer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynelix.customer.API.ApiClient;
import com.cynelix.customer.activity.MainActivity;
import com.cynelix.customer.utils.Pref;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app against a MockWebServer that ApiClient's base-URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // Read by each getClient call, so clients built anywhere in the test reach this server.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        // Cleared before shutdown, so the property does not outlive this test's server.
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        server.shutdown();
    }

    protected void answer(String json) {
        // Answers are served one per request in the order queued, each with status 200.
        server.enqueue(new MockResponse().setBody(json));
    }

    protected static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Signs merchant 7 in, starts the launcher activity and opens a drawer item (0 for none). */
    protected MainActivity start(int navItem) {
        // usertype 1 lets MainActivity past its sign-in check; merchant id 7 is the value the
        // add-customer test expects in the posted form.
        Pref.setValueInt(RuntimeEnvironment.getApplication(), "usertype", 1);
        Pref.setValue(RuntimeEnvironment.getApplication(), str(R.string.pref_merchant_id), "7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (navItem != 0) {
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
            // Runs the fragment transaction that the drawer pick committed.
            idle();
        }
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, as the network's answers arrive. */
    protected static void until(BooleanSupplier condition) {
        // Up to 500 rounds of 10 ms, about five seconds plus idle time, before failing with timed
        // out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog other than the progress one and returns its message, or "" for none. */
    protected static String awaitDialog() {
        // Progress dialogs are skipped, as they show while the request is in flight.
        until(() -> dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog));
        TextView message = dialog().findViewById(android.R.id.message);
        // An alert without the standard message view gives "".
        return message == null ? "" : message.getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs what the click posted, such as fragment commits; it does not wait for
        // network answers.
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String error(View root, int id) {
        CharSequence error = ((android.support.design.widget.TextInputLayout) root.findViewById(id)).getError();
        // null means the TextInputLayout shows no error.
        return error == null ? null : error.toString();
    }

    protected RecordedRequest request() throws InterruptedException {
        // Blocks up to five seconds for the next request the server received.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue("no request", request != null);
        return request;
    }

    /** The form fields of a form-encoded request. */
    protected static Map<String, String> form(RecordedRequest request) {
        Map<String, String> fields = new HashMap<>();
        // Splits on & and then on the first =, so a = inside a value stays; e.g. a=1&b maps a to 1
        // and b to "", and a repeated key keeps its last value.
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    protected static Intent nextStarted() {
        // Takes the next intent from the application's started-activity queue, or null when none
        // remains.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
