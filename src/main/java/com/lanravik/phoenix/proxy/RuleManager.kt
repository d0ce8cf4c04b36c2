/*
 * Keeps the .js rule scripts in the private "rules" directory in step with site_rules.zip and
 * hands them to FengProxy. init must run first, because it sets the lateinit paths before starting
 * the service thread. That thread registers an update watch, does one update pass, loads rules now
 * or on the ready callback, then blocks until stopped. updateInternal and loadRules are
 * synchronized on the object, so an update pass and a load pass never overlap.
 */
package com.lanravik.phoenix.proxy

import android.content.Context
import java.io.File
import kotlin.io.walkBottomUp
import org.slf4j.LoggerFactory

object RuleManager : Service("Rule") {
    private val LOG = LoggerFactory.getLogger(RuleManager::class.java)

    /* 文件夹路径 */
    private lateinit var path: File
    /* 文件路径 */
    private lateinit var zipFile: File

    fun init(ctx: Context) {
        path = ctx.getDir("rules", Context.MODE_PRIVATE)
        zipFile = File(path, "site_rules.zip")
        start()
    }

    fun fini() {
        stop()
    }

    /**
     * 初始化,并开启自动更新
     */
    override fun run() {

        UpdateManager.watch(zipFile.name) {
            // Rules are reloaded only when the watched update replaced the archive.
            if (updateInternal())
                loadRules()
        }

        // The result is ignored because loading follows below in either case.
        updateInternal()

        FengProxy.onReady = { LOG.info("feng ready"); loadRules(); }
        if (FengProxy.processReady)
            loadRules()

        // Blocks until wake or stop's interrupt; the callback and watch are removed after it
        // returns.
        waitFor()

        FengProxy.onReady = null

        UpdateManager.unwatch(zipFile.name)

    }

    @Synchronized
    fun updateInternal(): Boolean {
        LOG.info("update rules begin")
        var rc = false
        if (UpdateManager.update(zipFile)) {
            // 清除旧规则
            path.walkBottomUp().forEach {
                if (it.name.endsWith(".js")) {
                    LOG.debug("remove {}", it.name)
                    it.delete()
                }
            }
            // 更新（覆盖）
            unzip(zipFile).forEach {
                LOG.debug("add {}", it)
            }
            rc = true
        }
        LOG.info("update rules end")
        return rc
    }

    @Synchronized
    fun loadRules() {
        LOG.info("load rules begin")
        FengProxy.ready {
            path.walkBottomUp().forEach {
                val name = it.name
                if (name.endsWith(".js")) {
                    LOG.debug("load {}", name)
                    if (!FengProxy.load(name.removeSuffix(".js"), it.path)) {
                        LOG.warn("load {} failed", name)
                        // The first failed load ends the pass, so later scripts in walk order stay
                        // unloaded.
                        return@ready
                    }
                }
            }
        }
        LOG.info("load rules end")
    }
}
