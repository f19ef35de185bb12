/*
 * Stand-in for the platform SDK's signed request: it sends a real HTTP request with
 * HttpURLConnection, but adds no OAuth signature, since sign-in is not rebuilt. A url without a
 * scheme is resolved against the setting -Dplatform.api (default http://127.0.0.1:8080).
 */
package net.talveren.asdk.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.talveren.asdk.core.request.OnResponseCallback;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHeaderIterator;
import org.apache.http.util.EntityUtils;

public class Request {

    public void oauth(String url, String method, HttpEntity entity, Map<String, String> headers,
            boolean sync, OnResponseCallback<String> callback) {
        HttpURLConnection connection;
        int status;
        try {
            String target = url.contains("://") ? url
                    : System.getProperty("platform.api", "http://127.0.0.1:8080") + (url.startsWith("/") ? "" : "/") + url;
            String body = entity == null ? "" : EntityUtils.toString(entity);
            boolean inQuery = "GET".equalsIgnoreCase(method) || "DELETE".equalsIgnoreCase(method);
            if (inQuery && body.length() > 0) {
                target += (target.contains("?") ? "&" : "?") + body;
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method.toUpperCase());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (!inQuery && entity != null) {
                if (entity.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            status = connection.getResponseCode();
        } catch (IOException e) {
            callback.onFailure(0, null, null);
            return;
        }
        List<Header> responseHeaders = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    responseHeaders.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        String content = read(status < 400 ? stream(connection) : connection.getErrorStream());
        connection.disconnect();
        BasicHeaderIterator iterator = new BasicHeaderIterator(responseHeaders.toArray(new Header[0]), null);
        if (status >= 200 && status < 300) {
            callback.onSuccess(status, iterator, content);
        } else {
            callback.onFailure(status, iterator, content.length() == 0 ? null : content);
        }
    }

    private static InputStream stream(HttpURLConnection connection) {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            return connection.getErrorStream();
        }
    }

    private static String read(InputStream in) {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
