/*
 * Runs a bundled external executable as a child process and exchanges single text lines with it
 * over stdin and stdout. Callers go through call(), which queues a command and its reply channel
 * on requests and waits with a timeout. A consumer loop started in run() writes each command,
 * reads one reply line, logs any waiting stderr lines and hands the reply back. processReady,
 * guarded by lock, tells ready() whether the process has written its first stderr line. onStart
 * unpacks the binary from a watched zip file and restarts the service when that zip changes.
 */
package com.lanravik.phoenix.proxy

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.lang.reflect.Method
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel

object FengProxy: Service("Feng") {
    private val LOG = org.slf4j.LoggerFactory.getLogger(javaClass)
    private const val DEFAULT_TIMEOUT = 5000L
    private val FILENAMES = listOf("feng", "dsl.js")

    private lateinit var binDir: File
    private lateinit var binFile: File
    private lateinit var zipFile: File
    private lateinit var fengThread: Thread

    private const val EXIT_CMD = "exit"

    /**
     * This is a rendezvous channel, so send() suspends until the consumer loop in run() takes the
     * request, and the loop handles one request at a time.
     */
    private val requests = Channel<Pair<String, Channel<String>>>()

    var onReady: (() -> Unit)? = null
    private val lock = Object()
    /**
     * Becomes true after the process's first stderr line and false once the process has exited; it
     * is read and written under lock.
     */
    var processReady = false

    fun init(ctx: Context) {
        binDir = ctx.getDir("bin", Context.MODE_PRIVATE)
        binFile = File(binDir, "feng")
        zipFile = File(binDir, "feng.zip")
        start()
    }

    fun load(name: String, path: String): Boolean {
        val (code, reason) = call(listOf("load", path))
        if (code != 0) LOG.warn("load failed. reason: {}", reason)
        // Success means reply code 0. A timeout also counts as failure, because call() reports it
        // as code 1.
        return code == 0
    }
    fun register(name: String, path: String): Boolean {
        val (code, reason) = call(listOf("register", name, path))
        if (code != 0) LOG.warn("register failed. reason: {}", reason)
        return code == 0
    }
    fun matches(url: String): Boolean {
        // A non-zero code, a timeout or a blank name all count as no match.
        return !match(url).isNullOrBlank()
    }
    fun match(url: String): String? {
        val (code, name) = call(listOf("match", url))
        LOG.info("code={} name={}", code, name)
        return if (code != 0) null else name
    }
    fun parse(url: String, file: File, rule: String? = null): Pair<String, String>? {
        val (code, result) = call(listOf("parse", url, file.path, rule ?: ""))
        if (code == 0) {
            // The result "movie/list {...}" gives ("movie/list", "{...}"), so the content keeps
            // any spaces.
            val (mime, content) = result.split(" ", limit = 2)
            return Pair(mime, content)
        } else {
            return null
        }
    }

    fun fini() {
        stop()
    }

    fun ready(timeout: Long = DEFAULT_TIMEOUT, fn: () -> Unit) {
        // The wait happens once and only when the process is not ready yet. processReady is
        // re-read afterwards, so a timeout or a wakeup without notify gives false.
        val ready: Boolean = synchronized(lock) {
            if (!processReady) {
                LOG.info("wait for ready")
                lock.wait(timeout)
            }
            processReady
        }
        // fn runs outside the lock, so it can call call() without stopping run() from taking lock.
        if (ready) fn() else LOG.warn("process not ready")
    }

