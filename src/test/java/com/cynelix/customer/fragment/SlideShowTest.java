/*
 * Tests the slide show and its settings screen, both driven by stored preferences: the chosen
 * slide numbers as a comma list, a delay number and a delay unit. The slide show hides the action
 * bar, locks the drawer, turns its pages on a timer, and opens the rewards or customer form from a
 * slide. It comes back after a stretch with no interaction. Holding all four corner views opens
 * the form with the drawer unlocked. saveSlides writes the preferences before start(), so the
 * fragment reads them when it is created.
 */
package com.cynelix.customer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynelix.customer.AppTestBase;
import com.cynelix.customer.R;
import com.cynelix.customer.activity.MainActivity;
import com.cynelix.customer.utils.Pref;

import java.time.Duration;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SlideShowTest extends AppTestBase {
    /**
     * Shared by every test for reading and writing preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void saveSlides(String slides, String delay, String unit) {
        Pref.setValue(app, str(R.string.pref_img_number), slides);
        Pref.setValue(app, str(R.string.pref_time_delay), delay);
        Pref.setValue(app, str(R.string.pref_time_delay_unit), unit);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Each event sits at point (1,1) with no meta keys; only the action matters to the corner
        // views.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static int drawerLock(MainActivity main) {
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    @Test
    public void periodFollowsTheSavedDelayAndUnit() {
        // Each row holds delay, unit and expected period: 5 Sec gives 5000 ms and 1 Min gives
        // 60000 ms, while 30 with the unit Hours falls back to 10000 ms.
        String[][] saved = {{"5", "5 Sec", "5000"}, {"1", "1 Min", "60000"}, {"30", "30 Hours", "10000"}};
        for (String[] s : saved) {
            saveSlides("", s[0], s[1]);
            // A fresh activity for each row makes the fragment read the values just saved.
            assertEquals(Long.parseLong(s[2]), ((SlideShowFragment) shown(start(R.id.nav_slide_show))).PERIOD_MS);
        }
    }

    @Test
    public void savedSlidesCycleFullScreenAndOpenTheForms() {
        // Slides 1 and 3 are saved, so the pager holds exactly two pages, in that order.
        saveSlides("1,3", "5", "5 Sec");
        MainActivity main = start(R.id.nav_slide_show);
        assertFalse(main.getSupportActionBar().isShowing());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(main));
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        String[] titles = {"Join our rewards", "Refer a friend, get bonus points"};
        for (int i = 0; i < titles.length; i++) {
            // instantiateItem builds each page's view, so the title in its first child can be read
            // without scrolling.
            View slide = (View) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(titles[i], ((TextView) ((ViewGroup) slide).getChildAt(0)).getText().toString());
        }
        // The five-second timer must move the pager on to the second page.
        until(() -> pager.getCurrentItem() == 1);

        SlideShowFragment show = (SlideShowFragment) shown(main);
        click(pager.getChildAt(0), R.id.btSignup);
        // Timer.schedule throws IllegalStateException on a cancelled timer, so this proves that
        // leaving the slide show stopped its timer.
        assertThrows(IllegalStateException.class, () -> show.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        FragmentAddCustomer form = (FragmentAddCustomer) shown(main);
        // When opened from a slide, the form shows a back arrow that returns to the slide show.
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.ivBack).getVisibility());
        click(form.getView(), R.id.ivBack);
        assertTrue(shown(main) instanceof SlideShowFragment);

        // The pager is looked up again because going back rebuilt the slide show's views.
        click(((ViewPager) main.findViewById(R.id.view_pager)).getChildAt(0), R.id.btRewards);
        RewardFragment reward = (RewardFragment) shown(main);
        assertEquals(View.VISIBLE, reward.getView().findViewById(R.id.ivBack).getVisibility());
        // A user interaction and typing each restart the idle countdown, so each 20-second wait
        // stays inside it and the rewards form remains. Another 11 seconds makes 31 since the last
        // typing and brings the slide show back, which puts the timeout above 20 and at most 31
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        main.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        type(reward.getView(), R.id.etEmail, "a");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(shown(main) instanceof RewardFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(shown(main) instanceof SlideShowFragment);
    }

    @Test
    public void holdingTheFourCornersOpensTheFormWithTheDrawerUnlocked() {
        MainActivity main = start(R.id.nav_slide_show);
        View v1 = main.findViewById(R.id.v1);
        View v4 = main.findViewById(R.id.v4);
        touch(v1, MotionEvent.ACTION_DOWN);
        // Pressing the first corner reveals the fourth, and releasing it hides the fourth again,
        // so the corners must be held in sequence.
        assertEquals(View.VISIBLE, v4.getVisibility());
        touch(v1, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, v4.getVisibility());

        touch(v1, MotionEvent.ACTION_DOWN);
        touch(main.findViewById(R.id.v2), MotionEvent.ACTION_DOWN);
        touch(main.findViewById(R.id.v3), MotionEvent.ACTION_DOWN);
        // Three held corners are not enough, so the slide show is still shown.
        assertTrue(shown(main) instanceof SlideShowFragment);
        touch(v4, MotionEvent.ACTION_DOWN);
        idle();
        FragmentAddCustomer form = (FragmentAddCustomer) shown(main);
        // Opened this way, the form has no back arrow, and the drawer and action bar return.
        assertEquals(View.GONE, form.getView().findViewById(R.id.ivBack).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock(main));
        assertTrue(main.getSupportActionBar().isShowing());
    }

    @Test
    public void settingsShowAndSaveWhatTheSlideShowReads() {
        // Slide 2 only, 30 seconds and signature on: the settings screen must show exactly these.
        saveSlides("2", "30", "30 Sec");
        Pref.setValueboolean(app, str(R.string.pref_sign), true);
        View root = start(R.id.nav_slide_show_settings).findViewById(R.id.container);
        CheckBox[] boxes = {root.findViewById(R.id.cbImage1), root.findViewById(R.id.cbImage2), root.findViewById(R.id.cbImage3)};
        Spinner timing = root.findViewById(R.id.spSlideTiming);
        assertTrue(!boxes[0].isChecked() && boxes[1].isChecked() && !boxes[2].isChecked());
        assertEquals("30 Sec", timing.getSelectedItem());
        assertTrue(((CheckBox) root.findViewById(R.id.cbSign)).isChecked());

        boxes[1].setChecked(false);
        click(root, R.id.btnSave);
        // With every box unchecked, saving is refused and the stored slide list stays 2.
        assertEquals(str(R.string.plz_select_one_img), awaitDialog());
        assertEquals("2", Pref.getValue(app, str(R.string.pref_img_number), ""));

        boxes[0].setChecked(true);
        boxes[2].setChecked(true);
        // Spinner position 3 is the 1 Min option, which is saved as delay 1 and unit 1 Min.
        timing.setSelection(3);
        ((CheckBox) root.findViewById(R.id.cbSign)).setChecked(false);
        click(root, R.id.btnSave);
        assertEquals(str(R.string.save_setting), awaitDialog());
        // Checked boxes are joined in box order, so boxes 1 and 3 give 1,3.
        assertEquals("1,3", Pref.getValue(app, str(R.string.pref_img_number), ""));
        assertEquals("1", Pref.getValue(app, str(R.string.pref_time_delay), ""));
        assertEquals("1 Min", Pref.getValue(app, str(R.string.pref_time_delay_unit), ""));
        assertFalse(Pref.getValueboolean(app, str(R.string.pref_sign), true));
        // Starting the slide show again shows it reads exactly what the settings saved: a 60000 ms
        // period and two pages.
        SlideShowFragment show = (SlideShowFragment) shown(start(R.id.nav_slide_show));
        assertEquals(60000, show.PERIOD_MS);
        assertEquals(2, ((ViewPager) show.getView().findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
