/*
 * Desktop entry point: it opens one window showing App, and closing that window exits the
 * application.
 */
package com.fendevel.app

import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application

fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "Survei Barge & Tug") {
        App()
    }
}
