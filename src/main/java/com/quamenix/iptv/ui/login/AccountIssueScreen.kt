/*
 * Shows a full-screen page for an account problem. The caller supplies the message text and the
 * callback for the single button, and the screen adds a support contact card. The contact data
 * starts as null and is fetched once from JsonLoader.loadSupportInfo in a coroutine; writing it
 * back into state recomposes the card with the loaded values. Until then, or for any key that is
 * missing or not a String, built-in default texts are shown. A gradient Box holds a centered
 * column and a second full-size Box that pins the card to the bottom-right corner.
 */
package com.quamenix.iptv.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quamenix.iptv.data.JsonLoader
import kotlinx.coroutines.launch

@Composable
fun AccountIssueScreen(
    message: String,
    onBackToLogin: () -> Unit
) {
    // This scope belongs to this composition, so the load it starts is cancelled if the screen
    // leaves composition before it finishes.
    val scope = rememberCoroutineScope()

    // A null value means nothing is loaded yet. The value is kept by remember, so it survives
    // recompositions but not a rebuild of the screen's state.
    var supportInfo by remember { mutableStateOf<Map<String, Any>?>(null) }

    // Load support info once
    LaunchedEffect(Unit) {
        // The effect's key is Unit, so recompositions (a new message, for example) never start a
        // second load.
        scope.launch {
            // If this returns null, supportInfo stays null and all three fields keep their
            // defaults.
            supportInfo = JsonLoader.loadSupportInfo()
        }
    }

    // The safe cast turns both a missing key and a non-String value into null, so the default is
    // used. For example, {"email": 5} still shows the default email.
    val email = supportInfo?.get("email") as? String ?: "support@helpdesk.example"
    val phone = supportInfo?.get("phone") as? String ?: "+1 (000) 000-0000"
    val website = supportInfo?.get("website") as? String ?: "www.helpdesk.example"

    // Background Fullscreen
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    listOf(
                        Color(0xFF3B214B),
                        Color(0xFF1B2840),
                        Color(0xFF6A3A22)
                    )
                )
            )
    ) {

        // Centered content
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The title is fixed and only the message below it varies.
            Text(
                text = "Account Issue",
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The caller's message is shown as given, with no formatting or length limit.
            Text(
                text = message,
                color = Color.White,
                fontSize = 16.sp
            )
            Spacer(modifier = Modifier.height(24.dp))
            // The screen does no navigation itself; the click goes straight to the caller's
            // callback.
            Button(
                onClick = onBackToLogin,
                shape = RoundedCornerShape(24.dp)
            ) {
                Text("Back to Login")
            }
        }

        // Support info card in the bottom-right corner
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(end = 28.dp, bottom = 26.dp),
            contentAlignment = Alignment.BottomEnd
        ) {
            // The 30% black backing lets the gradient show through while keeping the small text
            // readable.
            Box(
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        "Need help? We're here for you — 24/7",
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 11.sp,
                        letterSpacing = 0.2.sp,
                        lineHeight = 12.sp
                    )
                    // The 1dp spacers and line heights just above font size keep the four lines
                    // packed tightly in the corner card.
                    Spacer(modifier = Modifier.height(1.dp))
                    Text(
                        "Email: $email",
                        color = Color.White.copy(alpha = 0.75f),
                        fontSize = 10.sp,
                        letterSpacing = 0.2.sp,
                        lineHeight = 11.sp
                    )
                    Spacer(modifier = Modifier.height(1.dp))
                    Text(
                        "Hotline: $phone",
                        color = Color.White.copy(alpha = 0.75f),
                        fontSize = 10.sp,
                        letterSpacing = 0.2.sp,
                        lineHeight = 11.sp
                    )
                    Spacer(modifier = Modifier.height(1.dp))
                    // The website is shown as plain text and is not clickable.
                    Text(
                        "Website: $website",
                        color = Color.White.copy(alpha = 0.75f),
                        fontSize = 10.sp,
                        letterSpacing = 0.2.sp,
                        lineHeight = 11.sp
                    )
                }
            }
        }
    }
}
