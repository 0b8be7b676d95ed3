/*
 * Downloads an update APK with the system DownloadManager and then opens the package installer on
 * it. startApkDownload enqueues the request, then registers a receiver that captures the returned
 * id, so enqueue must come first. When that download finishes, the receiver reads its status and
 * local URI, hands a success to installApk and unregisters itself. Failures are reported with a
 * Toast.
 */
package com.quamenix.iptv.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

object ApkDownloader {

    fun startApkDownload(context: Context, apkUrl: String) {
        try {
            val downloadManager =
                context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            // The timestamp gives every download a fresh file name.
            val fileName = "update_${System.currentTimeMillis()}.apk"

            val request = DownloadManager.Request(Uri.parse(apkUrl)).apply {
                setTitle("Downloading update")
                setDescription("Downloading new version...")
                setAllowedOverMetered(true)
                setAllowedOverRoaming(true)
                setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )
                // The file goes to the app's own external files directory under Downloads.
                setDestinationInExternalFilesDir(
                    context,
                    Environment.DIRECTORY_DOWNLOADS,
                    fileName
                )
                setMimeType("application/vnd.android.package-archive")
            }

            val downloadId = downloadManager.enqueue(request)

            val onComplete = object : BroadcastReceiver() {
                override fun onReceive(ctxt: Context, intent: Intent) {
                    val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                    // Completions of other downloads fail this check and leave the receiver
                    // registered.
                    if (id == downloadId) {
                        val query = DownloadManager.Query().setFilterById(downloadId)
                        val cursor = downloadManager.query(query)
                        // No row for this id means there is no status to read.
                        if (!cursor.moveToFirst()) {
                            cursor.close()
                            Toast.makeText(ctxt, "Download failed: no info", Toast.LENGTH_LONG).show()
                            return
                        }
                        val statusIndex =
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                        val status = cursor.getInt(statusIndex)
                        val uriIndex =
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)
                        val localUri = cursor.getString(uriIndex)
                        cursor.close()

                        // Any other final status, or a missing local URI, is reported as a
                        // failure.
                        if (status == DownloadManager.STATUS_SUCCESSFUL && localUri != null) {
                            installApk(ctxt, localUri)
                        } else {
                            Toast.makeText(ctxt, "Download failed", Toast.LENGTH_LONG).show()
                        }

                        // Unregistering only after its own id is handled makes the receiver
                        // one-shot; an error here is ignored.
                        try {
                            ctxt.unregisterReceiver(this)
                        } catch (_: Exception) { /* ignore */ }
                    }
                }
            }

            // Register receiver and handle API 26+ & older APIs
            try {
                // API 26 and newer use the overload with a flags argument; RECEIVER_EXPORTED lets
                // the broadcast from the system download service reach the receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.registerReceiver(
                        onComplete,
                        IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                        Context.RECEIVER_EXPORTED
                    )
                } else {
                    context.registerReceiver(
                        onComplete,
                        IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    )
                }
                Toast.makeText(context, "Downloading update...", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // If registerReceiver failed, inform user
                Toast.makeText(context, "Failed to register download receiver: ${e.message}", Toast.LENGTH_LONG).show()
                try {
                    // attempt to remove enqueued download if receiver couldn't be registered
                    downloadManager.remove(downloadId)
                } catch (_: Exception) {}
            }
        } catch (e: Exception) {
            // Reached when request setup or enqueue throws, for example on a URL the Request
            // constructor rejects; no receiver has been registered then.
            Toast.makeText(context, "Failed to start download: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Opens the installer on a finished download; the path of the given local URI string is used
     * as a file path, and a URI without a path returns silently.
     */
    private fun installApk(context: Context, localUriString: String) {
        try {
            val uri = Uri.parse(localUriString)
            val path = uri.path ?: return
            val file = File(path)
            if (!file.exists()) {
                Toast.makeText(context, "Downloaded file not found", Toast.LENGTH_LONG).show()
                return
            }

            val intent = Intent(Intent.ACTION_VIEW).apply {
                // getUriForFile needs a FileProvider with authority packageName.provider whose
                // paths include this file; otherwise it throws into the outer catch.
                setDataAndType(
                    FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.provider",
                        file
                    ),
                    "application/vnd.android.package-archive"
                )
                // The read grant lets the installer open the content URI; NEW_TASK is needed
                // because the context may belong to a receiver rather than an Activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(context, "Unable to open installer: ${e.message}", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Install failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
