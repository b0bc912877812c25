/*
 * A member account. FirestoreSync fills every field, using "" for a missing string and true for a
 * missing isApproved.
 */
package com.fendevel.app.model

data class Member(
    val id: String,
    val name: String,
    val username: String,
    val tugboatName: String,
    val tugboatRegisterNo: String,
    val bargeName: String,
    val bargeSizeNumeric: String,
    val profilePhotoUrl: String,
    val password: String,
    val role: String,
    val company: String,
    val phone: String = "",
    val lastDeviceId: String = "",
    val isApproved: Boolean = true
)
