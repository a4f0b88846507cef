package com.example.ui.components

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.license.LicenseManager
import com.example.license.UpdateCheckResult
import com.example.license.UpdateDownloadState
import com.example.ui.theme.BentoSuccessContainer
import com.example.ui.theme.BentoTextSecondary
import kotlinx.coroutines.launch

/**
 * Offers an available update: downloads the package in the app with its progress, then installs
 * it; a failed download can be retried or opened in the browser.
 */
@Composable
fun AppUpdateDialog(update: UpdateCheckResult.UpdateAvailable, manager: LicenseManager, onDismiss: () -> Unit) {
    val s = `ComposableSingletons$LicenseScreensKt`
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var downloadState by remember { mutableStateOf<UpdateDownloadState>(UpdateDownloadState.Idle) }
    val download: () -> Unit = {
        downloadState = UpdateDownloadState.Downloading(0f, 0L, 0L)
        scope.launch {
            val result = manager.downloadUpdateApk(update.downloadUrl) { read, total, fraction ->
                downloadState = UpdateDownloadState.Downloading(fraction, read, total)
            }
            downloadState = result.fold({ UpdateDownloadState.ReadyToInstall(it) }, { UpdateDownloadState.Error(it.message ?: "Download failed.") })
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Update Available: v${update.latestVersion}", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Size: ${update.fileSize} • Requires ${update.minRequirements}", color = BentoTextSecondary, fontSize = 12.sp)
                if (update.features.isNotBlank()) Text(update.features, fontSize = 12.sp)
                when (val state = downloadState) {
                    is UpdateDownloadState.Downloading -> {
                        LinearProgressIndicator(progress = { state.progress }, modifier = Modifier.fillMaxWidth())
                        Text("${state.percentage}%", fontSize = 12.sp)
                    }
                    is UpdateDownloadState.ReadyToInstall ->
                        Surface(shape = RoundedCornerShape(10.dp), color = BentoSuccessContainer, content = s.`lambda$358390363`)
                    is UpdateDownloadState.Error -> {
                        Text(state.message, color = BentoTextSecondary, fontSize = 12.sp)
                        OutlinedButton(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.downloadUrl))) }, content = s.`lambda$-1562720539`)
                    }
                    UpdateDownloadState.Idle -> {}
                }
            }
        },
        confirmButton = {
            when (val state = downloadState) {
                is UpdateDownloadState.ReadyToInstall -> Button(onClick = {
                    manager.installApk(state.apkFile).onFailure { Toast.makeText(context, it.message, Toast.LENGTH_LONG).show() }
                }, content = s.`lambda$-618784218`)
                is UpdateDownloadState.Error -> Button(onClick = download, content = s.`lambda$-1455579161`)
                is UpdateDownloadState.Downloading -> {}
                UpdateDownloadState.Idle -> Button(onClick = download, content = s.`lambda$2002593192`)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = s.`lambda$-123096257`) }
    )
}
