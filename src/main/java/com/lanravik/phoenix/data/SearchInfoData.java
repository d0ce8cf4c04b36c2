/*
 * Turns a site's search form into a request. getSearchUrlString gives the target, getQuery the
 * parameters, and getEncodeType the charset used to encode the keyword.
 */
package com.lanravik.phoenix.data;

import com.lanravik.phoenix.misc.Constants;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A site's search form: {"url", "method": "GET"|"POST", "header": {..}, "key": keyword parameter
 * name, "params": {..} fixed parameters, "encode": charset name (default UTF-8)}.
 */
public class SearchInfoData implements Serializable {
    public String url;
    /**
     * GET unless the JSON sets a method.
     */
    public String method = Constants.Method.GET;
    public Map<String, String> header;
    public String key;
    public Map<String, String> params;
    public String encode;

    public String getSearchUrlString(String keyword) {
        // The url is returned as it is; the keyword goes only into getQuery's map.
        return url;
    }

    /**
     * The fixed params plus key=keyword. For GET the keyword is URL-encoded in the form's charset,
     * because the parameters are joined into the url as they are; a POST form is encoded by Volley.
     */
    public Map<String, String> getQuery(String keyword) {
        Map<String, String> query = new LinkedHashMap<>();
        if (params != null)
            query.putAll(params);
        String value = keyword;
        // Every method other than POST, null included, is treated as GET and encoded.
        if (!Constants.Method.POST.equals(method)) {
            try {
                value = URLEncoder.encode(keyword, getEncodeType());
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name falls back to the raw keyword.
                value = keyword;
            }
        }
        // Put after the fixed params, so it replaces a fixed param with the same name.
        query.put(key, value);
        return query;
    }

    public String getEncodeType() {
        // A null or empty encode means UTF-8.
        return encode == null || encode.isEmpty() ? "UTF-8" : encode;
    }
}
