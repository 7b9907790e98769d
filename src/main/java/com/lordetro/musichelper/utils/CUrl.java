package com.lordetro.musichelper.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A plain HTTP GET of one URL.
 */
public class CUrl {
    public String url;

    public CUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the response body decoded in the given charset. A connection error or a status
     * other than 200 throws, so the caller can tell a failed download from an empty file.
     */
    public String exec(String charset) throws IOException {
        // getResponseCode sends the request, so the status is known before any body is read. An
        // unknown charset name throws UnsupportedEncodingException, which is also an IOException.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + ": " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
            }
            return body.toString(charset);
        } finally {
            // Runs on every path, including the non-200 throw, so no connection is left open.
            conn.disconnect();
        }
    }
}
