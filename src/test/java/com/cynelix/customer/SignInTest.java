/*
 * Tests the merchant sign-in screen against the mock server. signIn builds a fresh activity on
 * each call, fills both fields and taps the button, so each attempt starts from empty fields.
 * Success must store the merchant id and user type and open the main activity. Bad input must be
 * stopped locally in a fixed order. A refusal, an HTTP error and an unreachable server each give
 * their own feedback.
 */
package com.cynelix.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cynelix.customer.activity.MainActivity;
import com.cynelix.customer.activity.SignInMerchantActivity;
import com.cynelix.customer.utils.Pref;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    private View signIn(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is typed.
        SignInMerchantActivity activity = Robolectric.buildActivity(SignInMerchantActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.editTextEmail, email);
        type(root, R.id.editTextPassword, password);
        click(root, R.id.btn_signin);
        return root;
    }

    @Test
    public void goodCredentialsSignInAndOpenTheMainScreen() throws Exception {
        answer("{\"status\":true,\"message\":[\"Welcome\"],\"data\":{\"merchant_id\":\"42\"}}");
        signIn("shop@example.com", "secret");
        RecordedRequest request = request();
        assertEquals("/api/signin", request.getPath());
        Map<String, String> fields = form(request);
        assertEquals("shop@example.com", fields.get("email"));
        assertEquals("secret", fields.get("password"));
        // The user type is stored some time after the reply arrives, so the test waits for it to
        // become 1 before reading the merchant id.
        until(() -> Pref.getValueInt(RuntimeEnvironment.getApplication(), "usertype", 0) == 1);
        assertEquals("42", Pref.getValue(RuntimeEnvironment.getApplication(), str(R.string.pref_merchant_id), ""));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void checksRunInOrderAndSendNothingUntilAllPass() {
        // An empty email gets the required-field message; a partial one gets the format message
        // and leaves the password unchecked.
        assertEquals(str(R.string.SU_error_email), error(signIn("", ""), R.id.input_layout_Email));
        View root = signIn("shop@", "");
        assertEquals(str(R.string.SU_error_email_format), error(root, R.id.input_layout_Email));
        assertNull(error(root, R.id.input_layout_Password));
        root = signIn("shop@example.com", "");
        assertEquals(str(R.string.SU_error_password), error(root, R.id.input_layout_Password));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusalsAndFailuresAreShown() throws Exception {
        answer("{\"status\":false,\"message\":[\"Wrong password\",\"Try again\"]}");
        signIn("shop@example.com", "bad");
        // A message array is joined with a comma and no space: the two entries become one line.
        assertEquals("Wrong password,Try again", awaitDialog());

        // An HTTP 500 shows the app's generic server error string.
        server.enqueue(new MockResponse().setResponseCode(500));
        signIn("shop@example.com", "secret");
        assertEquals(str(R.string.server_error), awaitDialog());

        // After shutdown the connection fails outright. That path shows a toast instead of a
        // dialog and must not store user type 1.
        server.shutdown();
        signIn("shop@example.com", "secret");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(Pref.getValueInt(RuntimeEnvironment.getApplication(), "usertype", 0) != 1);
    }
}
