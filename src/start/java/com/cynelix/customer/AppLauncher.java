/*
 * Drives the app under the Robolectric JUnit runner and prints each screen and alert it reaches.
 * Each step clicks a view, then act waits through until for a new visible dialog or a finishing
 * screen, confirms any alert and hands off to follow, which builds whatever activities were
 * started. Network answers are posted to the main looper, so waiting alternates sleeping with
 * idling that looper.
 */
package com.cynelix.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cynelix.customer.activity.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start outside the tests (see README): launches the app in Robolectric from the
 * manifest's launcher activity, against the back end that ApiClient's base-URL setting names, and
 * prints which screen shows. With launch.email and launch.password it signs in as a merchant would;
 * with launch.customer (first,last,email,phone) it then adds that customer and looks them up on the
 * Rewards screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // setup runs create, start and resume; follow then builds the sign-in screen if
        // MainActivity redirected to it.
        Activity screen = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        String email = System.getProperty("launch.email");
        if (email == null) {
            return;
        }
        View root = screen.getWindow().getDecorView();
        type(root, R.id.editTextEmail, email);
        type(root, R.id.editTextPassword, System.getProperty("launch.password", ""));
        screen = act(root, R.id.btn_signin, screen);
        String customer = System.getProperty("launch.customer");
        // A sign-in that leaves another screen in front, e.g. the sign-in screen after an error
        // alert, ends the run here.
        if (customer == null || !(screen instanceof MainActivity)) {
            return;
        }
        // Needs at least four comma-separated values in first,last,email,phone order; fewer throws
        // ArrayIndexOutOfBoundsException, and type trims each value.
        String[] values = customer.split(",");
        root = screen.findViewById(R.id.container);
        int[] fields = {R.id.et_first_name, R.id.et_last_name, R.id.et_email, R.id.et_phone};
        for (int i = 0; i < fields.length; i++) {
            type(root, fields[i], values[i]);
        }
        ((CheckBox) root.findViewById(R.id.cbTerms)).setChecked(true);
        screen = act(root, R.id.btn_done, screen);

        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rewards, 0);
        idle();
        root = screen.findViewById(R.id.container);
        // values[2] is the email just entered for the customer, used as the lookup key.
        type(root, R.id.etEmail, values[2]);
        act(root, R.id.btSubmit, screen);
    }

    /** Clicks the view, waits for the answer, prints it, confirms an alert and returns the screen shown then. */
    private static Activity act(View root, int id, Activity screen) throws Exception {
        // Remembered so the wait below ignores a dialog that was already up before the click.
        Dialog before = ShadowDialog.getLatestDialog();
        root.findViewById(id).performClick();
        // Ends when the screen finishes or a new visible non-progress dialog appears, or after
        // 1000 rounds of 10 ms, about ten seconds plus idle time; a timeout passes silently.
        until(() -> screen.isFinishing() || (dialog() != null && dialog() != before));
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            System.out.println("Alert: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs what the OK handler posted, such as a started activity, before follow looks for
            // it.
            idle();
        } else if (dialog != null && dialog != before) {
            // Any other new dialog is read as a customer-detail dialog, so it must hold cust_name
            // and cust_point views.
            View view = dialog.getWindow().getDecorView();
            System.out.println("Dialog " + dialog.getClass().getSimpleName() + ": "
                    + ((TextView) view.findViewById(R.id.cust_name)).getText() + ", "
                    + ((TextView) view.findViewById(R.id.cust_point)).getText() + " points");
        }
        return follow(screen);
    }

    /** Starts the activities that the screen started, as Android would, and prints the last one's screen. */
    private static Activity follow(Activity screen) throws Exception {
        Intent next;
        // Each started intent is built in turn, so a chain of redirects ends on the last activity
        // started.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        String shown = screen.getClass().getSimpleName();
        // Adds the container's fragment class, e.g. MainActivity showing FragmentAddCustomer.
        if (screen instanceof AppCompatActivity && screen.findViewById(R.id.container) != null) {
            shown += " showing " + ((AppCompatActivity) screen).getSupportFragmentManager()
                    .findFragmentById(R.id.container).getClass().getSimpleName();
        }
        System.out.println("Screen: " + shown);
        return screen;
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Progress dialogs and hidden dialogs count as none, so waits stop only on an answer.
        return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : dialog;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text.trim());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Sleeping lets the network thread deliver; idle then runs the callbacks it posted.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
