/*
 * Extracts zip archives while refusing entries that would land outside the target folder, and
 * turns exceptions into short log text.
 */
package com.lanravik.phoenix.proxy

import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.zip.ZipFile
import org.apache.commons.io.FileUtils

/**
 * Each entry is canonicalized and must stay under dst, so an entry like ../x throws IOException;
 * entries extracted before it remain. Returns every entry name, directories included.
 */
fun unzip(file: File, dst: File = file.parentFile): List<String> {
    ZipFile(file).use { zip ->
        val base = dst.canonicalFile
        for (entry in zip.entries()) {
            val target = File(base, entry.name).canonicalFile
            if (!target.toPath().startsWith(base.toPath())) {
                throw IOException("zip entry outside target folder: ${entry.name}")
            }
            if (entry.isDirectory) {
                FileUtils.forceMkdir(target)
                continue
            }
            val input = zip.getInputStream(entry)
            FileUtils.copyInputStreamToFile(input, target)
        }
        return Collections.list(zip.entries()).map {
            it.name
        }
    }
}

fun inspect(cause: Throwable) : String {
    // Falls back to the class name when the message is null.
    return cause.message ?: cause.javaClass.simpleName
}
