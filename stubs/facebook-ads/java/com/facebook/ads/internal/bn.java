// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// the loader that br extends: it holds the current ad and its configuration and runs the load
// steps that br overrides. The stand-in reaches no server, so its own steps do nothing.
package com.facebook.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.internal.adapters.AdAdapter;

import java.util.Map;

public abstract class bn {
    protected final Context b;
    protected final bl c;
    /** The ad being loaded, and the loaded one. */
    protected AdAdapter e;
    protected AdAdapter f;
    protected String g;
    protected gb h = new gb();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public bn(Context context, bl listener) {
        this.b = context;
        this.c = listener;
    }

    /** Handles the server's answer. */
    protected void a(String data) {
    }

    /** Shows the loaded ad. */
    protected abstract void a();

    /** Loads the ad through its adapter. */
    protected abstract void a(AdAdapter adAdapter, gb config, fz tracking, Map<String, Object> map);

    /** The error that forbids loading, or null. */
    abstract ib c();

    /** Reports a load error. */
    protected void a(ib error) {
    }

    /** Lets go of an ad. */
    protected void a(AdAdapter ad) {
    }

    protected boolean d() {
        return false;
    }

    /** Moves on to the next ad. */
    protected void i() {
    }

    protected Handler j() {
        return handler;
    }
}
