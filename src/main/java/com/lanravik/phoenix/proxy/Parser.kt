/*
 * Passes each URL to FengProxy.match and returns an empty string.
 */
package com.lanravik.phoenix.proxy

object Parser {

    fun match(url: String): String? {
        FengProxy.match(url)
        return ""
    }

    fun parse(content: String, rule: String) {

    }
}
