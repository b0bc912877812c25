// Stand-in for the Firebase Firestore client and its server, which can't be had here: an in-memory store in
// this process, with only the members that FirestoreSync calls. A listener is called at once, then again
// whenever what it watches changes.
package com.google.firebase.firestore

import java.util.UUID

class FirebaseFirestore private constructor() {
    private val collections = mutableMapOf<String, MutableMap<String, Map<String, Any?>>>()
    private val listeners = mutableListOf<() -> Unit>()

    fun collection(path: String) = CollectionReference(this, path)

    internal fun docs(path: String) = synchronized(this) { collections.getOrPut(path) { linkedMapOf() } }

    internal fun write(path: String, id: String, data: Map<String, Any?>) {
        synchronized(this) { docs(path)[id] = data }
        synchronized(this) { listeners.toList() }.forEach { it() }
    }

    internal fun <T> listen(snapshot: () -> T, listener: (T?, Exception?) -> Unit) {
        var last: Any? = Unit
        val check = {
            val now = snapshot()
            if (now != last) {
                last = now
                listener(now, null)
            }
        }
        synchronized(this) { listeners.add(check) }
        check()
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    fun document(id: String) = DocumentReference(db, path, id)

    fun add(data: Map<String, Any?>) = db.write(path, UUID.randomUUID().toString(), data)

    fun get() = Task(snapshot())

    /**
     * Gives nothing back in this stub, so the listener can't be removed, unlike Firestore, whose
     * addSnapshotListener returns a ListenerRegistration.
     */
    fun addSnapshotListener(listener: (QuerySnapshot?, Exception?) -> Unit) = db.listen(::snapshot, listener)

    private fun snapshot() = QuerySnapshot(synchronized(db) { db.docs(path).map { DocumentSnapshot(it.key, it.value) } })
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String, private val id: String) {
    fun set(data: Map<String, Any?>) = db.write(path, id, data.toMap())

    /** Like Firestore's, an update of a document that does not exist changes nothing. */
    fun update(field: String, value: Any?) {
        val old = synchronized(db) { db.docs(path)[id] } ?: return
        db.write(path, id, old + (field to value))
    }

    fun addSnapshotListener(listener: (DocumentSnapshot?, Exception?) -> Unit) =
        db.listen({ DocumentSnapshot(id, synchronized(db) { db.docs(path)[id] }) }, listener)
}

data class DocumentSnapshot(val id: String, private val data: Map<String, Any?>?) {
    fun getString(field: String) = data?.get(field) as? String

    fun getBoolean(field: String) = data?.get(field) as? Boolean

    fun getLong(field: String) = (data?.get(field) as? Number)?.toLong()
}

data class QuerySnapshot(val documents: List<DocumentSnapshot>)

class Task<T> internal constructor(private val result: T) {
    /**
     * Calls the listener at once on the calling thread in this stub, whereas Firestore's Task
     * calls it later on the main thread.
     */
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        listener(result)
        return this
    }
}
