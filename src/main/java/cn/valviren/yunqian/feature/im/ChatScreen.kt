package cn.valviren.yunqian.feature.im

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaRecorder
import android.net.Uri
import android.widget.Toast

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

import cn.valviren.yunqian.core.ui.BackTopBar
import cn.valviren.yunqian.core.audio.VoicePlayer
import cn.valviren.yunqian.core.network.MsgType
import cn.valviren.yunqian.data.BlacklistRepository
import cn.valviren.yunqian.data.ImRepository
import cn.valviren.yunqian.data.MessageItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import java.io.File
import java.net.URL

/** 录音器持有者：在重组之间保存正在录音的 [MediaRecorder]。 */
private class RecorderHolder {
    var recorder: MediaRecorder? = null
}

/**
 * 聊天页面。
 *
 * **入参**：
 * - [conversationId] 会话 id
 * - [name] 对方昵称，显示在标题栏
 * - [meId] 当前用户 id，用于区分自己发的消息
 * - [targetUserId] 对方用户 id，用于举报和拉黑
 * - [onBack] 导航回上一页
 * - [onOpenCall] 打开通话页面，参数为是否视频通话
 */
@Composable
fun ChatScreen(
    conversationId: Long,
    name: String,
    meId: Long,
    targetUserId: Long,
    onBack: () -> Unit,
    onOpenCall: (isVideo: Boolean) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var input by remember { mutableStateOf("") }
    var menuExpanded by remember { mutableStateOf(false) }
    var showReport by remember { mutableStateOf(false) }
    var recording by remember { mutableStateOf(false) }

    // One player for the whole screen, so starting a clip stops the one before it.
    val voicePlayer = remember { VoicePlayer() }
    val recorderHolder = remember { RecorderHolder() }
    // Fixed path: every recording overwrites the same cache file.
    val voiceFile = remember { File(context.cacheDir, "voice_record.m4a") }

    LaunchedEffect(conversationId) { ImRepository.loadMessages(conversationId) }

    // Leaving the screen stops playback and frees a recorder that is still running.
    DisposableEffect(Unit) {
        onDispose {
            voicePlayer.stop()
            recorderHolder.recorder?.release()
            recorderHolder.recorder = null
        }
    }

    // ── 图片 ────────────────────────────────────────
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        // A null Uri means the picker was cancelled; nothing is sent.
        if (uri != null) {
            scope.launch {
                val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                val url = if (bytes != null) {
                    val part = MultipartBody.Part.createFormData(
                        "file",
                        "image.jpg",
                        bytes.toRequestBody("image/*".toMediaType()),
                    )
                    ImRepository.uploadImage(part)
                } else null
                if (url != null) {
                    ImRepository.sendMessage(conversationId, url, MsgType.IMAGE)
                    ImRepository.loadMessages(conversationId)
                } else {
                    Toast.makeText(context, "图片发送失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // ── 语音 ────────────────────────────────────────
    fun startRecording() {
        @Suppress("DEPRECATION")
        val recorder = MediaRecorder()
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setOutputFile(voiceFile.absolutePath)
        recorder.prepare()
        recorder.start()
        recorderHolder.recorder = recorder
        recording = true
    }

    fun stopRecording() {
        recorderHolder.recorder?.apply {
            stop()
            release()
        }
        recorderHolder.recorder = null
        recording = false
        // An empty or missing file means nothing was recorded, so nothing is sent.
        if (voiceFile.exists() && voiceFile.length() > 0) {
            val bytes = voiceFile.readBytes()
            scope.launch {
                val part = MultipartBody.Part.createFormData(
                    "file",
                    "voice.m4a",
                    bytes.toRequestBody("audio/mp4".toMediaType()),
                )
                val url = ImRepository.uploadVoice(part)
                if (url != null) {
                    ImRepository.sendMessage(conversationId, url, MsgType.VOICE)
                    ImRepository.loadMessages(conversationId)
                } else {
                    Toast.makeText(context, "语音发送失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        // A refusal leaves the button as it was; the next tap asks again.
        if (granted) startRecording()
    }

    Scaffold(
        topBar = {
            BackTopBar(name, onBack) {
                IconButton(onClick = { onOpenCall(false) }) {
                    Icon(Icons.Default.Call, contentDescription = "语音通话")
                }
                IconButton(onClick = { onOpenCall(true) }) {
                    Icon(Icons.Default.Videocam, contentDescription = "视频通话")
                }
                // The menu is anchored to this Box, so it opens under the more button.
                Box {
                    IconButton(onClick = { menuExpanded = true }) {
                        Icon(Icons.Default.MoreVert, contentDescription = "更多")
                    }
                    DropdownMenu(
                        expanded = menuExpanded,
                        onDismissRequest = { menuExpanded = false },
                    ) {
                        DropdownMenuItem(
                            text = { Text("举报") },
                            onClick = {
                                menuExpanded = false
                                showReport = true
                            },
                        )
                        DropdownMenuItem(
                            text = { Text("拉黑") },
                            onClick = {
                                menuExpanded = false
                                scope.launch {
                                    // null means success; otherwise it is the error text.
                                    val error = BlacklistRepository.add(targetUserId)
                                    Toast.makeText(context, error ?: "已拉黑", Toast.LENGTH_SHORT).show()
                                }
                            },
                        )
                    }
                }
            }
        },
        bottomBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = { imagePicker.launch("image/*") }) {
                    Icon(Icons.Default.Image, contentDescription = "发送图片")
                }
                IconButton(
                    onClick = {
                        if (recording) {
                            stopRecording()
                        } else if (
                            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                            PackageManager.PERMISSION_GRANTED
                        ) {
                            startRecording()
                        } else {
                            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        }
                    },
                ) {
                    if (recording) {
                        Icon(Icons.Default.Stop, contentDescription = "停止录音")
                    } else {
                        Icon(Icons.Default.Mic, contentDescription = "录音")
                    }
                }
                TextField(
                    value = input,
                    onValueChange = { input = it },
                    placeholder = { Text("输入消息") },
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(8.dp))
                Button(
                    onClick = {
                        // Captured now, so typing while the request runs is not what gets sent.
                        val text = input
                        if (text.isNotBlank()) {
                            scope.launch {
                                val sent = ImRepository.sendMessage(conversationId, text)
                                if (sent != null) {
                                    input = ""
                                    ImRepository.loadMessages(conversationId)
                                } else {
                                    Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    },
                ) { Text("发送") }
            }
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(ImRepository.messages) { message ->
                MessageRow(
                    message = message,
                    isMine = message.fromUserId == meId,
                    onPlayVoice = { voicePlayer.play(message.content) },
                )
            }
        }
    }

    if (showReport) {
        ReportDialog(targetUserId) { showReport = false }
    }
}

// ── 子组件 ──────────────────────────────────────────────

/** 消息行：自己的消息靠右、用 primaryContainer 底色，对方的靠左。 */
@Composable
private fun MessageRow(
    message: MessageItem,
    isMine: Boolean,
    onPlayVoice: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isMine) Arrangement.End else Arrangement.Start,
    ) {
        Box(
            modifier = Modifier
                .widthIn(max = 280.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(
                    if (isMine) MaterialTheme.colorScheme.primaryContainer
                    else MaterialTheme.colorScheme.surfaceContainerHigh,
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            when (message.msgType) {
                MsgType.TEXT -> Text(message.content)
                MsgType.IMAGE -> {
                    // Decoded from the URL on the IO thread; while it loads, or if it can't be, the 图片 box shows.
                    val bitmap = produceState<Bitmap?>(null, message.content) {
                        value = withContext(Dispatchers.IO) {
                            runCatching { URL(message.content).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
                        }
                    }.value
                    if (bitmap != null) {
                        Image(bitmap.asImageBitmap(), contentDescription = "图片", modifier = Modifier.size(120.dp))
                    } else Box(
                        modifier = Modifier
                            .size(120.dp)
                            .background(MaterialTheme.colorScheme.surfaceVariant),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("图片", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                MsgType.VOICE -> {
                    Row(
                        modifier = Modifier.clickable(onClick = onPlayVoice),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Default.PlayArrow, contentDescription = null)
                        Spacer(Modifier.width(4.dp))
                        Text("语音消息")
                    }
                }
                // VOICE_CALL, VIDEO_CALL and any other type show the content as it came.
                else -> Text(message.content)
            }
        }
    }
}
