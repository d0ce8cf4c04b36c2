/*
 * Keeps one started RequestQueue for the process, tied to the application context. getInstance
 * builds the queue lazily and rebuilds it when a different application context arrives, stopping
 * the old queue first. Requests then go in through addToProxyRequestQueue.
 */
package com.lanravik.phoenix.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the request queue for the requests sent to the local proxy.
 */
public class VolleySingleton {
    private static VolleySingleton sInstance;

    private final Context mContext;
    private final RequestQueue mProxyRequestQueue;

    private VolleySingleton(Context context) {
        mContext = context;
        // what Volley.newRequestQueue builds, without its HttpClient fallback
        mProxyRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // The queue's dispatcher threads run only after start, and they handle added requests from
        // then on.
        mProxyRequestQueue.start();
    }

    /**
     * One instance per application context.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        // Holding the application context rather than the caller's keeps the static instance from
        // retaining an activity.
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            if (sInstance != null)
                sInstance.mProxyRequestQueue.stop();
            sInstance = new VolleySingleton(app);
        }
        return sInstance;
    }

    public <T> void addToProxyRequestQueue(Request<T> request) {
        mProxyRequestQueue.add(request);
    }
}
