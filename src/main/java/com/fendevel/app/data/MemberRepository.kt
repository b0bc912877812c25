/*
 * Keeps the member list and the logged-in member for one process. It reads both from key-value
 * storage and mirrors every member change to FirestoreSync. getMembers lazily loads the stored
 * list, merges the seed accounts into it and caches the result. login, saveMember and
 * resetPassword then replace that cache, write it back through persistMembers and push the changed
 * member remotely. The session is only a stored member id. init, getCurrentMember,
 * setCurrentMember and logout resolve it against the cached list or clear it. A separate stored
 * timestamp limits how long the demo account can log in.
 */
package com.fendevel.app.data

import com.fendevel.app.model.Member

/**
 * Because this is a singleton, the list and session below are shared by every caller. The init
 * block runs on first access.
 */
object MemberRepository {
    /**
     * Every value goes through this storage under three keys: the logged-in id, the serialized
     * member list and the demo start time.
     */
    private val storage = KeyValueStorage()
    
    /**
     * Null when nobody is logged in, or when the stored id matched no loaded member.
     */
    private var currentMember: Member? = null

    /**
     * Stays null until the first getMembers call. After that, every write assigns a new list here
     * before persisting it.
     */
    private var members: MutableList<Member>? = null

    /**
     * Calling getMembers here loads and seed-merges the list before the session lookup.
     */
    init {

        // Automatically restore active session when loading the app repository
        val loggedId = storage.getString("logged_in_member_id")
        currentMember = getMembers().find { it.id == loggedId }
    }

    /**
     * While nothing is cached, each call repeats the stored-id lookup, so a member saved after
     * init can still be picked up.
     */
    fun getCurrentMember(): Member? {
        if (currentMember == null) {
            val loggedId = storage.getString("logged_in_member_id")
            currentMember = getMembers().find { it.id == loggedId }
        }
        return currentMember
    }

    /**
     * A null member stores an empty id. Unlike logout, this sends no login-status update.
     */
    fun setCurrentMember(member: Member?) {
        currentMember = member
        storage.saveString("logged_in_member_id", member?.id ?: "")
    }

    fun logout() {
        // The remote offline flag is sent before clearing, because the id is needed for that call.
        currentMember?.let {
            FirestoreSync.updateLoginStatus(it.id, false)
        }
        currentMember = null
        storage.saveString("logged_in_member_id", "")
    }

    /**
     * Returns the cached list. Callers that change members copy it with toMutableList and assign
     * the copy back, rather than mutating the result.
     */
    fun getMembers(): List<Member> {
        if (members == null) {
            // Default template members
            val defaultMembers = listOf(
                Member("PLP-001", "Capt. Budi Santoso, M.Mar", "budi", "TB. BINTANG LAUT 07", "REG-PLP-001", "BG. BAHARI NUSA 3001", "300", "", "123456", "Senior Marine Surveyor", "PT. SAMUDERA CONTOH NUSANTARA"),
                Member("PLP-003", "Capt. Budi Santoso, M.Mar", "bsantoso", "TB. BINTANG LAUT 07", "REG-PLP-003", "BG. BAHARI NUSA 3001", "300", "", "123456", "Senior Marine Surveyor", "PT. SAMUDERA CONTOH NUSANTARA"),
                Member("PLP-999", "Admin Operasional SCN", "bsantoso70", "TB. BINTANG LAUT 01", "REG-PLP-999", "BG. BAHARI NUSA 3301", "330", "", "CHANGE_ME_ADMIN_PASSWORD", "Administrator", "PT. SAMUDERA CONTOH NUSANTARA"),
                Member("DEMO-001", "User Demo Operasional", "demo", "TB. SAMUDERA CONTOH 01", "REG-DEMO-001", "BG. SAMUDERA CONTOH 3001", "300", "", "123456", "Marine Surveyor (Demo)", "PT. SAMUDERA CONTOH NUSANTARA")
            )
            
            val raw = storage.getString("registered_members")
            // A missing or blank stored value falls back to the seed accounts alone.
            val parsedList = if (raw.isNullOrBlank()) {
                defaultMembers.toMutableList()
            } else {
                deserializeMembers(raw).toMutableList()
            }
            
            // Ensure system seed accounts are present, the admin username restored and a lost admin password reset
            for (seedMember in defaultMembers) {
                // A stored member counts as a seed if its id matches or its username matches
                // case-insensitively. For example, a stored "DEMO" user blocks adding a second
                // "demo".
                val idx = parsedList.indexOfFirst { it.id == seedMember.id || it.username.equals(seedMember.username, ignoreCase = true) }
                if (idx == -1) {
                    // Missing seeds are appended after the stored members.
                    parsedList.add(seedMember)
                } else if (seedMember.id == "PLP-999") {
                    // Restore the Admin username on system initialization/update; a changed password stays
                    val existing = parsedList[idx]
                    // Only the admin seed is rewritten. Every other matched seed keeps its stored
                    // fields.
                    parsedList[idx] = existing.copy(
                        username = seedMember.username,
                        password = existing.password.ifBlank { seedMember.password }
                    )
                }
            }
            
            // Seeds added above live only in memory until the next persistMembers call writes the
            // list.
            members = parsedList
        }
        // The branch above assigns members whenever it was null.
        return members!!
    }

