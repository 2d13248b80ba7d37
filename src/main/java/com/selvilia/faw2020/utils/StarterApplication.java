/*
 * Keeps a static reference to itself, set in onCreate. It builds its Volley queue only when the
 * first request is added, and reuses that queue for every later request.
 */
package com.selvilia.faw2020.utils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The application: holds the one Volley queue that the screens send their requests through. */
public class StarterApplication extends Application {
    private static StarterApplication instance;
    private RequestQueue requestQueue;

    public static synchronized StarterApplication getInstance() {
        // Null until the application's onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }
}
