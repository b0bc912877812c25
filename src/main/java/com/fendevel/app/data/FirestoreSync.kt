/*
 * Writes member documents and chat messages to Firestore and reads them back. Each access to
 * members or messages fetches the default FirebaseFirestore instance and its collection again, so
 * no handle is kept. Writes are fire-and-forget. Reads answer through callbacks: a one-off query
 * for member lookup, and snapshot listeners for session checks and chat.
 */
package com.fendevel.app.data

import com.fendevel.app.model.ChatMessage
import com.fendevel.app.model.Member
import com.google.firebase.firestore.FirebaseFirestore

/** Members and chat messages in the remote Firestore store. */
object FirestoreSync {
    private val members get() = FirebaseFirestore.getInstance().collection("members")
    private val messages get() = FirebaseFirestore.getInstance().collection("messages")

    fun syncMember(
        id: String, name: String, username: String, tugboat: String, register: String, barge: String, size: String,
        photo: String, password: String, role: String, company: String, phone: String, lastDeviceId: String
    ) {
        // set without merge options makes this map the whole document. Any field the map lacks,
        // such as isOnline or isApproved, does not survive a sync, and findMemberRemote then reads
        // isApproved as true.
        members.document(id).set(
            mapOf(
                "id" to id, "name" to name, "username" to username, "tugboatName" to tugboat,
                "tugboatRegisterNo" to register, "bargeName" to barge, "bargeSizeNumeric" to size,
                "profilePhotoUrl" to photo, "password" to password, "role" to role, "company" to company,
                "phone" to phone, "lastDeviceId" to lastDeviceId
            )
        )
    }

    /** Finds a member by id or username, as MemberRepository's local match does; null when there is none. */
    fun findMemberRemote(usernameOrId: String, onResult: (Member?) -> Unit) {
        // Loads the whole collection and matches on the client, and the first match in snapshot
        // order wins. onResult runs only when the read succeeds.
        members.get().addOnSuccessListener { snapshot ->
            val doc = snapshot.documents.find {
                // A document with no username yields null, and null.equals(...) is false here, so
                // such a document can still match by id.
                it.id.equals(usernameOrId, ignoreCase = true) || it.getString("username").equals(usernameOrId, ignoreCase = true)
            }
            onResult(doc?.let {
                fun s(field: String) = it.getString(field) ?: ""
                Member(
                    it.id, s("name"), s("username"), s("tugboatName"), s("tugboatRegisterNo"), s("bargeName"),
                    s("bargeSizeNumeric"), s("profilePhotoUrl"), s("password"), s("role"), s("company"), s("phone"),
                    s("lastDeviceId"), it.getBoolean("isApproved") ?: true
                )
            })
        }
    }

    fun updateLoginStatus(memberId: String, online: Boolean) {
        // update changes only isOnline and, unlike set, fails when the document does not exist.
        members.document(memberId).update("isOnline", online)
    }

    /** Calls onInvalid when the member's lastDeviceId is set and is not this device's. */
    fun checkSessionValidity(memberId: String, deviceId: String, onInvalid: () -> Unit) {
        // The listener fires with the current document and again on every change, so onInvalid can
        // run more than once.
        members.document(memberId).addSnapshotListener { snapshot, _ ->
            val lastDeviceId = snapshot?.getString("lastDeviceId")
            // For example, a stored "A" checked against device "B" invalidates, while a missing or
            // empty stored id never does.
            if (!lastDeviceId.isNullOrEmpty() && lastDeviceId != deviceId) onInvalid()
        }
    }

    /**
     * time is this machine's clock in milliseconds, and listenMessages sorts by it.
     */
    fun sendMessage(sender: Member, text: String) {
        messages.add(
            mapOf("senderId" to sender.id, "senderName" to sender.name, "text" to text, "time" to com.fendevel.app.util.currentTimeMillis())
        )
    }

    /** Follows the messages collection, oldest message first. */
    fun listenMessages(onMessages: (List<ChatMessage>) -> Unit) {
        // Every snapshot carries the whole collection. On an error the snapshot is null, so the
        // callback gets an empty list. A message without time reads as 0 and sorts first.
        messages.addSnapshotListener { snapshot, _ ->
            onMessages(snapshot?.documents.orEmpty().map {
                ChatMessage(it.getString("senderId") ?: "", it.getString("senderName") ?: "", it.getString("text") ?: "", it.getLong("time") ?: 0)
            }.sortedBy { it.time })
        }
    }
}
