/*
 * Base for a background task run on a single daemon thread. start spawns the thread, which calls
 * onStart then run; an exception goes to onException, and the finally block clears the thread
 * reference and calls onStop on every exit. Subclasses block in waitFor until wake signals or stop
 * interrupts.
 */
package com.lanravik.phoenix.proxy

import java.io.IOException
import kotlin.concurrent.thread
import org.slf4j.LoggerFactory

/**
 * 通用服务抽象
 */
abstract class Service(val name: String = "service") {
    private val LOG = LoggerFactory.getLogger(javaClass)

    /**
     * 获取当前服务运行状态。
     */
    val running get() = innerThread != null

    /**
     * 服务线程实例。
     */
    private var innerThread: Thread? = null

    @Synchronized
    fun start() {

        if (innerThread != null) {
            return
        }

        innerThread = thread(name = name, isDaemon = true) {
            LOG.info("[{}] started", name)
            try {
                onStart()
                run()
            } catch (e: Exception) {
                LOG.info("[{}] exception caught: {}", name, inspect(e))
                e.printStackTrace()
                onException(e)
            } finally {
                // Cleared before onStop, so running reads false during teardown and a later start
                // can spawn a new thread.
                innerThread = null
                onStop()
                LOG.info("[{}] stopped", name)
            }
        }
    }

    @Synchronized
    fun stop(millis: Long = 0) {
        val thread = innerThread
        if (null != thread) {
            thread.interrupt()
            // With the default 0, join waits until the thread ends, so restart's start finds
            // innerThread already cleared.
            thread.join(millis)
        }
    }

    @Synchronized
    fun restart() {
        stop()
        start()
    }

    @Synchronized
    fun wake() {
        synchronized(lock) {
            // Kept in woken until waitFor takes it, so a wake sent before waitFor waits is not lost.
            woken = true
            lock.notify()
        }
    }

    protected open fun onStart() {}
    protected open fun onStop() {}
    protected open fun onException(e: Exception) {}

    private val lock = java.lang.Object()
    private var woken = false

    @Throws(IOException::class, InterruptedException::class)
    protected open fun run() {}

    protected fun waitFor() {
        try {
            synchronized(lock) {
                // A pending woken flag skips the wait, and the flag is reset either way.
                if (!woken) lock.wait()
                woken = false
            }
        } catch (e: InterruptedException) {
            LOG.info("[{}] interrupted", name)
            // Restores the interrupt status that wait cleared, so code after waitFor can still see
            // it.
            Thread.currentThread().interrupt()
        }
    }
}
