/* Stand-in for lidroid xUtils 2 (not served): request headers and form body parameters. */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final StringBuilder form = new StringBuilder();

    public void addHeader(String name, String value) {
        // A second header of the same name replaces the first here; xUtils adds both.
        headers.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        try {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getFormBody() {
        return form.length() == 0 ? null : form.toString();
    }
}