    /**
     * One timestamp per storage, shared by all demo logins. The first call only records the time
     * and returns false.
     */
    fun isDemoExpired(): Boolean {
        val firstUseTimeStr = storage.getString("demo_first_used_time")
        val currentTime = com.fendevel.app.util.currentTimeMillis()
        if (firstUseTimeStr.isNullOrBlank()) {
            storage.saveString("demo_first_used_time", currentTime.toString())
            return false
        } else {
            // An unparsable timestamp falls back to now, giving diff 0, so the demo is not
            // expired.
            val firstUseTime = firstUseTimeStr.toLongOrNull() ?: currentTime
            val diff = currentTime - firstUseTime
            // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. The demo expires only when diff is
            // strictly greater than this.
            val threeDaysInMillis = 3 * 24 * 60 * 60 * 1000L // 3 days in ms
            return diff > threeDaysInMillis
        }
    }

    fun login(usernameOrId: String, passwordInput: String, onResult: (Boolean, String) -> Unit) {
        // Both inputs are trimmed before every comparison below.
        val u = usernameOrId.trim()
        val p = passwordInput.trim()

        if (u.isBlank() || p.isBlank()) {
            onResult(false, "Username dan Password wajib diisi!")
            return
        }

        // Because && short-circuits, the demo clock starts only on a login attempt with the demo
        // username or id.
        if ((u.equals("demo", ignoreCase = true) || u.equals("DEMO-001", ignoreCase = true)) && isDemoExpired()) {
            onResult(false, "DEMO_EXPIRED")
            return
        }

        // Try to match in Firestore Cloud first
        FirestoreSync.findMemberRemote(u) { remoteMember ->
            if (remoteMember != null) {
                // Any role containing "Admin", in any case, skips the approval check.
                val isApproved = remoteMember.isApproved || remoteMember.role.contains("Admin", ignoreCase = true)
                if (!isApproved) {
                    onResult(false, "PENDING_APPROVAL")
                    return@findMemberRemote
                }

                val dbPass = remoteMember.password.trim()
                // Both the trimmed and the raw stored password are accepted. For example, a stored
                // " abc " matches an input of "abc".
                if (dbPass == p || remoteMember.password == p) {
                    // Update device ID locally & remotely
                    val deviceId = com.fendevel.app.util.getDeviceId()
                    // A blank stored password takes the typed one, so the first successful login
                    // sets it.
                    val updatedMember = remoteMember.copy(
                        password = remoteMember.password.ifBlank { p },
                        lastDeviceId = deviceId
                    )
                    // saveMember merges the remote record into the local list and syncs it back
                    // before the session is set.
                    saveMember(updatedMember)
                    setCurrentMember(updatedMember)
                    FirestoreSync.updateLoginStatus(updatedMember.id, true)
                    onResult(true, "Login Berhasil")
                } else {
                    onResult(false, "Password salah. Silakan periksa kembali Password Anda.")
                }
            } else {
                // Fallback to local storage match
                val member = getMembers().find { mem ->
                    (mem.username.equals(u, ignoreCase = true) || mem.id.equals(u, ignoreCase = true)) &&
                            (mem.password == p || mem.password.trim() == p)
                }

                if (member != null) {
                    val isApproved = member.isApproved || member.role.contains("Admin", ignoreCase = true)
                    if (!isApproved) {
                        onResult(false, "PENDING_APPROVAL")
                    } else {
                        // Update device ID locally & remotely
                        val deviceId = com.fendevel.app.util.getDeviceId()
                        val updatedMember = member.copy(
                            password = member.password.ifBlank { p },
                            lastDeviceId = deviceId
                        )
                        saveMember(updatedMember)
                        setCurrentMember(updatedMember)
                        FirestoreSync.updateLoginStatus(updatedMember.id, true)
                        onResult(true, "Login Berhasil")
                    }
                } else {
                    onResult(false, "Login gagal. Username tidak ditemukan atau periksa koneksi internet Anda.")
                }
            }
        }
    }

