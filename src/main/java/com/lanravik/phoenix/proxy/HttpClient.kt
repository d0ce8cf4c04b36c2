/*
 * Wraps OkHttp for the proxy, and init must run before any other call. init sets up a temp
 * directory under the app cache, reads the WebView default user agent and builds one shared client
 * with a 100 MiB disk cache that does not follow redirects. It then deletes temp files left over
 * from earlier runs. newCall goes through that shared client. get and download each build a fresh
 * client, force a network fetch, and return null or false on HTTP errors or IOException.
 * download(url) writes into a file from createTempFile and deletes it if the fetch fails.
 */
package com.lanravik.phoenix.proxy

import android.content.Context
import android.webkit.WebSettings
import java.io.File
import java.io.IOException
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.io.FileUtils
import org.slf4j.LoggerFactory

object HttpClient {

    private lateinit var userAgent: String

    private lateinit var httpTmpDir: File
    private lateinit var client: OkHttpClient

    private val LOG = LoggerFactory.getLogger(HttpClient::class.java)

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, the cap on the shared client's disk cache.
     */
    private const val HTTP_CACHE_SIZE = 100 * 1024 * 1024L

    /**
     * clean relies on this prefix to find temp files from earlier runs.
     */
    private const val TEMP_FILE_PREFIX = "http_client_"

    fun init(ctx: Context) {
        httpTmpDir = File(ctx.cacheDir, "http_tmp")
        // The result is ignored, so an existing directory is fine.
        httpTmpDir.mkdir()
        userAgent = WebSettings.getDefaultUserAgent(ctx)
        val cacheDir = File(ctx.externalCacheDir, "http_cache")
        val cache = Cache(cacheDir, HTTP_CACHE_SIZE)
        // With redirects off, callers of newCall get 3xx responses themselves.
        client = OkHttpClient().newBuilder().cache(cache).followRedirects(false).build()
        clean()
    }

    fun newCall(request: Request): Call {
        return client.newCall(request)
    }

    fun get(url: String): String? {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .cacheControl(CacheControl.FORCE_NETWORK)
            .header("User-Agent", userAgent)
            .build()
        try {
            val response = client.newCall(request).execute()
            return if (response.isSuccessful) {
                // string() reads the whole body and closes it; error bodies are closed explicitly
                // below.
                response.body!!.string()
            } else {
                LOG.warn("get failed. reason={} {}", response.code, response.message)
                response.close()
                null
            }
        } catch (e: IOException) {
            LOG.warn("get failed. reason={}", inspect(e))
            return null
        }
    }

    fun download(url: String): File? {
        val file = createTempFile()
        if (download(url, file)) {
            return file
        }
        file.delete()
        return null
    }

    fun download(url: String, file: File): Boolean {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .cacheControl(CacheControl.FORCE_NETWORK)
            .build()
        try {
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // Unlike get, this request sends no User-Agent header.
                FileUtils.copyInputStreamToFile(response.body!!.byteStream(), file)
                return true
            } else {
                LOG.warn("download failed. reason={} {}", response.code, response.message)
                response.close()
            }
        } catch (e: IOException) {
            LOG.warn("download failed. reason={}", inspect(e))
        }
        return false
    }

    fun createTempFile(filename: String? = null): File {
        // Example: filename "a" gives prefix "http_client_a_"; File.createTempFile adds a random
        // part and the default ".tmp" suffix, which clean matches.
        val filePrefix = if (filename != null) "${TEMP_FILE_PREFIX}${filename}_" else TEMP_FILE_PREFIX
        return File.createTempFile(filePrefix, null, httpTmpDir)
    }

    private fun clean() {
        var n = 0
        // walkTopDown also visits the directory itself and any subfolders, but only names with
        // both the prefix and ".tmp" are deleted.
        for (f in httpTmpDir.walkTopDown()) {
            if (f.name.startsWith(TEMP_FILE_PREFIX) && f.name.endsWith(".tmp")) {
                LOG.debug("delete {}", f.name)
                f.delete()
                n++
            }
        }
        LOG.info("clean {} files", n)
    }

}
