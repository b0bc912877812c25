/*
 * Nothing is cached: every read loads the file again, and every save reads it, sets one key and
 * rewrites it whole. Separate instances, such as the one getDeviceId makes, therefore see each
 * other's writes. A missing file reads as empty.
 */
package com.fendevel.app.data

import java.io.File
import java.util.Properties

/** Strings kept in a properties file in the user's home directory. */
class KeyValueStorage {
    private val file = File(System.getProperty("user.home"), ".fendevel-app.properties")

    fun getString(key: String): String? = load().getProperty(key)

    fun saveString(key: String, value: String) {
        val props = load()
        props.setProperty(key, value)
        file.outputStream().use { props.store(it, null) }
    }

    private fun load() = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }
}
