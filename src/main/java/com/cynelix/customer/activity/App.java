package com.cynelix.customer.activity;

import android.support.multidex.MultiDexApplication;

import com.lanviza.LanviZa;

public class App extends MultiDexApplication {

    @Override
    public void onCreate() {
        // LanviZa starts only after the base application has finished its own setup.
        super.onCreate();
        LanviZa.begin(this, "YOUR_LANVIZA_APP_TOKEN");

    }
}
