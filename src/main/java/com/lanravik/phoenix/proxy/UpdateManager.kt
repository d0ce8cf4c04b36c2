/*
 * Keeps a private updates directory in step with a server's SHA-256 checksum list and hands
 * verified copies of its files to callers. In run, the worker loads the local list on its first
 * pass. It then downloads the server list, fetches each changed file to a temp file, checks its
 * hash and renames it into dir, recording the sum and notifying any watcher. update blocks until
 * that first load sets initialized. checkUpdate registers a one-shot callback fired at the end of
 * a pass. lock guards updating, initializedLock the first-load flag and callbackLock the pending
 * callback.
 */
package com.lanravik.phoenix.proxy

import android.content.Context
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import org.apache.commons.codec.binary.Hex
import org.apache.commons.io.FileUtils
import org.slf4j.LoggerFactory

object UpdateManager: Service("Update") {
    private val LOG = LoggerFactory.getLogger(UpdateManager::class.java)
    private val watches = ConcurrentHashMap<String, (String) -> Unit>()
    /**
     * Filename to the SHA-256 hex of the verified copy in dir; update serves only names present
     * here.
     */
    private val checksums = ConcurrentHashMap<String, String>()
    private val lock = java.lang.Object()
    private val fileUpdateLock = java.lang.Object()
    private val initializedLock = java.lang.Object()
    private val callbackLock = java.lang.Object()
    /**
     * Set by the first pass after loading the local list; update waits on initializedLock until
     * then, and fini clears it.
     */
    private var initialized = false
    lateinit var serverURL: String
    private lateinit var checksumURL: String
    private lateinit var dir: File
    private const val CHECKSUM_FILE = "sha256sum.txt"
    private var callback: ((Boolean, Boolean) -> Unit)? = null

    var updating = false


    fun init(ctx: Context, server: String) {
        dir = ctx.getDir("updates", Context.MODE_PRIVATE)
        serverURL = server
        // The two parts are joined with no separator, so serverURL needs its trailing slash.
        checksumURL = "$serverURL$CHECKSUM_FILE"
        start()
    }

    fun fini() {
        stop()
        // Clearing both makes the next pass reload the local list and makes update wait again.
        checksums.clear()
        synchronized(initializedLock) {
            initialized = false
        }
    }

    /**
     * The wrapper clears callback before calling cb, keeping it one-shot. If a pass is running,
     * its finally block fires it; otherwise wake is called.
     */
    fun checkUpdate(cb: (Boolean, Boolean) -> Unit) {
        synchronized(lock) {
            synchronized(callbackLock) {
                assert(callback === null)
                callback = {success, updated ->
                    callback = null
                    cb(success, updated)
                }
            }
            if (!updating) {
                wake()
            }
        }
    }

    /**
     * Returns true only when it copied the stored file over file. It returns false for an unknown
     * name or when file already has the same hash. With force and an unknown name, a running pass
     * gets up to timeout ms to finish, since it may be fetching that name.
     */
    fun update(file: File, filename: String = file.name, force: Boolean = false, timeout: Long = 30000): Boolean {
        synchronized(initializedLock) {
            if (!initialized) {
                initializedLock.wait()
            }
        }
        if (!checksums.containsKey(filename) && force) {
            synchronized(lock) {
                if (updating) {
                    LOG.info("wait for updating")
                    lock.wait(timeout)
                }
            }
        }
        val sum = checksums[filename] ?: return false
        // Serializes hashing and copying so two callers don't write the same target at once.
        synchronized(fileUpdateLock) {
            if (file.exists()) {
                val existsSum = sha256sum(file)
                if (existsSum == sum) {
                    return false
                }
            }
            FileUtils.copyFile(File(dir, filename), file)
            return true
        }
    }

    fun watch(filename: String, ready: (String) -> Unit) {
        assert(!watches.containsKey(filename))
        watches[filename] = ready
        LOG.info("watch {}", filename)
    }

    fun unwatch(filename: String) {
        watches.remove(filename)
        LOG.info("unwatch {}", filename)
    }

    /**
     * Returns (false, false) when the server list can't be fetched. Otherwise it returns true and
     * whether any file or recorded sum changed.
     */
    private fun updateInternal(): Pair<Boolean, Boolean> {
        LOG.info("update begin")

        if (!initialized) {
            loadLocal()
            synchronized(initializedLock) {
                initialized = true
                initializedLock.notifyAll()
            }
        }

        val serverFile = HttpClient.createTempFile(CHECKSUM_FILE)
        if (!HttpClient.download(checksumURL, serverFile)) {
            LOG.warn("update failed")
            return Pair(false, false)
        }

        // update file sum
        var updated = false
        for ((filename, checksum) in loadChecksums(serverFile)) {
            if (updateFile(filename, checksum)) {
                updated = true
            }
        }
        // Rewrites the local list only when something changed or it is missing.
        saveChecksums(updated)

        serverFile.delete()

        LOG.info("update end. updated={}", updated)

        return Pair(true, updated)
    }

