/*
 * Tests the main activity with Robolectric in three steps. Each navigation drawer entry must put
 * its own fragment into the container and show the menu item's title in the action bar. The swipe
 * calls must switch the drawer between locked and unlocked. A user interaction must send an
 * application broadcast.
 */
package com.cynelix.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.cynelix.customer.activity.MainActivity;
import com.cynelix.customer.fragment.FragmentAddCustomer;
import com.cynelix.customer.fragment.ReferFriendFragment;
import com.cynelix.customer.fragment.RewardFragment;
import com.cynelix.customer.fragment.SlideShowFragment;
import com.cynelix.customer.fragment.SlideShowSettingsFragment;
import com.cynelix.customer.fragment.UpdateFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

    @Test
    public void drawerOpensEachScreenAndInteractionsAreBroadcast() {
        // The two arrays run in parallel: the item at index i must open the screen class at the
        // same index, so a new entry goes into both arrays at the same position.
        int[] items = {R.id.nav_rewards, R.id.nav_refer_friend, R.id.nav_slide_show_settings, R.id.nav_update,
                R.id.nav_add_customer, R.id.nav_slide_show};
        Class<?>[] screens = {RewardFragment.class, ReferFriendFragment.class, SlideShowSettingsFragment.class,
                UpdateFragment.class, FragmentAddCustomer.class, SlideShowFragment.class};
        for (int i = 0; i < items.length; i++) {
            MainActivity main = start(items[i]);
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            // The expected title is read from the drawer menu itself rather than hard-coded, so a
            // changed menu string still passes.
            assertEquals(main.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(items[i]).getTitle(),
                    main.getSupportActionBar().getTitle());
        }

        // Item id 0 is not one of the drawer entries above. The activity here only hosts the
        // lock-mode and broadcast checks.
        MainActivity main = start(0);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.closeDrawerSwipe();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        main.openDrawerSwipe();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        main.onUserInteraction();
        // The broadcast is matched by its exact action string, so it must be spelled exactly as
        // the activity sends it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "userInraction".equals(intent.getAction())));
    }
}
