/*
 * A tank whose id keys its sounding table in storage.
 */
package com.fendevel.app.model

data class Tank(val id: String, val name: String)
