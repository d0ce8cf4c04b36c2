// Plain stand-in for the ExoPlayer r1 engine, written for this project: it decodes and draws nothing.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** Reads a URI through URLConnection, following HTTP redirects; an HTTP status other than 2xx fails. */
public class DefaultUriDataSource {
    private final TransferListener listener;
    private final String userAgent;
    private URLConnection connection;
    private InputStream input;

    /**
     * The context is ignored and every URI goes through URLConnection, whereas ExoPlayer's class
     * hands file, asset and content URIs to their own sources.
     */
    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.listener = listener;
        this.userAgent = userAgent;
    }

    /** Returns the length in bytes, or -1 when the stream does not say. */
    public long open(Uri uri) throws IOException {
        connection = new URL(uri.toString()).openConnection();
        if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setInstanceFollowRedirects(true);
            int code = http.getResponseCode();
            if (code < 200 || code > 299) {
                close();
                // A plain IOException, not ExoPlayer's invalid-response-code exception.
                throw new IOException("HTTP " + code + " for " + uri);
            }
        }
        input = connection.getInputStream();
        if (listener != null) listener.onTransferStart();
        return connection.getContentLengthLong();
    }

    /** Returns the count of bytes read, or -1 at the end of the stream. */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = input.read(buffer, offset, length);
        if (count > 0 && listener != null) listener.onBytesTransferred(count);
        return count;
    }

    public void close() {
        try {
            if (input != null) {
                input.close();
                if (listener != null) listener.onTransferEnd();
            }
        } catch (IOException ignored) {
            // closing only
        }
        if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        input = null;
        connection = null;
    }
}
