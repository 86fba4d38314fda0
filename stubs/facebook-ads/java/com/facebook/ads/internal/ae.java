// Stand-in for Facebook Audience Network (no registry serves it), for the first commit's br.java:
// what an ad adapter reports to its loader: loaded, failed, shown, clicked.
package com.facebook.ads.internal;

public interface ae {
    void a(v ad);

    void a(v ad, ib error);

    void b(v ad);

    void c(v ad);
}
