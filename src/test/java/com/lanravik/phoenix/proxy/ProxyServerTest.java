/*
 * Drives the proxy's /parse and /load endpoints over real HTTP with OkHttp. parseUrl builds a
 * /parse address for a path on the sample site, optionally naming a rule and an auto flag. The
 * client never follows redirects, so each 302 Location can be compared with the next /parse or
 * media URL the proxy chose. The error cases cover a non-HTTP scheme, a URL no rule matches, and a
 * host that cannot be reached.
 */
package com.lanravik.phoenix.proxy;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.lanravik.phoenix.AppDriver;
import com.lanravik.phoenix.TestPhoenixApplication;
import com.lanravik.phoenix.data.VideoInfoData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The proxy's /parse and /load endpoints against the sample site (stubs/server) and its rule. */
@RunWith(RobolectricTestRunner.class)
public class ProxyServerTest {
    /**
     * Redirects stay unfollowed, so location() can read each 302 and its Location header itself.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();

    @Before
    public void setUp() throws Exception {
        // The rule engine must be running before any /parse request, or no rule could match.
        AppDriver.awaitEngine();
    }

    private Response get(String url) throws Exception {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    private String parseUrl(String path, String rule, boolean auto) {
        // A null rule leaves the proxy to pick a rule by the URL. The result is the same URL the
        // proxy writes into its own redirects, so the two compare as strings.
        return ProxyServer.INSTANCE.buildParseUrl(TestPhoenixApplication.url(path), rule, auto, true);
    }

    private String location(String url) throws Exception {
        try (Response res = get(url)) {
            // Any answer other than a 302 fails the test here, before the header is read.
            assertEquals(302, res.code());
            return res.header("Location");
        }
    }

    @Test
    public void parseAnswersTheRulesJson() throws Exception {
        try (Response res = get(parseUrl("/vod/list/all/2", null, false))) {
            assertEquals(200, res.code());
            assertEquals("movie/list", res.header("x-content-type"));
            JSONObject list = new JSONObject(res.body().string());
            assertEquals(3, list.getJSONArray("items").length());
            // The rule's pagination comes back as an absolute URL on the sample site, one page
            // after /2.
            assertEquals(TestPhoenixApplication.url("/vod/list/all/3"), list.getJSONObject("pagination").getString("next"));
        }
    }

    @Test
    public void redirectsFollowTheRules() throws Exception {
        // a same-host HTTP redirect, text/url and movie/url
        assertEquals(parseUrl("/vod/list/all/1", null, false), location(parseUrl("/vod/", null, false)));
        // /vod/latest leads to a /parse URL for /vod/video/6 that names the "sample" rule.
        assertEquals(parseUrl("/vod/video/6", "sample", false), location(parseUrl("/vod/latest", null, false)));
        // With auto set, the player page answers with the media file's own URL and not another
        // /parse URL.
        assertEquals(TestPhoenixApplication.url("/vod/media/3-b-1.mp4"), location(parseUrl("/vod/player/3/b/1", null, true)));
        // a ppp:/// poster: image page -> image/url -> the image, which /load passes through
        VideoInfoData video = new Gson().fromJson("{poster:'ppp:///?url="
                + java.net.URLEncoder.encode(TestPhoenixApplication.url("/vod/poster/2"), "UTF-8") + "&rule=sample'}", VideoInfoData.class);
        String image = location(video.getPoster(null));
        assertEquals(TestPhoenixApplication.url("/vod/static/poster-2.png"), image);
        // /load returns the image with its Content-Type kept.
        try (Response res = get("http://127.0.0.1:" + ProxyServer.INSTANCE.getPort() + "/load?url=" + image)) {
            assertEquals("image/png", res.header("Content-Type"));
        }
    }

    @Test
    public void errorsAreAnswered() throws Exception {
        // A scheme other than HTTP is refused as a bad request.
        try (Response res = get("http://127.0.0.1:" + ProxyServer.INSTANCE.getPort() + "/parse?url=ftp://x/")) {
            assertEquals(400, res.code());
        }
        // A path on the sample site that no rule covers gives 422 with the body "No Rule".
        try (Response res = get(parseUrl("/elsewhere", null, false))) {
            assertEquals(422, res.code());
            assertEquals("No Rule", res.body().string());
        }
        int closed;
        // Binding port 0 and closing the socket at once leaves a local port with nothing listening
        // on it.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String unreachable = ProxyServer.INSTANCE.buildParseUrl("http://127.0.0.1:" + closed + "/vod/video/1", null, false, true);
        try (Response res = get(unreachable)) {
            // The failed fetch from the site comes back as 502.
            assertEquals(502, res.code());
        }
    }
}
