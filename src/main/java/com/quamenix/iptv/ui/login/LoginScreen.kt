/*
 * Draws a login form over a darkened background image, with a support contact box in the
 * bottom-right corner, and sends the entered credentials to a remote login endpoint. LoginScreen
 * keeps the field text, the loading flag and the error message as Compose state. It hands doLogin
 * lambdas that read and write that state, so the request code never touches Compose directly.
 * doLogin checks the fields and posts a JSON body that includes the device's Android ID. It then
 * parses the JSON reply and, on success, maps it into the eight values passed to onLoginSuccess.
 * Support contact details are loaded once through JsonLoader, and fixed fallbacks are shown until
 * they arrive or whenever a key is missing.
 */
package com.quamenix.iptv.ui.login

import android.content.Context
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quamenix.iptv.R
import com.quamenix.iptv.data.JsonLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Endpoint that doLogin posts every login attempt to.
 */
private const val LOGIN_API_URL = "https://login.streamdesk.example/login_api.php"

/**
 * The callback's argument order puts expiry before status, so callers must match positions rather
 * than the order in which doLogin reads the JSON fields.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: (
        name: String,
        email: String,
        expiry: String,
        status: String,
        deviceLimit: Int,
        password: String,
        playlistUrl: String?,
        package_: String
    ) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
// Stays null until the support load finishes, so the first frames show the fallback contact
// values.
var supportInfo by remember { mutableStateOf<Map<String, Any>?>(null) }
// Keyed on Unit, so the support load starts when the screen enters composition and not again on
// recomposition.
LaunchedEffect(Unit) {
    coroutineScope.launch {
        supportInfo = JsonLoader.loadSupportInfo()
    }
}

// Each lookup casts with as?, so a missing key or a non-string value falls back to the default
// text; for example, a map holding email = 5 still shows the default email.
val supportEmail = (supportInfo?.get("email") as? String) ?: "support@streamdesk.example"
val supportPhone = (supportInfo?.get("phone") as? String) ?: "+1 (000) 000-0000"
val supportWebsite = (supportInfo?.get("website") as? String) ?: "www.streamdesk.example"
    val context = LocalContext.current
    // The two inputs use rememberSaveable and keep their text across configuration changes, while
    // loading and error use plain remember and start over as false and null.
    var usernameInput by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // This scope runs the login request; its coroutines are tied to LoginScreen's place in the
    // composition.
    val scope = rememberCoroutineScope()

    Box(modifier = Modifier.fillMaxSize()) {
        // Background image
        Image(
            painter = painterResource(id = R.drawable.ip_tv_bg2),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Dark overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.55f))
        )

        // Foreground content
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .widthIn(max = 500.dp)
                .fillMaxWidth(0.85f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "STREAMDESK IPTV",
                color = Color.White,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(24.dp))
            OutlinedTextField(
                value = usernameInput,
                onValueChange = { usernameInput = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Username") },
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    cursorColor = Color.White,
                    focusedIndicatorColor = Color.White,
                    unfocusedIndicatorColor = Color.Gray
                )
            )

            Spacer(Modifier.height(12.dp))

            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                colors = TextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    cursorColor = Color.White,
                    focusedIndicatorColor = Color.White,
                    unfocusedIndicatorColor = Color.Gray
                )
            )

            // The message is shown only while error is non-null; doLogin clears it at the start of
            // each attempt that passes the blank check.
            if (error != null) {
                Spacer(Modifier.height(8.dp))
                Text(error ?: "", color = Color.Red, fontSize = 13.sp)
            }

            Spacer(Modifier.height(20.dp))


            // ▶ Login button
            var focus by remember { mutableStateOf(false) }
            // The focus flag, set by onFocusChanged, enlarges the button by 7% and draws a
            // coloured border while it has focus.
            Button(
                onClick = {
                    if (!loading) {
                        // Passing lambdas instead of values lets doLogin read the field text when
                        // it runs and write error and loading back from its coroutine. The
                        // !loading check ignores presses while a request is in progress.
                        doLogin(context, scope, { usernameInput }, { password }, { error = it }, { loading = it }, onLoginSuccess)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .onFocusChanged { focus = it.isFocused }
                    .scale(if (focus) 1.07f else 1.0f)
                    .border(
                        if (focus) 3.dp else 0.dp,
                        if (focus) Color(0xFFFF66CC) else Color.Transparent,
                        RoundedCornerShape(30.dp)
                    ),
                shape = RoundedCornerShape(30.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFD7C3FF)
                )
            ) {
                // While loading, the label is replaced by a small spinner and a "Signing in..."
                // text.
                if (loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(8.dp))
                    Text("Signing in...")
                } else {
                    Text(
                        "Login",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        // 🆘 Support Info (bottom right)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(end = 28.dp, bottom = 26.dp),
            contentAlignment = Alignment.BottomEnd
        ) {
            // A semi-transparent rounded panel keeps the small support text readable over the
            // background image.
            Box(
                modifier = Modifier
                    .background(
                        Color.Black.copy(alpha = 0.30f),
                        RoundedCornerShape(10.dp)
                    )
                    .padding(horizontal = 10.dp, vertical = 6.dp)
            ) {
                Column(horizontalAlignment = Alignment.Start) {
                    Text(
                        "Need help? We're here for you — 24/7",
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 11.sp,
                        letterSpacing = 0.2.sp,
                        lineHeight = 12.sp
                    )
                    Spacer(Modifier.height(1.dp))
                    Text(
                        "Email: $supportEmail",
                        color = Color.White.copy(alpha = 0.75f),
                        fontSize = 10.sp,
                        letterSpacing = 0.2.sp,
                        lineHeight = 11.sp
                    )
                    Spacer(Modifier.height(1.dp))
                    Text(
                        "Hotline: $supportPhone",
                        color = Color.White.copy(alpha = 0.75f),
                        fontSize = 10.sp,
                        letterSpacing = 0.2.sp,
                        lineHeight = 11.sp
                    )
                    Spacer(Modifier.height(1.dp))
                    Text(
                        "Website: $supportWebsite",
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

// =============================================================
// 🔐 Login Request
private fun doLogin(
    context: Context,
    scope: CoroutineScope,
    usernameInput: () -> String,
    password: () -> String,
    setError: (String?) -> Unit,
    setLoading: (Boolean) -> Unit,
    onLoginSuccess: (
        name: String,
        email: String,
        expiry: String,
        status: String,
        deviceLimit: Int,
        password: String,
        playlistUrl: String?,
        package_: String
    ) -> Unit
) {
    // isBlank treats whitespace-only input such as "   " as empty, so no request is sent and only
    // the error is set.
    if (usernameInput().isBlank() || password().isBlank()) {
        setError("Please enter username and password")
        return
    }

    // Loading is set before the coroutine starts, so the button's guard blocks a second press at
    // once; the finally block below resets it.
    setLoading(true)
    setError(null)

    // 🔑 Android ID used as device ID
    val deviceId: String = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ANDROID_ID
    ) ?: "unknown-device"
    // The password sent is the one kept, even if the field is edited while the request runs.
    val sentPassword = password()

    // Only the network call is moved to Dispatchers.IO, while parsing, the state setters, the
    // Toast and the callback run on the scope's own dispatcher.
    scope.launch {
        try {
            val body = JSONObject().apply {
                // The username is read through the lambda at send time, unlike the password, which
                // was captured before launch.
                put("username", usernameInput())
                put("password", sentPassword)
                put("device_id", deviceId)
            }.toString()

            val request = Request.Builder()
                .url(LOGIN_API_URL)
                .post(body.toRequestBody("application/json".toMediaType()))
                .build()

            val client = OkHttpClient()
            // execute blocks until the reply arrives, so both the call and reading the body happen
            // on the IO dispatcher. The body is read whatever the HTTP status, and the outcome is
            // judged only by the JSON "success" field.
            val responseText = withContext(Dispatchers.IO) {
                client.newCall(request).execute().body?.string()
            }

            // A missing body gives null and is handled the same as blank text; the early return
            // still passes through finally.
            if (responseText.isNullOrBlank()) {
                setError("Empty server response")
                return@launch
            }

            // Text that is not a JSON object makes JSONObject throw, which lands in the catch and
            // shows the parser's message.
            val json = JSONObject(responseText)
            // A missing or unreadable "success" counts as failure.
            val ok = json.optBoolean("success", false)

            if (ok) {
                // When "type" is absent it defaults to "customer", so every value except "admin"
                // takes the customer branch.
                val type = json.optString("type", "customer")
                val user = json.optJSONObject("user")
                val name: String
                val email: String
                val status: String
                val expiry: String
                val deviceLimit: Int
                val playlistUrl: String?
                val package_: String

                // The values are declared without initialisers, and each branch assigns all seven,
                // which the compiler checks before the callback can use them.
                if (user != null) {
                    if (type == "admin") {
                        // Admin user - only name and email are read
                        name = user.optString("name", usernameInput())
                        // Admins get empty status, expiry and package, a device limit of 0 and no
                        // playlist URL.
                        email = user.optString("email", "")
                        status = ""
                        expiry = ""
                        deviceLimit = 0
                        playlistUrl = null
                        package_ = ""
                    } else {
                        // Customer - use customer-specific fields
                        name = user.optString("username", usernameInput())
                        // Customer names come from the "username" key, not "name", and fall back
                        // to the typed username.
                        email = user.optString("email", "")
                        status = user.optString("status", "")
                        expiry = user.optString("expiry_date", "")
                        // A missing device_limit gives 1, not 0 as in the other branches; for
                        // example, a user object of {"username":"a"} yields deviceLimit 1.
                        deviceLimit = user.optInt("device_limit", 1)
                        // An absent key or a JSON null both give null.
                        playlistUrl = if (user.isNull("playlist_url")) null else user.optString("playlist_url")
                        // Package defaults to an empty string when the key is absent.
                        package_ = user.optString("package", "")
                    }
                } else {
                    // Fallback if user object is missing
                    name = usernameInput()
                    // Without a user object, the result matches the admin defaults except that the
                    // name is the typed username.
                    email = ""
                    status = ""
                    expiry = ""
                    deviceLimit = 0
                    playlistUrl = null
                    package_ = ""
                }

                // The toast appears before the callback runs, so it is shown even if the callback
                // navigates away.
                Toast.makeText(context, "Login successful", Toast.LENGTH_SHORT).show()
                // sentPassword is passed rather than the current field text, so the stored
                // password is the one the server accepted.
                onLoginSuccess(name, email, expiry, status, deviceLimit, sentPassword, playlistUrl, package_)
            } else {
                // A failed login shows the server's "message" text, or "Login failed" when it has
                // none.
                setError(json.optString("message", "Login failed"))
            }
        } catch (e: Exception) {
            // Network errors and JSON parsing errors both end here and show the exception message,
            // or "Error" when there is none.
            setError(e.message ?: "Error")
        } finally {
            // finally runs on every path, including the empty-response return, so the button
            // becomes usable again after each attempt.
            setLoading(false)
        }
    }
}
