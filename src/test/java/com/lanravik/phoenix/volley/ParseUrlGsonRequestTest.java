/*
 * Sends ParseUrlGsonRequest through the proxy queue to a local HttpServer that echoes a chosen
 * x-content-type and JSON body. The server's handler takes both from the query string and records
 * the Referer and request body for the test to check. send() polls with the main looper idled
 * until the success or error callback fires. A search becomes a form post in the search's charset.
 * Each content type is read into its matching class, and any other type or broken JSON gives a
 * ParseError.
 */
package com.lanravik.phoenix.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.lanravik.phoenix.data.ParseDetailInfo;
import com.lanravik.phoenix.data.ParseSearchInfo;
import com.lanravik.phoenix.data.SearchInfoData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Requests through VolleySingleton to a local server answering like the proxy's /parse.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParseUrlGsonRequestTest {
    private HttpServer mServer;
    /**
     * The request's Referer and body, separated by a space, as the handler last saw them.
     */
    private String mReceived;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which send() reads back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // getQuery is already decoded. Splitting at the first '&' only keeps any '&' inside
            // the JSON with the body.
            String[] answer = exchange.getRequestURI().getQuery().split("&", 2); // type&json
            mReceived = exchange.getRequestHeaders().getFirst("Referer") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            // The request decides how to read the body from this header.
            exchange.getResponseHeaders().add("x-content-type", answer[0]);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private Object send(int method, String type, String json, SearchInfoData search) throws Exception {
        final Object[] result = new Object[1];
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/parse?" + type + "&"
                + URLEncoder.encode(json, "UTF-8");
        // Without a search the request sends no extra headers, query or encoding.
        ParseUrlGsonRequest request = new ParseUrlGsonRequest(RuntimeEnvironment.getApplication(), method, url,
                search == null ? null : search.header, search == null ? null : search.getQuery("你好"),
                search == null ? null : search.getEncodeType(), r -> result[0] = r, e -> result[0] = e);
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).addToProxyRequestQueue(request);
        // Volley delivers results through the main thread, so the loop idles the Robolectric main
        // looper for up to 10 s until a callback has stored a result.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    @Test
    public void searchPostsTheFormInItsCharsetAndReadsTheSearchAnswer() throws Exception {
        SearchInfoData search = new Gson().fromJson(
                "{url:'/s',method:'POST',header:{Referer:'http://site.test/'},key:'wd',params:{t:'1'},encode:'GBK'}",
                SearchInfoData.class);
        Object info = send(Request.Method.POST, "movie/search", "{items:[{name:'Film',year:'2001'}]}", search);

        // The form lists params before the key, ends with '&', and encodes the keyword in GBK as
        // encode asks. The Referer comes from the search's header map.
        assertEquals("http://site.test/ t=1&wd=" + URLEncoder.encode("你好", "GBK") + "&", mReceived);
        ParseSearchInfo result = (ParseSearchInfo) info;
        assertEquals("movie/search", result.type);
        assertEquals("2001", result.items.get(0).year);
    }

    @Test
    public void playAnswerIsReadAsDetail() throws Exception {
        // year is a number here and is still read into the detail.
        Object info = send(Request.Method.GET, "movie/play",
                "{name:'Film',year:2001,playUrl:'/v.mp4',sources:[{name:'A',items:[]},{name:'B',selected:true,items:[{name:'1',url:'/e1'}]}]}",
                null);

        ParseDetailInfo detail = (ParseDetailInfo) info;
        assertEquals("movie/play", detail.type);
        // The source flagged selected is chosen even though it is not first.
        assertEquals("B", detail.getSelectedSource().name);
        // The selected episode comes from the selected source, whose only item is /e1.
        assertEquals("/e1", detail.getSelectedEpisode().url);
        assertEquals("/v.mp4", detail.getPlayUrl());
    }

    @Test
    public void otherTypeOrBadJsonIsAParseError() throws Exception {
        // An x-content-type the request does not handle fails as a ParseError.
        assertTrue(send(Request.Method.GET, "text/html", "{}", null) instanceof ParseError);
        // Truncated JSON under a known type also fails as a ParseError.
        assertTrue(send(Request.Method.GET, "movie/list", "[1,", null) instanceof ParseError);
    }
}
