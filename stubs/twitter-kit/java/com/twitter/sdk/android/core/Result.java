// Stand-in for Twitter Kit (no registry serves it): the answer of a request.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
