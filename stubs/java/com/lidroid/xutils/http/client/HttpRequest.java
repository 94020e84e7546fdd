/* Stand-in for lidroid xUtils 2 (not served): the HTTP methods HttpUtils.send takes. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST, PUT
    }
}
