/*
 * Holds the app's single-screen navigation shell and the fixed composable lambdas it passes to
 * bars and buttons. appContent keeps the current screen and the chosen category, vessel, tank and
 * report being edited in remembered state, and each screen's callbacks write these before
 * switching the screen. Outside the splash, login and register screens it draws a top bar whose
 * back arrow follows a fixed parent map. On those same screens it marks the stored member online
 * and drops to Login when the session check calls back. Text lambdas are kept as fields so each
 * call site reuses one instance.
 */
package com.fendevel.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.fendevel.app.data.FirestoreSync
import com.fendevel.app.data.KeyValueStorage
import com.fendevel.app.data.MemberRepository
import com.fendevel.app.model.SurveyReport
import com.fendevel.app.model.Tank
import com.fendevel.app.model.Vessel
import com.fendevel.app.model.VesselType
import com.fendevel.app.ui.BulkImportScreen
import com.fendevel.app.ui.DraftSurveyScreen
import com.fendevel.app.ui.LoginScreen
import com.fendevel.app.ui.MasterDataScreen
import com.fendevel.app.ui.MasterSoundingScreen
import com.fendevel.app.ui.MemberChatScreen
import com.fendevel.app.ui.ProfileScreen
import com.fendevel.app.ui.RegisterScreen
import com.fendevel.app.ui.SplashScreen
import com.fendevel.app.ui.SurveyHistoryScreen
import com.fendevel.app.ui.TableEntryScreen
import com.fendevel.app.ui.TankManagementScreen
import com.fendevel.app.ui.TankTableEntryScreen
import com.fendevel.app.util.getDeviceId

object ComposableSingletons_AppKt {
  internal val topBarTitle: @Composable () -> Unit = {
    Text(
      text = "", 
      color = Color.White, 
      fontWeight = FontWeight.Bold, 
    )
  }

  /**
   * Content slot for the back IconButton, drawn larger than the action labels.
   */
  internal val backArrowIcon: @Composable () -> Unit = {
    Text(
      text = "\u2190", 
      color = Color.White, 
      fontSize = 22.sp, 
      fontWeight = FontWeight.Bold, 
    )
  }