    /**
     * Pushes every cached member. An exception from any call ends the loop, and the remaining
     * members are not sent in that run.
     */
    fun syncAllMembersToFirebase() {
        try {
            val list = getMembers()
            for (m in list) {
                FirestoreSync.syncMember(
                    id = m.id,
                    name = m.name,
                    username = m.username,
                    tugboat = m.tugboatName,
                    register = m.tugboatRegisterNo,
                    barge = m.bargeName,
                    size = m.bargeSizeNumeric,
                    photo = m.profilePhotoUrl,
                    password = m.password,
                    role = m.role,
                    company = m.company,
                    phone = m.phone,
                    lastDeviceId = m.lastDeviceId
                )
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Replaces the first entry matching by id or by case-insensitive username, otherwise appends.
     * Saving a new id with an existing username overwrites that entry, id included.
     */
    fun saveMember(member: Member) {
        val list = getMembers().toMutableList()
        val index = list.indexOfFirst { it.id == member.id || it.username.equals(member.username, ignoreCase = true) }
        if (index >= 0) {
            list[index] = member
        } else {
            list.add(member)
        }
        // The cache is updated before storage, so readers see the change even if remote sync
        // fails.
        members = list
        persistMembers(list)
        
        // Sync local update to current session if same id
        if (currentMember?.id == member.id) {
            // The session is refreshed only for the same id, not for a username-only match.
            currentMember = member
        }

        // Write changes global to Firebase Firestore remote repository
        try {
            FirestoreSync.syncMember(
                id = member.id,
                name = member.name,
                username = member.username,
                tugboat = member.tugboatName,
                register = member.tugboatRegisterNo,
                barge = member.bargeName,
                size = member.bargeSizeNumeric,
                photo = member.profilePhotoUrl,
                password = member.password,
                role = member.role,
                company = member.company,
                phone = member.phone,
                lastDeviceId = member.lastDeviceId
            )
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Returns true in both branches. An unknown name or id creates a new account instead of
     * failing.
     */
    fun resetPassword(usernameOrId: String, newPassword: String): Boolean {
        val list = getMembers().toMutableList()
        val idx = list.indexOfFirst { it.username.equals(usernameOrId, ignoreCase = true) || it.id.equals(usernameOrId, ignoreCase = true) }
        if (idx >= 0) {
            val oldMem = list[idx]
            // The new password is stored as given, without trimming.
            val updatedMem = oldMem.copy(password = newPassword)
            list[idx] = updatedMem
            members = list
            persistMembers(list)
            if (currentMember?.id == updatedMem.id) {
                currentMember = updatedMem
            }
            try {
                FirestoreSync.syncMember(
                    id = updatedMem.id,
                    name = updatedMem.name,
                    username = updatedMem.username,
                    tugboat = updatedMem.tugboatName,
                    register = updatedMem.tugboatRegisterNo,
                    barge = updatedMem.bargeName,
                    size = updatedMem.bargeSizeNumeric,
                    photo = updatedMem.profilePhotoUrl,
                    password = updatedMem.password,
                    role = updatedMem.role,
                    company = updatedMem.company,
                    phone = updatedMem.phone,
                    lastDeviceId = updatedMem.lastDeviceId
                )
            } catch (e: Exception) {
                // Ignore sync issues
            }
            return true
        } else {
            // New account seeded & pushed
            val deviceId = com.fendevel.app.util.getDeviceId()
            // The new member gets an unused random PLP- id and template vessel and company fields.
            val customId = newMemberId()
            val newMem = Member(
                id = customId,
                name = usernameOrId.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                username = usernameOrId.lowercase(),
                tugboatName = "TB. BINTANG LAUT 07",
                tugboatRegisterNo = "REG-PLP-001",
                bargeName = "BG. BAHARI NUSA 3001",
                bargeSizeNumeric = "300",
                profilePhotoUrl = "",
                password = newPassword,
                role = "Nahkoda",
                company = "PT. SAMUDERA CONTOH NUSANTARA",
                lastDeviceId = deviceId
            )
            // saveMember persists, syncs remotely and updates the session if the id matches.
            saveMember(newMem)
            return true
        }
    }

    /** A random PLP- id that no member has yet. */
    fun newMemberId(): String =
        generateSequence { "PLP-" + (100..999).random() }.first { candidate -> getMembers().none { it.id == candidate } }

    /**
     * Writes one line per member with 14 semicolon-separated fields in a fixed order. A semicolon
     * in the password is written as \s and newlines are dropped from it, and the approval flag is
     * stored as 1 or 0.
     */
    private fun persistMembers(list: List<Member>) {
        val serialized = list.joinToString("\n") { mem ->
            val cleanPassword = mem.password.replace(";", "\\s").replace("\n", "")
            val appFlag = if (mem.isApproved) "1" else "0"
            "${mem.id};${mem.name};${mem.username};${mem.tugboatName};${mem.tugboatRegisterNo};${mem.bargeName};${mem.bargeSizeNumeric};${mem.profilePhotoUrl};$cleanPassword;${mem.role};${mem.company};${mem.phone};${mem.lastDeviceId};$appFlag"
        }
        storage.saveString("registered_members", serialized)
    }

    /**
     * Reads fields by position. Lines with fewer than 10 fields are skipped, and missing trailing
     * fields get defaults, including approved when the flag is absent.
     */
    private fun deserializeMembers(data: String): List<Member> {
        val list = mutableListOf<Member>()
        val lines = data.lines()
        for (line in lines) {
            if (line.isNotBlank()) {
                val items = line.split(";")
                if (items.size >= 10) {
                    list.add(
                        Member(
                            id = items[0],
                            name = items[1],
                            username = items[2],
                            tugboatName = items[3],
                            tugboatRegisterNo = items[4],
                            bargeName = items[5],
                            bargeSizeNumeric = items[6],
                            profilePhotoUrl = items[7],
                            password = items[8].replace("\\s", ";"),
                            role = items[9],
                            company = if (items.size > 10) items[10] else "PT. SAMUDERA CONTOH NUSANTARA",
                            phone = if (items.size > 11) items[11] else "",
                            lastDeviceId = if (items.size > 12) items[12] else "",
                            isApproved = if (items.size > 13) items[13] == "1" else true
                        )
                    )
                }
            }
        }
        return list
    }
}
