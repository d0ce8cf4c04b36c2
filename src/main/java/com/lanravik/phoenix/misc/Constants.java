/*
 * Groups app-wide constants: the home page, a debug flag, the local parse host, Intent extra keys,
 * HTTP method names, parse page types, custom request header names, server and image URL prefixes,
 * and activity request and result codes.
 */
package com.lanravik.phoenix.misc;

public class Constants {
    /**
     * HistoryRecord.update skips this exact URL, so the home page never appears in history.
     */
    public final static String HOME_PAGE = "https://home.example/";

    public static final boolean isDebug = false;

    /**
     * Loopback address that VideoInfoData pairs with ProxyServer's port to reach the in-app proxy.
     */
    public static final String PARSE_HOST = "127.0.0.1";

    public static final class IntentKey {
        public final static String WEB_VIEW_URL = "webViewUrl";

        public final static String SEARCH_URL = "searchUrl";
        public final static String DETAIL_CONTENT = "detailContent";
        public final static String CATEGORY_LIST = "category_list";
        public static final String RECORD_URL = "recordUrl";
        public static final String SEARCH_INFO = "searchInfo";
        public static final String FAVOR_RECORD = "favorRecord";
    }

    public static final class Method {
        public final static String GET = "GET";
        public final static String POST = "POST";
    }

    /**
     * Each page type is the "movie" root, alone or followed by a sub-path.
     */
    public static final class MovieReaderPageType {
        public final static String CATEGORY = "movie";
        public final static String LIST = "movie/list";
        public static final String URL = "movie/url";
        public final static String SEARCH = "movie/search";
        public final static String DETAIL = "movie/detail";
        public static final String PLAY = "movie/play";
    }

    public static final class RequestHeaders {
        public final static String TYPE = "X-Content-Type";
        public final static String PARSE = "X-Parse";
    }

    public static final class Url {
        final public static String UPDATE_SERVER = "http://203.0.113.1/updates/";
        /**
         * VideoInfoData.getPoster replaces this prefix with the local proxy's /parse address.
         */
        final public static String IMAGE_URL_PREFIX = "ppp:///";
    }

    /**
     * Each request code has a result code with the same value and matching name.
     */
    public static final class RequestCode {
        public final static int SEARCH_REQUEST = 1;
        public final static int RECORD_REQUEST = 2;
        public final static int EDIT_FAVOR_REQUEST = 3;
    }

    public static final class ResultCode {
        public final static int SEARCH_RESULT = 1;
        public final static int RECORD_RESULT = 2;
        public final static int EDIT_FAVOR_RESULT = 3;
    }

}
