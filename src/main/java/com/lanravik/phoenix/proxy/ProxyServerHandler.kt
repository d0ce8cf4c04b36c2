/*
 * Runs a local HTTP proxy on a Netty pipeline. The path of each incoming request picks an action,
 * parse or load, and its url query parameter names the remote target. The request is rebuilt as an
 * OkHttp request and sent asynchronously, and the reply is written back to the same channel
 * context from the OkHttp callback. Load relays the remote response, with relative Location
 * headers made absolute. Parse saves the body, hands it to FengProxy.parse, and answers with
 * either content or a 302 redirect, which may point at another parse URL built by ProxyServer.
 * Every reply is flushed at once and marked keep-alive.
 */
package com.lanravik.phoenix.proxy

import android.net.Uri
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.util.AsciiString
import io.netty.util.CharsetUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.apache.commons.io.FileUtils
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.LoggerFactory
import java.io.IOException
import java.net.URL

class ProxyServerHandler : SimpleChannelInboundHandler<FullHttpRequest>() {

    private val LOG = LoggerFactory.getLogger(javaClass)


    /**
     * ProxyRequest.from returns null unless the action is parse or load, so a non-null request
     * always matches one branch of the when, and anything else gets a 400.
     */
    override fun channelRead0(ctx: ChannelHandlerContext, msg: FullHttpRequest) {
        LOG.debug("new request: {} {}", msg.method(), msg.uri())
        val pr = ProxyRequest.from(msg.uri())
        pr?.let {
            val req = buildRequest(pr.url, msg)
            when (pr.action) {
                "parse" -> parseResource(ctx, req, pr)
                "load" -> loadResource(ctx, req, pr)
            }
        } ?: run {
            sendResponse(ctx, HttpResponseStatus.BAD_REQUEST)
        }
    }

    private fun loadResource(ctx: ChannelHandlerContext, req: Request, pr: ProxyRequest) {
        request(ctx, req) { res ->
            sendResponse(ctx, pr.url, res)
        }
    }

    private fun parseResource(ctx: ChannelHandlerContext, req: Request, pr: ProxyRequest) {
        fun error(content: String) {
            sendResponse(ctx, HttpResponseStatus.UNPROCESSABLE_ENTITY, content)
        }
        // Without an explicit rule, FengProxy must recognise the URL. If it does not, auto=true
        // sends the client a plain 302 to the target itself, and auto=false answers 422.
        if (pr.rule == null && !FengProxy.matches(pr.url)) {
            if (pr.auto) {
                redirectTo(ctx, pr.url)
            } else {
                error("No Rule")
            }
            return
        }
        request(ctx, req) { res ->
            if (res.isSuccessful) {
                // FengProxy.parse takes the downloaded body as a File, so the stream is copied out
                // before the response is closed.
                val file = HttpClient.createTempFile()
                FileUtils.copyInputStreamToFile(res.body!!.byteStream(), file)
                val parsed = FengProxy.parse(pr.url, file, pr.rule)
                parsed?.let {
                    val (mime, content) = it
                    // For text/url, the client is sent back through the parse endpoint. For
                    // image/url and movie/url, it is sent straight to the target. Any other mime
                    // is returned as the body with a JSON content type, and the mime itself goes
                    // in x-content-type.
                    when (mime) {
                        "text/url" -> redirectTo(ctx, content, true)
                        "image/url", "movie/url" -> redirectTo(ctx, content, false)
                        else -> sendResponse(ctx, content = content, contentType = HttpHeaderValues.APPLICATION_JSON, type = mime)
                    }
                } ?: error("Invalid Rule")
            } else if (res.isRedirect) {
                // A redirect is followed only within the same host, and it re-enters parse with
                // the same rule, or an empty string if there was none. A cross-host hop becomes a
                // 422 that names both URLs.
                val location = res.header("location", "")!!
                if (Uri.parse(pr.url).host == Uri.parse(location).host) {
                    redirectTo(ctx, location, pr.rule ?: "", true)
                } else {
                    error("Invalid Redirect. ${pr.url} => $location")
                }
            } else {
                error("Invalid Response. code=${res.code}")
            }
        }
    }

    /**
     * response.use closes the OkHttp response once cb returns, so cb must read the body
     * synchronously. A network failure becomes a 502.
     */
    private fun request(ctx: ChannelHandlerContext, req: Request, cb: (Response) -> Unit) {
        HttpClient.newCall(req).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.use(cb)
            }

