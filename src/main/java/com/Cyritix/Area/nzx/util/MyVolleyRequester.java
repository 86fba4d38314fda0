package com.Cyritix.Area.nzx.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the process, made on first use from the application
 * context.
 */
public class MyVolleyRequester {
    private static MyVolleyRequester instance;
    private final RequestQueue requestQueue;

    private MyVolleyRequester(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MyVolleyRequester getInstance(Context context) {
        if (instance == null) {
            instance = new MyVolleyRequester(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }
}
