/*
 * One chat message, where time is the sender's epoch milliseconds and is used for ordering.
 */
package com.fendevel.app.model

data class ChatMessage(val senderId: String, val senderName: String, val text: String, val time: Long)
