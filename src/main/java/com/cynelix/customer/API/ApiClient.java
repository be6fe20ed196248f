package com.cynelix.customer.API;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * System property that sets the back end's base URL; it defaults to the back-end stand-in on
     * this machine.
     */
    public static final String BASE_URL_PROPERTY = "cynelix.api.url";
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    /**
     * Builds the ApiInterface against the base URL in force. Callbacks arrive on the main thread.
     */
    public static ApiInterface getClient() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        mainHandler.post(runnable);
                    }
                })
                .build();
        return retrofit.create(ApiInterface.class);
    }
}