  /**
   * The three action labels take RowScope because TextButton places its content in a Row.
   */
  internal val historyActionLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Riwayat", 
      color = Color.White, 
      fontWeight = FontWeight.Medium, 
    )
  }

  internal val chatActionLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Chat", 
      color = Color.White, 
      fontWeight = FontWeight.Medium, 
    )
  }

  internal val profileActionLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Profil", 
      color = Color.White, 
      fontWeight = FontWeight.Medium, 
    )
  }

  /**
   * Root composable: all navigation is a single currentScreen value, so each transition is a
   * callback assigning it, and shared selections must be set before that assignment.
   */
  internal val appContent: @Composable () -> Unit = {
    val loggedInId: String? = remember {
      // Read once for the lifetime of this composition, so the splash decision uses the id stored
      // at launch; later logins reach Dashboard through LoginScreen's callback instead.
      KeyValueStorage().getString("logged_in_member_id")
    }
    var currentScreen: Screen by remember { mutableStateOf(Screen.Splash) }
    var selectedCategory: String by remember { mutableStateOf("") }
    var selectedVessel: Vessel? by remember { mutableStateOf<Vessel?>(null) }
    var selectedTank: Tank? by remember { mutableStateOf<Tank?>(null) }
    var editingReport: SurveyReport? by remember { mutableStateOf<SurveyReport?>(null) }
    LaunchedEffect(Unit) {
      // Keyed on Unit, so the member sync starts once when appContent enters composition and is
      // not repeated on recomposition.
      MemberRepository.syncAllMembersToFirebase()
    }
    // Marks the member online and logs out when the session check fails.
    DisposableEffect(currentScreen) {
      // The effect is keyed on currentScreen, so on every move between signed-in screens it runs
      // again and repeats both the online update and the session check.
      if (currentScreen !== Screen.Splash && currentScreen !== Screen.Login && currentScreen !== Screen.Register) {
        // A missing id becomes an empty string, which the length test then skips.
        val memberId: String = KeyValueStorage().getString("logged_in_member_id") ?: ""
        if (memberId.length > 0) {
          FirestoreSync.updateLoginStatus(memberId, true)
          // The callback sends the user to Login, a screen outside the guard, so neither the
          // effect's work nor the top bar runs again until a signed-in screen is shown.
          FirestoreSync.checkSessionValidity(memberId, getDeviceId()) {
            MemberRepository.logout()
            currentScreen = Screen.Login
          }
        }
      }
      // DisposableEffect must return a dispose handle; nothing is undone here when the key
      // changes.
      onDispose {
      }
    }
    Surface(
      modifier = Modifier.fillMaxSize(), 
      color = MaterialTheme.colorScheme.background, 
    ) {
      Column(
        modifier = Modifier.fillMaxSize(), 
        verticalArrangement = Arrangement.Top, 
        horizontalAlignment = Alignment.Start, 
      ) {
        if (currentScreen !== Screen.Splash && currentScreen !== Screen.Login && currentScreen !== Screen.Register) {
          // Same guard as the effect: the bar is hidden on the splash, login and register screens.
          CenterAlignedTopAppBar(
            title = topBarTitle, 
            navigationIcon = {
              if (currentScreen !== Screen.Dashboard) {
                // Dashboard is the root of the parent map, so it has no back arrow.
                IconButton(
                  onClick = {
                    // Parent screen for the back arrow.
                    currentScreen = when (currentScreen) {
                      Screen.BargeCategory -> Screen.Dashboard
                      Screen.VesselList -> Screen.Dashboard
                      Screen.DraftSurvey -> Screen.VesselList
                      Screen.TankManagement -> Screen.VesselList
                      // TankTableEntry can be opened from MasterSounding or TankManagement, but
                      // back returns to MasterData in both cases.
                      Screen.TankTableEntry -> Screen.MasterData
                      Screen.MasterData -> Screen.Dashboard
                      Screen.MasterSounding -> Screen.MasterData
                      Screen.TableEntry -> Screen.MasterData
                      // BulkImport steps back to TableEntry, which then steps back to MasterData
                      // and then to Dashboard.
                      Screen.BulkImport -> Screen.TableEntry
                      Screen.SurveyHistory -> Screen.Dashboard
                      Screen.Profile -> Screen.Dashboard
                      Screen.MemberChat -> Screen.Dashboard
                      else -> Screen.Dashboard
                    }
                  }, 
                  content = backArrowIcon, 
                )
              }
            }, 
            actions = {
              if (currentScreen === Screen.Dashboard) {
                // Actions appear only on Dashboard; every other screen gets the back arrow
                // instead.
                TextButton(
                  onClick = {
                    currentScreen = Screen.SurveyHistory
                  }, 
                  content = historyActionLabel, 
                )
                TextButton(
                  onClick = {
                    currentScreen = Screen.MemberChat
                  }, 
                  content = chatActionLabel, 
                )
                TextButton(
                  onClick = {
                    currentScreen = Screen.Profile
                  }, 
                  content = profileActionLabel, 
                )
              }
            }, 
            colors = TopAppBarDefaults.topAppBarColors(
              containerColor = PLP_OceanBlue, 
              navigationIconContentColor = Color.White, 
              titleContentColor = Color.White, 
            ), 
          )
        }
        when {
          currentScreen === Screen.Splash -> {
            SplashScreen(
              {
                // A null or blank stored id, for example "   ", goes to Login; any other id goes
                // straight to Dashboard.
                currentScreen = if (loggedInId.isNullOrBlank()) Screen.Login else Screen.Dashboard
              }, 
            )
          }
          currentScreen === Screen.Dashboard -> {
            DashboardScreen(
              {
                // Clearing editingReport makes the survey screen open without a report, unlike the
                // history path, which sets one; selectedVessel is left as it was and may be null.
                editingReport = null
                currentScreen = Screen.DraftSurvey
              }, 
              {
                editingReport = null
                currentScreen = Screen.TankManagement
              }, 
              {
                currentScreen = Screen.MasterData
              }, 
              {
                currentScreen = Screen.Login
              }, 
              {
                currentScreen = Screen.MemberChat
              }, 
            )
          }
          currentScreen === Screen.Login -> {
            LoginScreen(
              {
                currentScreen = Screen.Dashboard
              }, 
              {
                currentScreen = Screen.Register
              }, 
            )
          }
          currentScreen === Screen.Register -> {
            RegisterScreen(
              {
                currentScreen = Screen.Dashboard
              }, 
              {
                currentScreen = Screen.Login
              }, 
            )
          }
          currentScreen === Screen.BargeCategory -> {
            // The chosen category is stored so VesselListScreen receives it on the next
            // composition.
            BargeCategoryScreen(
              { category: String ->
                selectedCategory = category
                currentScreen = Screen.VesselList
              }, 
            )
          }
          currentScreen === Screen.VesselList -> {
            VesselListScreen(
              selectedCategory, 
              { vessel: Vessel ->
                selectedVessel = vessel
                editingReport = null
                // Routing is by vessel type: a BARGE opens DraftSurvey and any other type opens
                // TankManagement, both with no report loaded.
                currentScreen = if (vessel.type === VesselType.BARGE) Screen.DraftSurvey else Screen.TankManagement
              }, 
            )
          }
          currentScreen === Screen.DraftSurvey -> {
            // Receives whatever vessel and report the caller set; from SurveyHistory the report is
            // set, from Dashboard or VesselList it is null.
            DraftSurveyScreen(
              selectedVessel, 
              editingReport, 
              {
                currentScreen = Screen.SurveyHistory
              }, 
            )
          }
          currentScreen === Screen.MasterData -> {
            MasterDataScreen(
              {
                // Both MasterData entries set a fixed BARGE vessel before opening TableEntry, so
                // TableEntry and BulkImport edit that vessel's data.
                selectedVessel = Vessel(
                  "101", 
                  "BG. PRIMA PERKASA 3001", 
                  VesselType.BARGE, 
                  "300 Feet", 
                  91.44, 
                )
                currentScreen = Screen.TableEntry
              }, 
              {
                selectedVessel = Vessel(
                  "201", 
                  "BG. PRIMA PERKASA 3301", 
                  VesselType.BARGE, 
                  "330 Feet", 
                  100.58, 
                )
                currentScreen = Screen.TableEntry
              }, 
              {
                currentScreen = Screen.MasterSounding
              }, 
            )
          }
          currentScreen === Screen.MasterSounding -> {
            // The picked tank is stored before switching so the TankTableEntry branch can render
            // it.
            MasterSoundingScreen(
              { tank: Tank ->
                selectedTank = tank
                currentScreen = Screen.TankTableEntry
              }, 
            )
          }
          currentScreen === Screen.TankManagement -> {
            // Shares selectedVessel and editingReport with DraftSurvey; tapping a tank moves to
            // TankTableEntry with that tank selected.
            TankManagementScreen(
              selectedVessel, 
              editingReport, 
              { tank: Tank ->
                selectedTank = tank
                currentScreen = Screen.TankTableEntry
              }, 
            )
          }
          currentScreen === Screen.TankTableEntry -> {
            // If no tank has been chosen, the content area stays empty while the top bar still
            // shows.
            selectedTank?.let {
              TankTableEntryScreen(it)
            }
          }
          currentScreen === Screen.TableEntry -> {
            selectedVessel?.let {
              // TableEntry and BulkImport open each other with the same selected vessel; neither
              // renders when selectedVessel is null.
              TableEntryScreen(
                it, 
                {
                  currentScreen = Screen.BulkImport
                }, 
              )
            }
          }
          currentScreen === Screen.BulkImport -> {
            selectedVessel?.let {
              BulkImportScreen(
                it, 
                {
                  currentScreen = Screen.TableEntry
                }, 
              )
            }
          }
          currentScreen === Screen.SurveyHistory -> {
            SurveyHistoryScreen(
              { report: SurveyReport ->
                editingReport = report
                // Only the exact type "Tank Sounding" opens TankManagement; any other value,
                // including different case, opens DraftSurvey with the report loaded.
                currentScreen = if (report.type == "Tank Sounding") Screen.TankManagement else Screen.DraftSurvey
              }, 
              { _, _ ->
              }, 
            )
          }
          currentScreen === Screen.MemberChat -> {
            // MemberChat takes no arguments and no navigation callbacks, so only the top bar's
            // back arrow leaves it, returning to Dashboard.
            MemberChatScreen()
          }
          currentScreen === Screen.Profile -> {
            // The second callback clears the session through MemberRepository before showing
            // Login, the same order used by the failed session check.
            ProfileScreen(
              {
                currentScreen = Screen.Dashboard
              }, 
              {
                MemberRepository.logout()
                currentScreen = Screen.Login
              }, 
            )
          }
        }
      }
    }
  }

  /**
   * The following RowScope lambdas are button contents, kept as fields so each button reuses one
   * lambda instance across recompositions.
   */
  internal val draftSurveyButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "DRAFT SURVEY  (BARGE)", 
      fontSize = 14.sp, 
      fontWeight = FontWeight.Bold, 
    )
  }

  internal val tankSoundingButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "TANK SOUNDING", 
      fontSize = 14.sp, 
      fontWeight = FontWeight.Bold, 
    )
  }

  /**
   * The chat and logout labels set white text themselves, while the other button labels take their
   * colour from the button.
   */
  internal val chatButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "\ud83d\udcac RUANG CHAT OPERASIONAL", 
      color = Color.White, 
      fontSize = 14.sp, 
      fontWeight = FontWeight.Bold, 
    )
  }

  internal val masterDataButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "\u2699\ufe0f Master Data & Tabel Referensi", 
      fontSize = 14.sp, 
      fontWeight = FontWeight.Bold, 
    )
  }

  internal val logoutButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "\ud83d\udeaa LOGOUT ", 
      color = Color.White, 
      fontSize = 14.sp, 
      fontWeight = FontWeight.Bold, 
    )
  }
}
