/*
 * Compose entry and the screens for the dashboard and for choosing a barge category and a vessel.
 * App wraps the application content in the Material theme. The dashboard reads the current member
 * from MemberRepository and hands each action back through a callback. The category and vessel
 * lists are built from MasterDataRepository.fleet, and the size string picked in
 * BargeCategoryScreen is the one VesselListScreen then matches exactly.
 */
package com.fendevel.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.fendevel.app.data.MasterDataRepository
import com.fendevel.app.data.MemberRepository
import com.fendevel.app.model.Vessel
import com.fendevel.app.model.VesselType
import com.fendevel.app.ui.Page

/**
 * The dashboard uses this color for its chat button.
 */
val PLP_OceanBlue = Color(0xFF0B4F8A)

enum class Screen {
    Splash, Login, Register, Dashboard, BargeCategory, VesselList, DraftSurvey, TankManagement, TankTableEntry,
    MasterData, MasterSounding, TableEntry, BulkImport, SurveyHistory, Profile, MemberChat
}

@Composable
fun App() {
    MaterialTheme(content = ComposableSingletons_AppKt.appContent)
}

@Composable
fun DashboardScreen(onDraftSurvey: () -> Unit, onTankSounding: () -> Unit, onMasterData: () -> Unit, onLogout: () -> Unit, onChat: () -> Unit) {
    // Read on each composition. With no member, every text below falls back to empty strings, so
    // the second line reads just " / ".
    val member = MemberRepository.getCurrentMember()
    val wide = Modifier.fillMaxWidth()
    Page {
        Text("Selamat datang, ${member?.name ?: ""}", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("${member?.tugboatName ?: ""} / ${member?.bargeName ?: ""}")
        Button(onDraftSurvey, wide, content = ComposableSingletons_AppKt.draftSurveyButtonLabel)
        Button(onTankSounding, wide, content = ComposableSingletons_AppKt.tankSoundingButtonLabel)
        Button(onChat, wide, colors = ButtonDefaults.buttonColors(PLP_OceanBlue), content = ComposableSingletons_AppKt.chatButtonLabel)
        Button(onMasterData, wide, content = ComposableSingletons_AppKt.masterDataButtonLabel)
        // MemberRepository.logout runs before onLogout, so the caller's callback runs only after
        // logout has returned.
        Button({
            MemberRepository.logout()
            onLogout()
        }, wide, colors = ButtonDefaults.buttonColors(Color(0xFFB71C1C)), content = ComposableSingletons_AppKt.logoutButtonLabel)
    }
}

@Composable
fun BargeCategoryScreen(onCategorySelected: (String) -> Unit) {
    Page {
        Text("Pilih Kategori Barge", fontWeight = FontWeight.Bold)
        // Only barges are kept, so the tugboat's empty size never becomes a button. With the fleet
        // as listed, this gives "300 Feet" and "330 Feet", one button each.
        MasterDataRepository.fleet.filter { it.type === VesselType.BARGE }.map { it.size }.distinct().forEach {
            Button({ onCategorySelected(it) }, Modifier.fillMaxWidth()) { Text(it) }
        }
    }
}

@Composable
fun VesselListScreen(category: String, onVesselSelected: (Vessel) -> Unit) {
    Page {
        Text(if (category.isEmpty()) "Daftar Kapal" else "Daftar Kapal $category", fontWeight = FontWeight.Bold)
        // An empty category lists the whole fleet, tugboat included. Otherwise the size must match
        // exactly, so "330 Feet" lists one barge.
        MasterDataRepository.fleet.filter { category.isEmpty() || it.size == category }.forEach {
            Button({ onVesselSelected(it) }, Modifier.fillMaxWidth()) { Text("${it.name} (${it.type})") }
        }
    }
}