            override fun onFailure(call: Call, e: IOException) {
                LOG.warn("request failed. url={} reason={}", call.request().url, inspect(e))
                sendResponse(ctx, HttpResponseStatus.BAD_GATEWAY)
            }
        })
    }

    private fun sendResponse(ctx: ChannelHandlerContext, url: String, res: Response) {
        ctx.write(buildResponse(url, res))
        ctx.flush()
    }

    /**
     * content must be a JSON object with a url field. optString yields an empty string when rule
     * is absent. Malformed JSON closes the connection without sending any response.
     */
    private fun redirectTo(ctx: ChannelHandlerContext, content: String, parse: Boolean) {
        try {
            val json = JSONObject(content)
            val location = json.getString("url")
            val rule = json.optString("rule")
            redirectTo(ctx, location, rule, parse)
        } catch (e: JSONException) {
            LOG.warn("parse json failed. content={} error={}", content, e.message)
            ctx.close()
        }
    }

    private fun redirectTo(ctx: ChannelHandlerContext, url: String, rule: String, parse: Boolean) {
        LOG.info("continue parse {}. rule={}", url, rule)
        // With parse=true the client is redirected to this proxy's parse URL for the target, built
        // with auto=false. In both cases the 302 body carries the bare target URL.
        val location = if (parse) ProxyServer.buildParseUrl(url, rule, auto = false)!! else url
        redirectTo(ctx, location, url)
    }

    /**
     * When no content is given, the response body repeats the Location value.
     */
    private fun redirectTo(ctx: ChannelHandlerContext, location: String, content: String = location) {
        LOG.info("redirect to {}", location)
        val buf = Unpooled.wrappedBuffer(content.toByteArray())
        val res = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FOUND, buf)
        val hs = res.headers()
        hs.add(HttpHeaderNames.LOCATION, location)
        hs.add(HttpHeaderNames.CONTENT_TYPE, "${HttpHeaderValues.TEXT_PLAIN}; charset=utf-8")
        hs.add(HttpHeaderNames.CONTENT_LENGTH, buf.readableBytes())
        hs.add(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE)
        ctx.write(res)
        ctx.flush()
    }

    override fun exceptionCaught(ctx: ChannelHandlerContext, cause: Throwable) {
        LOG.error("exception caught: {}", inspect(cause))
        if (LOG.isDebugEnabled) {
            LOG.error(inspect(cause), cause)
        }
        ctx.close()
    }

    /**
     * Called with no arguments, it yields an empty 200 text/plain response. Content-Length counts
     * the UTF-8 bytes, so "No Rule" gives 7.
     */
    private fun sendResponse(
        ctx: ChannelHandlerContext,
        status: HttpResponseStatus = HttpResponseStatus.OK,
        content: String? = null,
        contentType: AsciiString? = null,
        type: String? = null
    ) {
        val buf = Unpooled.wrappedBuffer((content ?: "").toByteArray())
        val res = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, buf)
        val ct = contentType ?: HttpHeaderValues.TEXT_PLAIN
        val hs = res.headers()
        hs.add(HttpHeaderNames.CONTENT_TYPE, "$ct; charset=utf-8")
        hs.add(HttpHeaderNames.CONTENT_LENGTH, buf.readableBytes())
        hs.add(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE)
        type?.let { hs.add("x-content-type", it) }
        ctx.write(res)
        ctx.flush()
    }

    private fun buildRequest(url: String, req: FullHttpRequest): Request {
        val rb = Request.Builder().url(url)
        // Any other method leaves the builder at its default, which OkHttp treats as GET without a
        // body. A POST body is decoded as UTF-8 text and re-encoded, and a missing Content-Type
        // gives a body with no media type.
        when (req.method()) {
            HttpMethod.GET -> rb.get()
            HttpMethod.HEAD -> rb.head()
            HttpMethod.POST -> {
                val ct = req.headers().get("Content-Type")
                val rBody = req.content().toString(CharsetUtil.UTF_8)
                rb.post(RequestBody.create(ct?.toMediaType(), rBody))
            }
            else -> {
            }
        }
        req.headers()
                .filter { !it.key.equals("accept-encoding", true) }    // 不接受压缩包
                .forEach {
                    rb.addHeader(it.key, it.value)
                }
        rb.header("Host", getHost(url))

        return rb.build()
    }

    private fun buildResponse(url: String, res: Response): FullHttpResponse {
        val status = HttpResponseStatus(res.code, res.message)
        // The whole upstream body is buffered in memory, and a missing body becomes an empty
        // buffer. Upstream headers are copied as they are.
        val content = res.body?.bytes()?.let {
            Unpooled.wrappedBuffer(it)
        } ?: Unpooled.buffer(0)
        val fhr = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, content)
        val hs = fhr.headers()
        res.headers.toMultimap().forEach {
            if (it.key.equals("location", true)) {
                var location = it.value[0]
                if (!location.startsWith("http")) {
                    location = URL(URL(url), location).toString()
                }
                hs.add(it.key, location)
            } else {
                hs.add(it.key, it.value)
            }
        }
        return fhr
    }

    private fun getHost(url: String): String {
        val uri = Uri.parse(url)
        return if (uri.port != -1) "${uri.host}:${uri.port}" else uri.host!!
    }

    class ProxyRequest(
            val action: String,
            val url: String,
            val rule: String?,
            val auto: Boolean) {
        companion object {
            fun from(uri: String): ProxyRequest? {
                // The incoming URI holds only a path and query, so a fixed origin is prefixed to
                // let Uri parse it. The path without its leading slash is the action.
                val u = Uri.parse("http://127.0.0.1${uri}")
                val action = u.path!!.removePrefix("/")
                if (action != "parse" && action != "load") return null
                val url = u.getQueryParameter("url") ?: return null
                val s = Uri.parse(url).scheme
                // Only http and https targets are accepted. rule may be null, and auto defaults to
                // false when absent.
                if ("http" != s && "https" != s) return null
                val rule = u.getQueryParameter("rule")
                val auto = u.getBooleanQueryParameter("auto", false)
                return ProxyRequest(action, url, rule, auto)
            }
        }

    }

}
