/*
 * Builds one Apache HttpClient on a ThreadSafeClientConnManager, so the single client can run
 * requests from several threads at once. http goes over plain sockets on port 80 and https over
 * the default TLS socket factory on 443. One parameter set configures both the manager and the
 * client.
 */
package com.evtelin;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

final class HttpClientHolder {

    static HttpClientHolder instance = null;

    final HttpClient client;

    HttpClientHolder() {
        BasicHttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxConnectionsPerRoute(params, new MaxConnPerRoute(this));
        // Timeouts are in milliseconds: 10000 allows ten seconds to connect and ten seconds of
        // read silence before the call fails.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }
}
