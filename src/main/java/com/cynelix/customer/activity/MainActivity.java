/*
 * Decides on each start whether to leave for sign-in or build the drawer screen, then swaps one
 * fragment at a time into R.id.container as drawer items are picked. onCreate either redirects and
 * finishes, or wires the toolbar, drawer toggle and item listener before showing the customer form
 * on a fresh start. Each pick retitles the toolbar, replaces the container's fragment and closes
 * the drawer. Slide-mode screens lock or unlock the drawer through the two public methods and hear
 * every user interaction as a broadcast.
 */
package com.cynelix.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cynelix.customer.R;
import com.cynelix.customer.fragment.FragmentAddCustomer;
import com.cynelix.customer.fragment.ReferFriendFragment;
import com.cynelix.customer.fragment.RewardFragment;
import com.cynelix.customer.fragment.SlideShowFragment;
import com.cynelix.customer.fragment.SlideShowSettingsFragment;
import com.cynelix.customer.fragment.UpdateFragment;
import com.cynelix.customer.utils.Pref;

/**
 * The start: sends a merchant who is not signed in to SignInMerchantActivity, otherwise hosts the
 * drawer's screens in R.id.container, the customer form first.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate only when the sign-in check passes; the drawer lock methods and
     * onNavigationItemSelected need it set.
     */
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // usertype 1 is written by SignInMerchantActivity on a merchant sign-in.
        if (Pref.getValueInt(this, "usertype", 0) != 1) {
            startActivity(new Intent(this, SignInMerchantActivity.class));
            finish();
            // Returning here keeps onCreate from inflating the layout for an activity that is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // On recreation the fragment manager restores the previous fragment into the container, so
        // adding the form again would replace it.
        if (savedInstanceState == null) {
            showFragment(FragmentAddCustomer.newInstance(false, ""));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The title comes from the menu item, so it changes even for an id the switch does not
        // handle.
        getSupportActionBar().setTitle(item.getTitle());
        switch (item.getItemId()) {
            case R.id.nav_add_customer:
                showFragment(FragmentAddCustomer.newInstance(false, ""));
                break;
            case R.id.nav_rewards:
                showFragment(RewardFragment.newInstance(false, ""));
                break;
            case R.id.nav_refer_friend:
                showFragment(ReferFriendFragment.newInstance("", ""));
                break;
            case R.id.nav_slide_show:
                showFragment(SlideShowFragment.newInstance("", ""));
                break;
            case R.id.nav_slide_show_settings:
                showFragment(SlideShowSettingsFragment.newInstance("", ""));
                break;
            case R.id.nav_update:
                showFragment(UpdateFragment.newInstance("", ""));
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true marks the item as selected in the navigation view.
        return true;
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment the container held, so only one screen is live at a
        // time; commit runs on a later main-thread pass.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Locks the drawer closed, so the slide show can't be left by a swipe.
     */
    public void closeDrawerSwipe() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void openDrawerSwipe() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Every touch or key restarts the idle timers of the slide-mode screens.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Receivers must register for this exact action string; the broadcast carries no extras.
        sendBroadcast(new Intent("userInraction"));
    }
}
