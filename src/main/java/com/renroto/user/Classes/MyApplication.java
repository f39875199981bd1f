/*
 * Keeps a process-wide handle on the application and a Volley request queue built on first use. It
 * also supplies the base URLs for the app server and the maps service, each read from a system
 * property with a built-in default.
 */
package com.renroto.user.Classes;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public <T> void addToReqQueue(Request<T> request) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(request);
    }

    public static String server() {
        // AppTestBase sets renroto.server to a loopback port before each test, and this method
        // reads it on every call.
        return System.getProperty("renroto.server", "http://203.0.113.10");
    }

    public static String mapsApi() {
        return System.getProperty("renroto.mapsapi", "https://maps.googleapis.com");
    }
}
