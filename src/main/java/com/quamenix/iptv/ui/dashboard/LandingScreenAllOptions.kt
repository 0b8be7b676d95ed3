/*
 * Builds the dashboard from its parameters plus three pieces of local state: whether the profile
 * dialog is open, whether support info is loading, and the support info map. The map is filled
 * once on first composition and again on each tap of the refresh button, both through
 * refreshSupportInfo with the same scope and holders. Cards only forward to the callbacks they are
 * given. The profile dialog reads its details from shared preferences whenever it is composed, and
 * its Log out button goes through logoutExecute.
 */
package com.quamenix.iptv.ui.dashboard

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quamenix.iptv.R
import com.quamenix.iptv.data.UpdateInfo

/**
 * The dashboard: a card for each part of the app, the update card while an update is offered,
 * the user's name (it opens the profile) and the support details with their refresh button.
 */
@Composable
fun LandingScreenAllOptions(
    updateInfo: UpdateInfo?,
    onLiveTv: () -> Unit,
    onDvr: () -> Unit,
    onMovies: () -> Unit,
    onSeries: () -> Unit,
    onUpdateClick: () -> Unit,
    onLogout: () -> Unit,
    userName: String
) {
    val context = LocalContext.current
    // Scope of this composition, cancelled when the dashboard leaves it; refreshSupportInfo is
    // given it for both the first load and later refreshes.
    val scope = rememberCoroutineScope()
    val showProfile = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    // Null until refreshSupportInfo fills it. Values are read by key and cast with as? String, so
    // a missing key or a non-string value falls back to the default text.
    val supportInfo = remember { mutableStateOf<Map<String, Any?>?>(null) }
    // Keyed on Unit, so it runs once each time the dashboard enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { refreshSupportInfo(scope, isLoading, supportInfo) }

    val email = supportInfo.value?.get("email") as? String ?: "support@streamdesk.example"
    val phone = supportInfo.value?.get("phone") as? String ?: "+1 (000) 000-0000"
    val website = supportInfo.value?.get("website") as? String ?: "www.streamdesk.example"

    Box(Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(R.drawable.ip_tv_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Column(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f)).padding(24.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("STREAMDESK IPTV", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                // The weighted spacer pushes the user name button to the right edge.
                Spacer(Modifier.weight(1f))
                TextButton(onClick = { showProfile.value = true }) {
                    Text(userName, color = Color.White, fontSize = 16.sp)
                }
            }
            // This row takes all the height left between the header and the footer.
            Row(
                Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A shared weight gives every card an equal share of the width. Four cards get
                // quarters; with the update card, all five get fifths.
                val card = Modifier.weight(1f).height(220.dp)
                HomeFeatureCard("Live TV", "Watch live channels", Color(0xFFE53935), R.drawable.ic_live_tv, onLiveTv, modifier = card)
                HomeFeatureCard("DVR", "Your recordings", Color(0xFF8E24AA), R.drawable.ic_dvr, onDvr, modifier = card)
                HomeFeatureCard("Movies", "Films on demand", Color(0xFFFB8C00), R.drawable.ic_movies, onMovies, modifier = card)
                HomeFeatureCard("Series", "Shows and episodes", Color(0xFF43A047), R.drawable.ic_series, onSeries, modifier = card)
                // The update card appears only while updateInfo is non-null, and its text shows
                // versionCode.
                if (updateInfo != null) {
                    UpdateCard("Update", "Version ${updateInfo.versionCode} is ready", Color(0xFF1E88E5), R.drawable.ic_update, onUpdateClick, modifier = card)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Email: $email   Hotline: $phone   Website: $website",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 12.sp
                )
                // Same refresh as the first load. RefreshButtonContent gets isLoading so it can
                // draw the loading state.
                IconButton(onClick = { refreshSupportInfo(scope, isLoading, supportInfo) }) {
                    RefreshButtonContent(isLoading)
                }
            }
        }

        if (showProfile.value) {
            // Read on each composition of the dialog, so it shows what is stored now. Missing keys
            // show as empty text or 0.
            val prefs = context.getSharedPreferences("ananda_prefs", Context.MODE_PRIVATE)
            // A tap outside and Close both go through hideProfile. Log out goes through
            // logoutExecute with the same state holder.
            AlertDialog(
                onDismissRequest = { hideProfile(showProfile) },
                title = { Text(userName) },
                text = {
                    Column {
                        Text("Email: ${prefs.getString("profile_email", "")}")
                        Text("Expiry date: ${prefs.getString("profile_expiry_date", "")}")
                        Text("Status: ${prefs.getString("profile_status", "")}")
                        Text("Device limit: ${prefs.getInt("profile_device_limit", 0)}")
                        Text("Package: ${prefs.getString("profile_package", "")}")
                    }
                },
                confirmButton = {
                    TextButton(onClick = { logoutExecute(context, onLogout, showProfile) }) { Text("Log out") }
                },
                dismissButton = {
                    TextButton(onClick = { hideProfile(showProfile) }) { Text("Close") }
                }
            )
        }
    }
}
