/*
 * Loads an ad through the adapter cast to v, times the load, and sends request, impression and
 * click events to tracking URLs. In a(String), a non-null error from bp.a short-circuits the
 * request; otherwise the parent continues the load. The adapter method then posts a timeout
 * runnable and starts the load with a listener. Whichever comes first ends the attempt: the
 * listener's load callback, its failure callback, or the timeout. Both callbacks cancel the
 * timeout. a() shows the ad only if the loaded adapter's y() is true.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.protocol.AdErrorType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class br
extends bn {
    public br(Context context, bl listener) {
        super(context, listener);
    }

    @Override
    protected void a(String data) {
        // A non-null result from bp.a stops the request here and is passed to a(ib). Only a null
        // result lets super.a continue.
        ib error = bp.a(this.b, Integer.valueOf(0), Integer.valueOf(1));
        if (error != null) {
            this.a(error);
            return;
        }
        super.a(data);
    }

    @Override
    protected void a() {
        // y() on the adapter held in f must be true; otherwise the call fails with
        // IllegalStateException before c.a is reached.
        if (!((v)this.f).y()) {
            throw new IllegalStateException("ad is not ready or already displayed");
        }
        c.a((v)this.f);
    }

    @Override
    protected void a(AdAdapter adAdapter, gb config, fz tracking, Map<String, Object> map) {
        v ad = (v)adAdapter;
        long startTime = System.currentTimeMillis();
        final long timeoutStartTime = startTime;
        // Reports a timeout if the ad has not loaded in time
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                // Ends the attempt through a(v) first. It then sends the delay since start, error
                // -1 and msg "timeout" to every REQUEST tracking URL, and finally calls i().
                br.this.a(ad);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("delay", String.valueOf(System.currentTimeMillis() - timeoutStartTime));
                hashMap.put("error", "-1");
                hashMap.put("msg", "timeout");
                List<String> list = tracking.a(gd.REQUEST);
                if (list != null && !list.isEmpty()) {
                    Iterator<String> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        new lu(br.this.b, hashMap).execute(new String[]{iterator.next()});
                    }
                }
                br.this.i();
            }
        };
        // The delay comes from config.a().j(). Both load callbacks remove this runnable, so it
        // fires only if neither a load nor a failure arrives first.
        this.j().postDelayed(runnable, config.a().j());
        final long loadStartTime = startTime;
        ad.a(this.b, new ae(){
            // One-shot flags, so each report is sent at most once per listener: a guards the
            // request report shared by load and failure, b the impression report, and c the click
            // report.
            boolean a;
            boolean b;
            boolean c;
            {
                this.a = false;
                this.b = false;
                this.c = false;
            }

            @Override
            public void a(v loadedAd) {
                // Callbacks for any adapter other than the current e are ignored, so a stale load
                // cannot replace the ad.
                if (loadedAd != br.this.e) {
                    return;
                }
                br.this.j().removeCallbacks(runnable);
                // Storing the loaded ad in f is what a() later checks with y() before showing it.
                br.this.f = loadedAd;
                br.this.c.a((AdAdapter) loadedAd);
                if (!this.a) {
                    this.a = true;
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // delay is the milliseconds since loading began; a load that finishes 850 ms
                    // after the start reports "850".
                    hashMap.put("delay", String.valueOf(System.currentTimeMillis() - loadStartTime));
                    List<String> list = tracking.a(gd.REQUEST);
                    if (list != null && !list.isEmpty()) {
                        Iterator<String> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            new lu(br.this.b, hashMap).execute(new String[]{iterator.next()});
                        }
                    }
                }
            }

            @Override
            public void a(v failedAd, ib error) {
                if (failedAd != br.this.e) {
                    return;
                }
                // On failure, the timeout is cancelled, the adapter is handed to a(v), and the
                // error code and message are sent with the delay. Unlike on success, i() runs even
                // when a request was already reported.
                br.this.j().removeCallbacks(runnable);
                br.this.a(failedAd);
                if (!this.a) {
                    this.a = true;
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("delay", String.valueOf(System.currentTimeMillis() - loadStartTime));
                    hashMap.put("error", String.valueOf(error.a().getErrorCode()));
                    hashMap.put("msg", String.valueOf(error.b()));
                    List<String> list = tracking.a(gd.REQUEST);
                    if (list != null && !list.isEmpty()) {
                        Iterator<String> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            new lu(br.this.b, hashMap).execute(new String[]{iterator.next()});
                        }
                    }
                }
                br.this.i();
            }

            @Override
            public void b(v shownAd) {
                // Impression URLs are sent with a null map, so no delay or error parameters go
                // with them.
                if (!this.b) {
                    this.b = true;
                    List<String> list = tracking.a(gd.IMPRESSION);
                    if (list != null && !list.isEmpty()) {
                        Iterator<String> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            new lu(br.this.b, null).execute(new String[]{iterator.next()});
                        }
                    }
                }
            }

            @Override
            public void c(v clickedAd) {
                if (!this.c) {
                    this.c = true;
                    List<String> list = tracking.a(gd.CLICK);
                    if (list != null && !list.isEmpty()) {
                        Iterator<String> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            new lu(br.this.b, null).execute(new String[]{iterator.next()});
                        }
                    }
                }
                // The listener c is told of every click, while the click URLs are hit only on the
                // first.
                if (br.this.c != null) {
                    br.this.c.a();
                }
            }
        }, this.g, map, ht.P());
    }

    @Nullable
    @Override
    ib c() {
        // Returns no error when h.i is null or hr.NONE, or when d() is true. Otherwise it returns
        // the clear-text-not-allowed error type with an empty message.
        if (this.h.i == null || this.h.i == hr.NONE || this.d()) {
            return null;
        }
        return new ib(AdErrorType.CLEAR_TEXT_SUPPORT_NOT_ALLOWED, "");
    }

}
