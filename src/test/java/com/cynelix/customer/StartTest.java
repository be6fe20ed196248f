/*
 * Covers start-up behaviour. An uncaught exception is saved to a trace file and logged as sent,
 * and the next begin call reports that trace and deletes it. A signed-out launch of the main
 * activity finishes it and opens sign-in, while a signed-in launch lands on the add-customer form.
 */
package com.cynelix.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cynelix.customer.activity.MainActivity;
import com.cynelix.customer.activity.SignInMerchantActivity;
import com.cynelix.customer.fragment.FragmentAddCustomer;
import com.lanviza.LanviZa;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTestBase {

    /**
     * Lists only the saved crash traces, by their file-name prefix; File.list returns null if the
     * directory cannot be read.
     */
    private static String[] traces(File dir) {
        return dir.list((d, name) -> name.startsWith("lanviza-stacktrace."));
    }

    @Test
    public void crashIsSavedReportedAndSentAtNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Calls the installed default handler directly instead of crashing a thread, so the test
        // keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals(1, traces(app.getFilesDir()).length);
        assertTrue(ShadowLog.getLogsForTag("LanviZa").stream()
                .anyMatch(log -> log.msg.startsWith("Sending crash") && log.msg.contains("IllegalStateException: boom")));

        LanviZa.begin(app, "token");
        // No files left after begin shows the saved trace was used up by the report.
        assertEquals(0, traces(app.getFilesDir()).length);
        assertTrue(ShadowLog.getLogsForTag("LanviZa").stream()
                .anyMatch(log -> log.msg.startsWith("Report for token") && log.msg.contains("boom")));
    }

    @Test
    public void signedOutStartOpensSignIn() {
        // Without a signed-in state, the activity finishes itself during setup and starts sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(SignInMerchantActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signedInStartShowsTheCustomerForm() {
        // start(0) stands for a signed-in launch with no drawer item chosen.
        MainActivity main = start(0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentAddCustomer);
        assertEquals(str(R.string.title_add_customer), main.getSupportActionBar().getTitle());
    }
}
