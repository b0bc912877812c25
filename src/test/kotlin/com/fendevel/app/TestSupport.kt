/*
 * Compose test helpers that find nodes by their text, wait for text to appear, and start the app
 * or log in through its login screen.
 */
package com.fendevel.app

import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.fendevel.app.data.MemberRepository

/**
 * Polls for any node containing the text and fails after 10,000 ms.
 */
fun ComposeContentTestRule.waitFor(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/**
 * Replaces the field's whole text, so a field that already holds text is overwritten.
 */
fun ComposeContentTestRule.type(label: String, text: String) = onNodeWithText(label).performTextReplacement(text)

fun ComposeContentTestRule.click(text: String) = onNodeWithText(text).performClick()

/** Starts the app as main does, logged out, and logs in when a user is given. */
fun ComposeContentTestRule.startApp(user: String? = null, password: String = "123456") {
    MemberRepository.logout()
    setContent { App() }
    waitFor("LOGIN")
    if (user != null) login(user, password)
}

fun ComposeContentTestRule.login(user: String, password: String = "123456") {
    type("Username atau ID", user)
    type("Password", password)
    click("LOGIN")
    waitFor("Selamat datang")
}