    override fun run() {
        val proc = ProcessBuilder()
                .directory(binFile.parentFile)
                .command(binFile.path)
                .start()
        val stderr = proc.errorStream.bufferedReader()
        val stdout = proc.inputStream.bufferedReader()
        val stdin = proc.outputStream.bufferedWriter()

        // readLine() blocks until the process writes its first stderr line, and that line is taken
        // as the readiness signal.
        val line = stderr.readLine()
        log(line)
        synchronized (lock) {
            LOG.info("process ready")
            processReady = true
            // The callback gets its own thread. This keeps a long or blocking callback from
            // holding lock or delaying the consumer loop, which only starts below.
            onReady?.let { fn -> kotlin.concurrent.thread { fn() } }
            lock.notifyAll()
        }

        kotlin.concurrent.thread {
            try {
                runBlocking {
                    launch {
                        // Each command is written and then exactly one stdout line is read before
                        // the next one, so each reply belongs to the request it is sent back for.
                        for ((req, resp) in requests) {
                            stdin.write(req + "\n")
                            stdin.flush()
                            val line = stdout.readLine()
                            // ready() is true only when input can be read without blocking, so
                            // this logs just the stderr lines already waiting.
                            while(stderr.ready()) {
                                log(stderr.readLine())
                                stderr.maybeSwallowLF()
                            }
                            resp.send(line)
                            // After exit the loop stops taking requests, so later calls run into
                            // the timeout.
                            if (req == EXIT_CMD) break
                        }
                    }
                }
                LOG.info("finished")
            } catch (e: InterruptedException) {
                LOG.info("repl interrupted")
            }
        }

        try {
            proc.waitFor()
        } catch (e: InterruptedException) {
            exit()
            proc.waitFor()
        }
        synchronized (lock) {
            processReady = false
        }
        LOG.info("finished. exitValue={}", proc.exitValue())
    }

    override fun onStart() {
        fengThread = Thread.currentThread()
        UpdateManager.watch(zipFile.getName()) {
            updateInternal()
            restart()
        }
        // The update is forced when either feng or dsl.js is missing from binDir.
        updateInternal(force = !binaryReady())
    }

    override fun onStop() {
        UpdateManager.unwatch(zipFile.getName())
    }

    private fun exit() {
        call(listOf(EXIT_CMD))
    }

    private fun updateInternal(force: Boolean = false) {
        LOG.info("update feng begin. force={}", force)
        if (UpdateManager.update(zipFile, force = force)) {
            if (binFile.exists() && fengThread.isAlive) {
                // While the service thread is running, the existing binary is moved to a temp file
                // instead of being written over by the unzip.
                binFile.renameTo(HttpClient.createTempFile("feng"))
            }
            for (name in unzip(zipFile)) {
                LOG.info("{} updated", name)
            }
            binFile.setExecutable(true)
        }
        LOG.info("update feng end")
    }

    private fun binaryReady(): Boolean {
        return FILENAMES.all { name ->
            File(binDir, name).exists()
        }
    }

    /**
     * Arguments are joined with spaces, so an empty rule still sends a trailing empty field. The
     * timeout covers both the queue wait and the reply; the reply channel holds one line, so a
     * reply that comes after the timeout never blocks the consumer loop.
     */
    private fun call(args: List<String>, timeout: Long = DEFAULT_TIMEOUT): Pair<Int, String> {
        return runBlocking {
            val resp = Channel<String>(1)
            val req = args.joinToString(" ")
            val line = withTimeoutOrNull(timeout) {
                requests.send(Pair(req, resp))
                resp.receive()
            }
            return@runBlocking if (line != null) {
                // A reply such as "1 not found" gives (1, "not found"), and "0 movie" gives (0,
                // "movie").
                val (code, message) = line.split(" ", limit = 2)
                Pair(code.toInt(), message)
            } else {
                Pair(1, "Timeout")
            }
        }
    }

    // Lines look like "<level letter> <message>"; anything else is logged as info.
    private fun log(msg: String) {
        // "W disk low" is logged as a warning with "disk low". "F" falls through to warn. A line
        // like "hello" is logged as info.
        val result = """([DIWEF]) (.*)""".toRegex().matchEntire(msg)
        if (result != null) {
            val logFn: (String) -> Unit = when (result.groups[1]!!.value) {
                "D" -> LOG::debug
                "I" -> LOG::info
                "W" -> LOG::warn
                "E" -> LOG::error
                else -> LOG::warn
            }
            logFn(result.groups[2]!!.value)
        } else {
            LOG.info(msg)
        }
    }

    // Calls the reader's private maybeSwallowLF via reflection, if available.
    private fun BufferedReader.maybeSwallowLF() {
        // The method is looked up on the reader's runtime class. If it is missing or access is
        // denied, nothing is done and draining stderr goes on.
        try {
            val m: Method = javaClass.getDeclaredMethod("maybeSwallowLF")
            m.setAccessible(true)
            m.invoke(this)
        } catch (e: NoSuchMethodException) {
        } catch (e: SecurityException) {
        }
    }
}
