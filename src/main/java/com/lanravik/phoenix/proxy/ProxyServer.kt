/*
 * Runs a local HTTP server on loopback and publishes its port. init brings up HttpClient,
 * UpdateManager, FengProxy and RuleManager before start, and fini stops the last three in reverse
 * order. run binds Netty to a port chosen by the system and stores it in port under lock. It then
 * wakes waiters in ready and blocks in waitFor, and port goes back to 0 when run ends. Each
 * connection decodes requests, aggregates each one into a full message and hands it to
 * ProxyServerHandler. buildParseUrl forms /parse links to that server.
 */
package com.lanravik.phoenix.proxy

import android.content.Context
import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.ChannelFuture
import io.netty.channel.ChannelInitializer
import io.netty.channel.ChannelOption
import io.netty.channel.EventLoopGroup
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.HttpRequestDecoder
import io.netty.handler.codec.http.HttpResponseEncoder
import io.netty.handler.codec.http.QueryStringEncoder
import io.netty.util.internal.logging.InternalLoggerFactory
import io.netty.util.internal.logging.JdkLoggerFactory
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.concurrent.thread

object ProxyServer : Service("Proxy") {

    private val LOG = org.slf4j.LoggerFactory.getLogger(ProxyServer::class.java)

    /**
     * 512 * 1024 = 524,288 bytes, the largest request content the aggregator will assemble.
     */
    private const val MAX_CONTENT_LENGTH = 512 * 1024

    private var lock = Object()
    /**
     * Zero means not listening: buildParseUrl returns null and ready callbacks wait.
     */
    var port = 0

    fun init(ctx: Context, updateServer: String) {
        HttpClient.init(ctx)
        UpdateManager.init(ctx, updateServer)
        FengProxy.init(ctx)
        RuleManager.init(ctx)
        start()
    }

    fun fini() {
        stop()
        RuleManager.fini()
        FengProxy.fini()
        UpdateManager.fini()
    }

    fun reinit(ctx: Context, updateServer: String) {
        fini()
        init(ctx, updateServer)
    }

    fun buildParseUrl(url: String, rule: String? = null, auto: Boolean = false, absolute: Boolean = true): String? {
        // Until run has bound a port, no usable link exists.
        if (port == 0) {
            return null
        }
        val prefix = if (absolute) "http://127.0.0.1:$port/parse" else "/parse"
        val encoder = QueryStringEncoder(prefix)
        encoder.addParam("url", url)
        if (!rule.isNullOrBlank()) {
            encoder.addParam("rule", rule)
        }
        if (auto) {
            encoder.addParam("auto", "true")
        }
        return encoder.toUri().toString()
    }

    override fun run() {

        // Routes Netty's internal logging to java.util.logging.
        InternalLoggerFactory.setDefaultFactory(JdkLoggerFactory.INSTANCE)

        val bossGroup: EventLoopGroup = NioEventLoopGroup()
        val workerGroup: EventLoopGroup = NioEventLoopGroup()
        try {
            val b = ServerBootstrap()

            b.group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel::class.java)
                .localAddress(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
                .childHandler(object : ChannelInitializer<SocketChannel>() {
                    @Throws(Exception::class)
                    override fun initChannel(ch: SocketChannel) {
                        ch.pipeline()
                            .addLast("decoder", HttpRequestDecoder())
                            .addLast("encoder", HttpResponseEncoder())
                            .addLast("aggregator", HttpObjectAggregator(MAX_CONTENT_LENGTH))
                            .addLast("handler", ProxyServerHandler())
                    }
                })
                .option(ChannelOption.SO_BACKLOG, 128)
                .childOption(ChannelOption.SO_KEEPALIVE, true)

            val future: ChannelFuture = b.bind().sync()
            // The port is set and notifyAll is called under the same lock that ready waits on.
            synchronized(lock) {
                val addr = future.channel().localAddress() as InetSocketAddress
                port = addr.port
                LOG.info("Listening on {}", port)
                lock.notifyAll()
            }
            waitFor()
        } finally {
            // Reset first, so buildParseUrl returns null once the server is going down.
            port = 0
            workerGroup.shutdownGracefully()
            bossGroup.shutdownGracefully()
        }
    }

    fun ready(cb: Runnable) {
        thread {
            synchronized(lock) {
                // If port is already set, the callback runs at once; otherwise the thread waits
                // for run's notifyAll.
                if (port == 0) {
                    lock.wait()
                }
                // The callback runs on this new thread while it still holds lock.
                cb.run()
            }
        }
    }
}
