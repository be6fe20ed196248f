/*
 * Tests the update screen. It posts the current version and shows the server's message, and on
 * confirmation tries to download the new package. The mock server is set as the HTTPS proxy and
 * refuses the tunnel, so the download fails, its message appears and no installer starts. The
 * @After method clears the proxy properties because they are process-wide and would send other
 * tests' HTTPS traffic to the proxy.
 */
package com.cynelix.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cynelix.customer.activity.MainActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;

public class UpdateTest extends AppTestBase {

    @After
    public void clearProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void newerVersionIsDownloadedAndAFailedDownloadStartsNoInstaller() throws Exception {
        View root = start(R.id.nav_update).findViewById(R.id.container);
        assertEquals("Current Version : 1.5", text(root, R.id.version));
        answer("{\"status\":true,\"message\":[\"Version 1.6 is available\"]}");
        click(root, R.id.btnCheckForUpdate);
        RecordedRequest request = request();
        assertEquals("/api/check_customer_app_update", request.getPath());
        // The version posted is the one shown on screen, 1.5.
        assertEquals("1.5", form(request).get("version"));
        awaitDialog();

        // The download goes through a proxy on this machine, which refuses it.
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        // This 403 answers the proxy's CONNECT, so the download never reaches its host.
        server.enqueue(new MockResponse().setResponseCode(403));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The recorded CONNECT line for port 443 shows the download really went through the proxy.
        assertEquals("CONNECT downloads.example:443 HTTP/1.1", request().getRequestLine());
        assertEquals("The update could not be downloaded.", awaitDialog());
        // A null next activity means no install intent was started after the failure.
        assertNull(nextStarted());
    }

    @Test
    public void aCheckThatFailsAfterTheUserLeftShowsNoAlert() throws Exception {
        MainActivity main = start(R.id.nav_update);
        Fragment update = main.getSupportFragmentManager().findFragmentById(R.id.container);
        View root = update.getView();
        // With the server down the check fails. The fragment is removed before that failure
        // arrives, to show that a late error raises no alert.
        server.shutdown();
        root.findViewById(R.id.btnCheckForUpdate).performClick();
        main.getSupportFragmentManager().beginTransaction().remove(update).commitNow();
        // The loading text clearing shows the failure callback ran even though the fragment was
        // gone.
        until(() -> text(root, R.id.txtLoading).isEmpty());
        assertNull(dialog());
    }

    @Test
    public void upToDateShowsTheServersMessage() throws Exception {
        View root = start(R.id.nav_update).findViewById(R.id.container);
        answer("{\"status\":false,\"message\":[\"You have the latest version\"]}");
        click(root, R.id.btnCheckForUpdate);
        assertEquals("You have the latest version", awaitDialog());
        // The loading text is also cleared after a normal reply.
        assertEquals("", text(root, R.id.txtLoading));
    }
}
