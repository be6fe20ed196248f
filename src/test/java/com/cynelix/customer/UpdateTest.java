package com.cynelix.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpdateTest extends AppTestBase {

    @After
    public void clearProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        View root = start(R.id.nav_update).findViewById(R.id.container);
        assertEquals("Current Version : 1.5", text(root, R.id.version));
        answer("{\"status\":true,\"message\":[\"Version 1.6 is available\"]}");
        click(root, R.id.btnCheckForUpdate);
        RecordedRequest request = request();
        assertEquals("/api/check_customer_app_update", request.getPath());
        assertEquals("1.5", form(request).get("version"));
        awaitDialog();

        // The download goes through a proxy on this machine, which refuses it.
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        server.enqueue(new MockResponse().setResponseCode(403));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("CONNECT downloads.example:443 HTTP/1.1", request().getRequestLine());
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void upToDateShowsTheServersMessage() throws Exception {
        View root = start(R.id.nav_update).findViewById(R.id.container);
        answer("{\"status\":false,\"message\":[\"You have the latest version\"]}");
        click(root, R.id.btnCheckForUpdate);
        assertEquals("You have the latest version", awaitDialog());
        assertEquals("", text(root, R.id.txtLoading));
    }
}
