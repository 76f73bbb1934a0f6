/*
 * Connection-per-route policy for the Apache HTTP client that allows 10 connections for any route
 * passed in.
 */
package com.evtelin;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class MaxConnPerRoute implements ConnPerRoute {

    final HttpClientHolder owner;

    MaxConnPerRoute(HttpClientHolder paramHttpClientHolder) {
        owner = paramHttpClientHolder;
    }

    public final int getMaxForRoute(HttpRoute paramHttpRoute) {
        return 10;
    }

}
