package com.fendevel.app.util

import com.fendevel.app.data.KeyValueStorage
import java.util.UUID

/** A stable id of this installation, made once and kept in storage. */
fun getDeviceId(): String {
    val storage = KeyValueStorage()
    return storage.getString("device_id") ?: UUID.randomUUID().toString().also { storage.saveString("device_id", it) }
}

fun currentTimeMillis(): Long = System.currentTimeMillis()
