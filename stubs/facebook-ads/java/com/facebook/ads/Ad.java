// Stand-in for Facebook Audience Network (no registry serves it): an ad, as its listeners receive it.
package com.facebook.ads;

public interface Ad {
}