    /**
     * The finally block clears updating, releases threads waiting in update and fires any pending
     * callback. An exception therefore still reports (false, false).
     */
    override fun run() {
        while (!Thread.interrupted()) {
            var success = false
            var updated = false

            try {
                synchronized(lock) {
                    updating = true
                }
                val ret = updateInternal()
                success = ret.first
                updated = ret.second
            } catch (e: Throwable) {
                LOG.warn("exception caught: {}", inspect(e))
            } finally {
                synchronized(lock) {
                    updating = false
                    lock.notifyAll()
                }
                synchronized(callbackLock) {
                    if (callback !== null) {
                        callback!!(success, updated)
                    }
                }
            }

            waitFor()
        }
    }

    /**
     * Each line is sum, two spaces and name, which loadChecksums parses back.
     */
    private fun saveChecksums(force: Boolean) {
        val localChecksums = File(dir, CHECKSUM_FILE)
        if (force || !localChecksums.exists()) {
            val content = checksums
                .map {(filename, sum) -> "$sum  $filename" }
                .joinToString("\n")
            localChecksums.writeText(content)
            LOG.info("{} files checksum saved.", checksums.size)
        }
    }

    /**
     * An entry is kept only if its file is still in dir and hashes to the recorded sum; anything
     * else is left to the server pass.
     */
    private fun loadLocal() {
        val localChecksums = File(dir, CHECKSUM_FILE)
        if (localChecksums.exists()) {
            for ((filename, checksum) in loadChecksums(localChecksums)) {
                val existsFile = File(dir, filename)
                if (existsFile.exists()) {
                    val sum = sha256sum(existsFile)
                    if (sum == checksum) {
                        checksums[filename] = checksum
                    }
                }
            }
        }
        LOG.info("{} files loaded", checksums.size)
    }

    /**
     * A file already in dir with the right hash is only recorded, returning true if it was new to
     * checksums so the list is saved. Otherwise it is downloaded, rejected on a hash mismatch and
     * renamed into dir.
     */
    private fun updateFile(filename: String, sum: String): Boolean {
        val existsFile = File(dir, filename)

        if (existsFile.exists() && sha256sum(existsFile) == sum) {
            if (!checksums.containsKey(filename)) {
                LOG.info("update {} checksum", filename)
                checksums[filename] = sum
                return true
            }
            return false
        }

        val url = "$serverURL$filename"
        val tempFile = HttpClient.createTempFile(filename)

        if (!HttpClient.download(url, tempFile)) {
            LOG.warn("download {} failed", filename)
            return false
        }
        if (sha256sum(tempFile) != sum) {
            LOG.warn("{} checksum invalid", filename)
            return false
        }
        // Reached only after the hash matched, so a failed or corrupt download leaves the old file
        // in place.
        if (tempFile.renameTo(existsFile)) {
            LOG.info("{} updated", filename)
            checksums[filename] = sum

            val cb = watches[filename]
            if (cb !== null) {
                // A separate thread keeps a slow watcher from holding up the pass.
                thread {
                    cb(filename)
                }
            }

            return true
        }

        LOG.warn("{} rename failed", filename)

        return false
    }

    /**
     * Keeps lines of 64 lowercase letters or digits, whitespace, then a name without spaces; other
     * lines are skipped, and a repeated name keeps its last sum.
     */
    private fun loadChecksums(file: File): HashMap<String, String> {
        val ret = HashMap<String, String>()
        file.inputStream().reader().forEachLine {
            val match = """^([a-z0-9]{64})\s+(\S+)$""".toRegex().matchEntire(it)
            if (match !== null) {
                ret[match.groups[2]!!.value] = match.groups[1]!!.value
            }
        }
        return ret
    }

    /**
     * Reads the whole file into memory; the 32-byte digest becomes 64 lowercase hex characters,
     * the form the checksum lines use.
     */
    private fun sha256sum(file: File): String {
        val sha = MessageDigest.getInstance("SHA-256")
        val buff = sha.digest(file.readBytes())
        return String(Hex.encodeHex(buff))
    }
}
