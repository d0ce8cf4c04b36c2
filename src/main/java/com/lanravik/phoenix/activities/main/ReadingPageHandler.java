/*
 * Sends a parse request for a page URL through the shared Volley proxy queue and reports the
 * ParseInfo result to an OnReadingModeListener. For GET, body entries are appended to the URL as a
 * query string, and the body is still passed to the request. For POST, the URL is left as it is.
 * Any other method is logged and dropped without calling the listener. Listeners receive the URL
 * built here, while the request itself goes to the URLInfo.getParseURLString form of it.
 */
package com.lanravik.phoenix.activities.main;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanravik.phoenix.data.ParseInfo;
import com.lanravik.phoenix.data.URLInfo;
import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.volley.ParseUrlGsonRequest;
import com.lanravik.phoenix.volley.VolleySingleton;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadingPageHandler {

    private static final Logger LOG = LoggerFactory.getLogger(ReadingPageHandler.class);

    /**
     * Both callbacks receive the URL as built by parseUrl, not the parsed request URL.
     */
    public interface OnReadingModeListener {
        void setReadingData(String url, ParseInfo parseInfo);
        void onNetworkError(String url, VolleyError error);
    }

    public static void parseUrl(final Context context, final String method, final Map<String, String> headers, final Map<String, String> body, String encoding, String url, String tag, final OnReadingModeListener listener) {
        int requestMethod = ParseUrlGsonRequest.Method.GET;
        String urlText = url;
        if(method.equals(Constants.Method.POST)) {
            requestMethod = ParseUrlGsonRequest.Method.POST;
        } else if(method.equals(Constants.Method.GET)) {
            if(body != null) {
                String str = url + (url.endsWith("/") ? "?" : "/?");
                for (Map.Entry<String, String> entry : body.entrySet()) {
                    str += entry.getKey() + "=" + entry.getValue() + "&";
                }
                // drop the trailing "&" (or the "?" when there are no parameters)
                urlText = str.substring(0, str.length() - 1);
            }
        } else {
            LOG.error("illegal method");
            return;
        }

        final String finalUrl = urlText;
        final String parsedUrl = URLInfo.getParseURLString(finalUrl);

        LOG.debug("url = {}, header = {}, body = {}", parsedUrl, headers, body);

        ParseUrlGsonRequest requestGson = new ParseUrlGsonRequest(
                context,
                requestMethod,
                parsedUrl,
                headers,
                body,
                encoding,
                new Response.Listener<ParseInfo>() {
                    @Override
                    public void onResponse(ParseInfo response) {
                        LOG.debug("on response url = {}, header = {}, body = {}", parsedUrl, headers, body);
                        if (listener != null) {
                            // A response without a type counts as a failure and is reported as
                            // null data.
                            boolean isSuccess = response != null && response.type != null;
                            listener.setReadingData(finalUrl, isSuccess ? response : null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (listener != null) {
                            // An error always reports null data first and then the error itself,
                            // in that order.
                            listener.setReadingData(finalUrl, null);
                            listener.onNetworkError(finalUrl, volleyError);
                        }
                    }
                }
        );
        // The tag lets callers cancel this request in the queue by tag.
        requestGson.setTag(tag);
        VolleySingleton.getInstance(context).addToProxyRequestQueue(requestGson); //添加进入RequestQueue
    }

    public static void parseUrl(final Context context, String url, String tag, final OnReadingModeListener listener) {
        // A plain GET with no headers, body or encoding.
        parseUrl(context, Constants.Method.GET, null, null, null, url, tag, listener);
    }
}
