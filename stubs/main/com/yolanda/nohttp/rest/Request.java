/*
 * Stand-in for NoHttp's Request (com.yolanda.nohttp.rest), which no registry here serves: a URL, a
 * method, the timeouts in force when it was made, and how its body becomes the result.
 */
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.RequestMethod;

public abstract class Request<T> {

    final String url;
    final RequestMethod method;
    final int connectTimeout;
    final int readTimeout;

    protected Request(String url, RequestMethod method, int connectTimeout, int readTimeout) {
        this.url = url;
        this.method = method;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    protected abstract T parse(String body) throws Exception;
}
