/*
 * Sends a Volley request with caller-supplied headers, form parameters and encoding, then turns
 * the answer into a ParseInfo. parseNetworkResponse runs on Volley's worker thread. It finds the
 * page-type header, picks the class for that type, decodes the body with the response charset and
 * stamps the type on the result. deliverResponse then hands the result to the listener, and a
 * failure at any step becomes a ParseError for the error listener.
 */
package com.lanravik.phoenix.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanravik.phoenix.data.ParseDetailInfo;
import com.lanravik.phoenix.data.ParseInfo;
import com.lanravik.phoenix.data.ParseListInfo;
import com.lanravik.phoenix.data.ParseSearchInfo;
import com.lanravik.phoenix.misc.Constants;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request to the proxy's /parse endpoint. The answer's x-content-type header names the page
 * type and the JSON body is read into the matching ParseInfo subclass; any other type is an error.
 */
public class ParseUrlGsonRequest extends Request<ParseInfo> {
    /**
     * One shared Gson instance is enough: Gson can be shared across threads, and Volley may parse
     * on several worker threads.
     */
    private static final Gson GSON = new Gson();

    private final Map<String, String> mHeaders;
    private final Map<String, String> mParams;
    private final String mEncoding;
    private final Response.Listener<ParseInfo> mListener;

    public ParseUrlGsonRequest(Context context, int method, String url, Map<String, String> headers,
                               Map<String, String> body, String encoding,
                               Response.Listener<ParseInfo> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mHeaders = headers;
        mParams = body;
        mEncoding = encoding;
        mListener = listener;
        // Answers are neither stored in nor served from Volley's cache.
        setShouldCache(false);
        // the proxy fetches and parses the page before it answers
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null header map falls back to Volley's default, which is empty.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // This may be null, in which case Volley sends no form body.
        return mParams;
    }

    @Override
    protected String getParamsEncoding() {
        // Volley's default parameter encoding is UTF-8.
        return mEncoding != null ? mEncoding : super.getParamsEncoding();
    }

    @Override
    protected Response<ParseInfo> parseNetworkResponse(NetworkResponse response) {
        String type = null;
        if (response.headers != null) {
            // Header names are compared ignoring case because the stack may change their case; if
            // several keys match, the last one in iteration order wins.
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                if (Constants.RequestHeaders.TYPE.equalsIgnoreCase(header.getKey()))
                    type = header.getValue();
            }
        }
        // A missing header also gives null here, so the error then reads "unreadable type null".
        Class<? extends ParseInfo> cls = classForType(type);
        if (cls == null)
            return Response.error(new ParseError(new IllegalStateException("unreadable type " + type)));
        try {
            // The charset comes from the Content-Type header and defaults to UTF-8; an unknown
            // charset name throws UnsupportedEncodingException, which is caught below.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            ParseInfo info = GSON.fromJson(json, cls);
            // Gson returns null for an empty body instead of throwing, so that case needs its own
            // error.
            if (info == null)
                return Response.error(new ParseError(new JsonParseException("empty body")));
            // The type is copied from the header so callers can tell a detail page from a play
            // page, since both use ParseDetailInfo.
            info.type = type;
            // A null cache entry means nothing from this answer is cached.
            return Response.success(info, null);
        } catch (UnsupportedEncodingException | RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Detail and play pages share one class; null, which a null type also gives, means the type is
     * not supported.
     */
    private static Class<? extends ParseInfo> classForType(String type) {
        if (Constants.MovieReaderPageType.LIST.equals(type))
            return ParseListInfo.class;
        if (Constants.MovieReaderPageType.SEARCH.equals(type))
            return ParseSearchInfo.class;
        if (Constants.MovieReaderPageType.DETAIL.equals(type) || Constants.MovieReaderPageType.PLAY.equals(type))
            return ParseDetailInfo.class;
        return null;
    }

    @Override
    protected void deliverResponse(ParseInfo response) {
        // Volley calls this on the main thread; with no listener the result is dropped.
        if (mListener != null)
            mListener.onResponse(response);
    }
}
