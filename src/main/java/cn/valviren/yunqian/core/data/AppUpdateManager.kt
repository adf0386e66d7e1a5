/*
 * Checks a version endpoint for a newer build, downloads the APK in the background with an MD5
 * check, reports progress to one UI listener, and hands the file to the system installer. The
 * usual path is checkAndSilentDownload → checkForUpdate → fetchUpdateInfo, then
 * savePendingUpdateInfo, then either an immediate DOWNLOAD_COMPLETE event or doSilentDownload →
 * downloadApkWithProgress. After that the UI calls installApk. All persistent state lives in one
 * SharedPreferences file: the pending update as JSON, the downloaded version code, the ignored
 * version, the last day a major update was shown, the badge flag and a downloading flag. The APK
 * is written to a .tmp file in the app's external Downloads directory and gets its final name only
 * after the download finishes and the checksum check passes. The badge flag is mirrored into a
 * Compose state for the UI.
 */
package cn.valviren.yunqian.core.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.FileProvider

import cn.valviren.yunqian.core.network.EnvConfig

import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * 应用内更新管理器
 *
 * 负责检查更新、后台下载APK（带MD5校验）、通过回调通知下载事件，
 * 以及触发系统安装界面。
 */
object AppUpdateManager {

    private const val TAG = "YunQianAppUpdate"
    private const val PREFS_NAME = "app_update_prefs"
    /**
     * Holds a yyyy-MM-dd string written by markMajorReminded and compared in
     * shouldShowUpdateDialog.
     */
    private const val KEY_LAST_MAJOR_REMIND = "last_major_remind_date"
    private const val KEY_IGNORED_VERSION = "ignored_version_code"
    /**
     * Set to true at the start of doSilentDownload and to false in its finally block, so a true
     * value found later means an earlier process died mid-download.
     */
    private const val KEY_IS_APK_DOWNLOADING = "is_apk_downloading"
    /**
     * Version code recorded after a finished download; isApkAlreadyDownloaded compares it with the
     * server's code.
     */
    private const val KEY_DOWNLOADED_VERSION = "downloaded_version_code"
    private const val KEY_DOWNLOADED_MD5 = "downloaded_md5"
    private const val KEY_HAS_UPDATE_BADGE = "has_update_badge"
    /**
     * JSON form of UpdateInfo, written by savePendingUpdateInfo and read back by
     * getPendingUpdateInfo.
     */
    private const val KEY_PENDING_UPDATE_INFO = "pending_update_info"

    /** 静默下载后的APK文件名 */
    private const val APK_FILE_NAME = "yunqian_update.apk"

    /**
     * CRITICAL always shows a dialog and overrides an ignored version, MAJOR shows at most once a
     * day, and MINOR never shows a dialog through shouldShowUpdateDialog.
     */
    enum class UpdateLevel {
        CRITICAL, MAJOR, MINOR
    }

    /**
     * As built by fetchUpdateInfo, hasUpdate is true only when the server says so and its
     * versionCode exceeds the installed one. An empty md5 skips checksum verification during
     * download.
     */
    data class UpdateInfo(
        val hasUpdate: Boolean,
        val level: UpdateLevel,
        val force: Boolean,
        val versionCode: Int,
        val versionName: String,
        val updateDesc: String,
        val downloadUrl: String,
        val md5: String,
        val publishTime: Long
    )

    /**
     * errorMessage is null on success, and it can also be null on failure when the caught
     * exception had no message.
     */
    data class DownloadResult(val success: Boolean, val errorMessage: String?)

    /** 下载事件（用于通知UI） */
    data class DownloadEvent(
        val type: DownloadEventType,
        val progress: Int = 0,
        val errorMessage: String? = null,
        val updateInfo: UpdateInfo? = null
    )

    /**
     * One download sends STARTED, then zero or more PROGRESS events, then COMPLETE or FAILED.
     * COMPLETE is also sent on its own when a matching APK already exists.
     */
    enum class DownloadEventType {
        DOWNLOAD_STARTED,
        DOWNLOAD_PROGRESS,
        DOWNLOAD_COMPLETE,
        DOWNLOAD_FAILED
    }

    // ============ APK下载状态跟踪 ============
    private val _isApkDownloading = AtomicBoolean(false)
    /**
     * In-process flag only; isApkDownloadingPersisted reads the stored copy, which survives
     * restarts.
     */
    val isApkDownloading: Boolean get() = _isApkDownloading.get()

    // ============ 下载事件回调（供UI层监听） ============
    private var _downloadEventCallback: ((DownloadEvent) -> Unit)? = null

    /** 设置下载事件回调 */
    fun setDownloadEventCallback(callback: ((DownloadEvent) -> Unit)?) {
        // Holds a single listener: setting a new one replaces the old one, null detaches it, and
        // events fired with no listener are dropped.
        _downloadEventCallback = callback
    }

    /** 内部：通知下载事件 */
    private fun notifyDownloadEvent(event: DownloadEvent) {
        // Runs the listener on the caller's thread. STARTED, COMPLETE and FAILED arrive on an IO
        // worker, while PROGRESS arrives on the main thread because downloadApkWithProgress
        // switches to Dispatchers.Main before calling onProgress.
        _downloadEventCallback?.invoke(event)
    }

    // ============ 更新检查 ============

    /**
     * 检查是否有新版本（仅检查，不下载）
     */
    suspend fun checkForUpdate(context: Context): UpdateInfo? = withContext(Dispatchers.IO) {
        // fetchUpdateInfo does blocking network I/O, which is why this runs on the IO dispatcher.
        val apiUrl = EnvConfig.apiHost + "/api/v1/app/version"
        fetchUpdateInfo(apiUrl, context)
    }

    /**
     * 检查更新并静默下载APK
     *
     * 流程：
     * 1. 若已有待安装的更新且APK有效 → 通知下载完成；否则清理上次中断的临时文件
     * 2. 调用更新检查API
     * 3. 有新版本 → 保存待安装信息；APK已下载则通知下载完成，否则开始后台下载
     */
    suspend fun checkAndSilentDownload(context: Context): Unit = withContext(Dispatchers.IO) {
        try {
            // 0. 检查是否有已下载但未安装的更新（避免重复下载）
            val pendingInfo = getPendingUpdateInfo(context)
            // A pending record exists once an update was found on an earlier run. If its APK still
            // verifies, the network check is skipped entirely.
            if (pendingInfo != null && pendingInfo.hasUpdate) {
                // 有待安装的更新，检查APK是否仍然有效
                if (isApkAlreadyDownloaded(context, pendingInfo.versionCode, pendingInfo.md5)) {
                    Log.i(TAG, "APK已下载完成，通知UI弹安装窗")
                    val ignoredVer = getIgnoredVersion(context)
                    // An ignored version suppresses the event, except that CRITICAL updates are
                    // announced regardless.
                    if (ignoredVer != pendingInfo.versionCode || pendingInfo.level == UpdateLevel.CRITICAL) {
                        notifyDownloadEvent(DownloadEvent(
                            type = DownloadEventType.DOWNLOAD_COMPLETE,
                            updateInfo = pendingInfo
                        ))
                    } else {
                        Log.d(TAG, "用户已忽略版本 ${pendingInfo.versionCode}，跳过弹窗")
                    }
                    return@withContext
                }

                // 也检查部分下载的tmp文件
                val tmpFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "${APK_FILE_NAME}.tmp")
                // Reached when pending info exists but the final APK is gone, belongs to another
                // version or fails MD5 (isApkDownloaded deletes it in that last case). A leftover
                // .tmp from a killed download is removed before the fresh check.
                if (tmpFile.exists()) {
                    tmpFile.delete()
                    Log.i(TAG, "清理上次中断的APK临时文件")
                }
            }

            // 1. 调用更新检查API
            val info = checkForUpdate(context)
            // A null result means the request or parsing failed, and in that case the badge is not
            // touched.
            if (info == null || !info.hasUpdate) {
                Log.d(TAG, "无更新或检查失败，静默结束")
                // 清除更新标识
                if (info != null && !info.hasUpdate) {
                    clearUpdateBadge(context)
                }
                return@withContext
            }

            // 2. 保存待安装信息
            savePendingUpdateInfo(context, info)

            // 3. 检查本地是否已有完整下载好的APK
            if (isApkAlreadyDownloaded(context, info.versionCode, info.md5)) {
                Log.i(TAG, "APK已下载完成（版本${info.versionCode}），通知UI弹安装窗")
                val ignoredVer = getIgnoredVersion(context)
                if (ignoredVer != info.versionCode || info.level == UpdateLevel.CRITICAL) {
                    notifyDownloadEvent(DownloadEvent(
                        type = DownloadEventType.DOWNLOAD_COMPLETE,
                        updateInfo = info
                    ))
                } else {
                    Log.d(TAG, "用户已忽略版本 ${info.versionCode}，仅显示小红点")
                }
                return@withContext
            }

            // 4. 开始后台下载
            doSilentDownload(context, info)

        } catch (e: Exception) {
            // Exceptions reaching this catch are logged and swallowed; callers get no result and
            // no event for them.
            Log.e(TAG, "checkAndSilentDownload异常: ${e.message}")
        }
    }

    /**
     * 执行后台下载
     *
     * 通过回调通知下载开始、进度和完成/失败状态
     */
    private suspend fun doSilentDownload(context: Context, info: UpdateInfo) {
        // Both flags are raised before the STARTED event, so a listener that reads
        // isApkDownloading sees true.
        _isApkDownloading.set(true)
        saveApkDownloadingState(context, true)

        // 通知下载开始
        notifyDownloadEvent(DownloadEvent(
            type = DownloadEventType.DOWNLOAD_STARTED,
            updateInfo = info
        ))

        // The outer try exists for the finally, which lowers both flags on success, failure and
        // exception. A persisted flag left at true is what cleanupInterruptedDownload later treats
        // as an interruption.
        try {
            try {
                val result = downloadApkWithProgress(
                    context = context,
                    downloadUrl = info.downloadUrl,
                    expectedMd5 = info.md5,
                    serverVersionCode = info.versionCode,
                    onProgress = { progress ->
                        // 进度更新通知
                        notifyDownloadEvent(DownloadEvent(
                            type = DownloadEventType.DOWNLOAD_PROGRESS,
                            progress = progress,
                            updateInfo = info
                        ))
                    }
                )

                if (result.success) {
                    Log.i(TAG, "APK静默下载完成")
                    notifyDownloadEvent(DownloadEvent(
                        type = DownloadEventType.DOWNLOAD_COMPLETE,
                        updateInfo = info
                    ))
                } else {
                    Log.e(TAG, "APK静默下载失败: ${result.errorMessage}")
                    notifyDownloadEvent(DownloadEvent(
                        type = DownloadEventType.DOWNLOAD_FAILED,
                        errorMessage = result.errorMessage,
                        updateInfo = info
                    ))
                }
            } catch (e: Exception) {
                // Exceptions reaching here, including ones thrown by the listener itself, become a
                // FAILED event with a fixed user-facing message instead of the exception text.
                Log.e(TAG, "APK静默下载异常: ${e.message}")
                notifyDownloadEvent(DownloadEvent(
                    type = DownloadEventType.DOWNLOAD_FAILED,
                    errorMessage = "下载失败，请稍后重试",
                    updateInfo = info
                ))
            }
        } finally {
            _isApkDownloading.set(false)
            saveApkDownloadingState(context, false)
        }
    }

    /**
     * 获取更新信息并保存更新标识点状态
     */
    private fun fetchUpdateInfo(urlStr: String, context: Context): UpdateInfo? {
        // Any exception, whether from the network or from JSON parsing, yields null and leaves the
        // badge unchanged. Both non-null paths write the badge: true for a newer version, cleared
        // otherwise.
        return try {
            Log.d(TAG, "检查更新: $urlStr")

            // A new client with 10-second connect and read timeouts is built for each check.
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .url(urlStr)
                .get()
                .build()

            val response = client.newCall(request).execute()

            // use closes the response on every exit, and the bare return null inside this inline
            // lambda returns from fetchUpdateInfo itself.
            response.use { response ->
                if (!response.isSuccessful) {
                    Log.e(TAG, "版本检查返回: HTTP ${response.code}")
                    return null
                }

                val responseBody = response.body?.string() ?: ""

                if (responseBody.isEmpty()) {
                    Log.e(TAG, "版本检查返回空响应体")
                    return null
                }

                val rootJson = JSONObject(responseBody)
                // Accepts both an envelope with the fields under data and a flat object with them
                // at the top level.
                val dataJson = if (rootJson.has("data")) {
                    rootJson.getJSONObject("data")
                } else {
                    rootJson
                }

                // Missing fields fall back to defaults, so a body without an update field parses
                // as no update, and a missing versionCode gives 0.
                val versionCode = dataJson.optInt("versionCode", 0)
                val versionName = dataJson.optString("versionName", "")
                val force = dataJson.optBoolean("force", false)
                val hasUpdate = dataJson.optBoolean("update", false)
                val updateDesc = dataJson.optString("updateDesc", "")
                var downloadUrl = dataJson.optString("downloadUrl", "")
                val md5 = dataJson.optString("md5", "")
                val publishTime = dataJson.optLong("publishTime", 0L)

                // A relative path is made absolute against the API host; for example,
                // /files/app.apk becomes apiHost followed by /files/app.apk. Any value starting
                // with http, including https, is kept as is.
                if (downloadUrl.isNotEmpty() && !downloadUrl.startsWith("http")) {
                    downloadUrl = EnvConfig.apiHost + downloadUrl
                }

                val localVersionCode = getLocalVersionCode(context)
                val localVersionName = getLocalVersionName(context)

                Log.d(TAG, "版本对比: 本地=$localVersionName($localVersionCode), 服务端=$versionName($versionCode)")

                // Both conditions must hold: the server flag, and a version code strictly larger
                // than the installed one. An equal or older server build is treated as no update.
                if (hasUpdate && versionCode > localVersionCode) {
                    val level = determineUpdateLevel(force, localVersionName, versionName)

                    Log.i(TAG, "发现更新: v$versionName (code=$versionCode), 级别=$level")

                    // 保存更新标识点状态
                    saveUpdateBadge(context, true)

                    UpdateInfo(
                        hasUpdate = true,
                        level = level,
                        force = force,
                        versionCode = versionCode,
                        versionName = versionName,
                        updateDesc = updateDesc,
                        downloadUrl = downloadUrl,
                        md5 = md5,
                        publishTime = publishTime
                    )
                } else {
                    // 无更新，清除标识点
                    clearUpdateBadge(context)

                    // Returned with hasUpdate false and level MINOR, so callers can still read the
                    // server's version fields.
                    UpdateInfo(
                        hasUpdate = false,
                        level = UpdateLevel.MINOR,
                        force = false,
                        versionCode = versionCode,
                        versionName = versionName,
                        updateDesc = updateDesc,
                        downloadUrl = downloadUrl,
                        md5 = md5,
                        publishTime = publishTime
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "检查更新失败: ${e.message}")
            null
        }
    }

    // ============ 策略判断 ============

    fun shouldShowUpdateDialog(context: Context, info: UpdateInfo): Boolean {
        // The order of checks matters: CRITICAL returns before the ignored version is consulted,
        // so ignoring a critical version has no effect here.
        if (!info.hasUpdate) return false
        if (info.level == UpdateLevel.CRITICAL) return true
        val ignoredVersion = getIgnoredVersion(context)
        if (ignoredVersion == info.versionCode) return false
        return when (info.level) {
            UpdateLevel.CRITICAL -> true
            UpdateLevel.MAJOR -> {
                // Today's date is formatted in the default time zone with Locale.US digits. A
                // MAJOR dialog shows only when this differs from the stored day, which
                // markMajorReminded must record after the dialog is shown.
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                val lastRemindDate = getLastMajorRemindDate(context)
                lastRemindDate != today
            }
            UpdateLevel.MINOR -> false
        }
    }

    fun markMajorReminded(context: Context) {
        // Stores today's date in the same format that shouldShowUpdateDialog compares against.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LAST_MAJOR_REMIND, today)
            .apply()
    }

    fun ignoreVersion(context: Context, versionCode: Int) {
        // Only one version can be ignored at a time; each call overwrites the previous value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_IGNORED_VERSION, versionCode)
            .apply()
    }

    // ============ APK下载 ============

    /**
     * 下载APK并回调真实进度（带MD5校验）
     *
     * @param context Android上下文
     * @param downloadUrl 下载链接
     * @param expectedMd5 期望的MD5值
     * @param serverVersionCode 服务端返回的版本号
     * @param onProgress 进度回调 (0-100)
     */
    suspend fun downloadApkWithProgress(
        context: Context,
        downloadUrl: String,
        expectedMd5: String = "",
        serverVersionCode: Int = 0,
        onProgress: (Int) -> Unit
    ): DownloadResult = withContext(Dispatchers.IO) {
        // Every exception becomes a failed DownloadResult carrying the exception message; nothing
        // is rethrown to the caller.
        try {
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .url(downloadUrl)
                .get()
                .build()

            val response = client.newCall(request).execute()

            response.use { response ->
                if (!response.isSuccessful) {
                    return@withContext DownloadResult(
                        success = false,
                        errorMessage = "HTTP错误: ${response.code}"
                    )
                }

                val body = response.body
                // contentLength is -1 when the server sends no length. The > 0 check below then
                // skips intermediate progress, and only the final 100 is reported.
                val contentLength = body?.contentLength() ?: 0L

                val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                val apkTmpFile = File(downloadDir, "${APK_FILE_NAME}.tmp")
                val apkFile = File(downloadDir, APK_FILE_NAME)

                // Both files are removed up front, so an earlier finished APK is lost as soon as a
                // new download gets a successful response, whatever the outcome.
                if (apkTmpFile.exists()) apkTmpFile.delete()
                if (apkFile.exists()) apkFile.delete()

                // 服务端版本号无效时使用本地版本号
                val finalServerVersionCode = if (serverVersionCode > 0) serverVersionCode else getLocalVersionCode(context)

                var downloadedBytes = 0L
                // Starts at -1 so the first chunk always reports, even at 0 percent.
                var lastReportedProgress = -1

                body?.byteStream()?.use { inputStream ->
                    FileOutputStream(apkTmpFile).use { outputStream ->
                        val buffer = ByteArray(8192)
                        var bytesRead: Int
                        while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                            outputStream.write(buffer, 0, bytesRead)
                            downloadedBytes += bytesRead

                            if (contentLength > 0) {
                                // Integer percent: 512000 of 2048000 bytes gives 51200000 /
                                // 2048000 = 25. Multiplying in Long avoids overflow, and a
                                // callback fires only when the whole-percent value changes.
                                val progress = ((downloadedBytes * 100) / contentLength).toInt()
                                if (progress != lastReportedProgress) {
                                    lastReportedProgress = progress
                                    // onProgress is invoked on the main thread, so callers may
                                    // touch UI state directly inside it.
                                    withContext(Dispatchers.Main) {
                                        onProgress(progress)
                                    }
                                }
                            }
                        }
                    }
                }

                // An empty expected checksum skips verification. Otherwise the lowercase hex
                // string from calculateMd5 must equal it exactly, including letter case.
                if (expectedMd5.isNotEmpty()) {
                    val actualMd5 = calculateMd5(apkTmpFile)
                    if (actualMd5 != expectedMd5) {
                        Log.e(TAG, "MD5校验失败: 期望=$expectedMd5, 实际=$actualMd5")
                        apkTmpFile.delete()
                        return@withContext DownloadResult(
                            success = false,
                            errorMessage = "MD5校验失败"
                        )
                    }
                    Log.i(TAG, "MD5校验通过: $actualMd5")
                }

                // Renaming happens only after the stream is fully written and, when a checksum was
                // given, after it matched.
                apkTmpFile.renameTo(apkFile)

                // Recorded after the rename, so isApkAlreadyDownloaded can later match the file to
                // this version code.
                saveDownloadedVersion(context, finalServerVersionCode, expectedMd5)

                withContext(Dispatchers.Main) {
                    // Sent even when no length was known, so on success the UI always ends at 100.
                    onProgress(100)
                }

                return@withContext DownloadResult(
                    success = true,
                    errorMessage = null
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "下载失败: ${e.message}")
            DownloadResult(success = false, errorMessage = e.message)
        }
    }

    // ============ APK安装 ============

    /**
     * 安装已下载的APK
     *
     * 需要 REQUEST_INSTALL_PACKAGES 权限。
     * 如果未授权，会跳转到系统设置页面。
     */
    fun installApk(context: Context): Boolean {
        // Uses the fixed final file name, so this installs whatever downloadApkWithProgress last
        // finished.
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val apkFile = File(downloadDir, APK_FILE_NAME)

        if (!apkFile.exists()) {
            Log.e(TAG, "APK文件不存在: ${apkFile.absolutePath}")
            return false
        }

        Log.i(TAG, "准备安装APK: ${apkFile.absolutePath}, 大小=${apkFile.length()} bytes")

        return try {
            // 检查安装未知应用权限（Android 8.0+）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8.0 and later the app needs permission to install unknown apps.
                // Without it, this package's settings page opens and false is returned, so the
                // caller must call installApk again once the user grants it.
                if (!context.packageManager.canRequestPackageInstalls()) {
                    Log.w(TAG, "未获得安装未知应用权限，跳转设置页面")
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                    // NEW_TASK is needed because the context may not be an Activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                    return false
                }
            }

            // The authority must match a FileProvider declared as packageName.fileprovider with a
            // path covering the external Downloads directory. Otherwise getUriForFile throws and
            // the catch returns false.
            val apkUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apkFile
            )

            val installIntent = Intent(Intent.ACTION_VIEW)
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            // flags is assigned first and the read grant is added afterwards, because assigning
            // flags replaces any earlier flags. The grant lets the installer read the content URI.
            installIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            context.startActivity(installIntent)
            Log.i(TAG, "安装界面已启动，等待用户确认安装")
            // true only means the installer screen was launched, not that installation succeeded.
            true
        } catch (e: Exception) {
            Log.e(TAG, "安装APK失败: ${e.message}")
            false
        }
    }

    /**
     * 检查是否有已下载的APK（MD5不匹配时删除）
     */
    fun isApkDownloaded(context: Context, expectedMd5: String = ""): Boolean {
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        val apkFile = File(downloadDir, APK_FILE_NAME)

        if (!apkFile.exists()) return false

        // Side effect: a file whose checksum differs is deleted, so the next download starts
        // clean. With no expected MD5, only existence is tested.
        if (expectedMd5.isNotEmpty()) {
            val actualMd5 = calculateMd5(apkFile)
            if (actualMd5 != expectedMd5) {
                Log.w(TAG, "已下载APK的MD5不匹配，删除")
                apkFile.delete()
                return false
            }
        }

        return true
    }

    /**
     * 检查APK是否已下载且版本匹配
     */
    fun isApkAlreadyDownloaded(context: Context, serverVersionCode: Int, expectedMd5: String = ""): Boolean {
        // The file is checked first, which may delete a mismatching file. Then the stored version
        // code must equal the requested one; a file recorded for another version is kept on disk
        // but reported as absent.
        if (!isApkDownloaded(context, expectedMd5)) return false

        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Defaults to 0 when nothing has been recorded.
        val downloadedVersionCode = prefs.getInt(KEY_DOWNLOADED_VERSION, 0)

        if (downloadedVersionCode != serverVersionCode) {
            Log.d(TAG, "已下载APK版本不匹配: 已保存=$downloadedVersionCode, 需要=$serverVersionCode")
            return false
        }

        Log.i(TAG, "APK已下载且版本匹配: versionCode=$serverVersionCode，无需重新下载")
        return true
    }

    // ============ 版本信息 ============

    fun getLocalVersionCode(context: Context): Int {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // longVersionCode is narrowed to Int, which keeps only its low 32 bits.
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取本地版本号失败: ${e.message}")
            // Returns 0 on failure, so any positive server versionCode compares as newer.
            0
        }
    }

    fun getLocalVersionName(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // Falls back to 1.0.0, and that value then feeds determineUpdateLevel.
            packageInfo.versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }
    }

    // ============ 更新标识点管理 ============

    /**
     * 是否有待处理的更新标识点
     */
    fun hasUpdateBadge(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Reads only the stored flag; UI that must react to changes should observe
        // hasUpdateBadgeState instead.
        return prefs.getBoolean(KEY_HAS_UPDATE_BADGE, false)
    }

    /**
     * 保存待安装的更新信息
     */
    fun savePendingUpdateInfo(context: Context, info: UpdateInfo) {
        val json = JSONObject().apply {
            put("hasUpdate", info.hasUpdate)
            // level is stored by enum name and read back with valueOf, so renaming a constant
            // makes older stored records fail to parse.
            put("level", info.level.name)
            put("force", info.force)
            put("versionCode", info.versionCode)
            put("versionName", info.versionName)
            put("updateDesc", info.updateDesc)
            put("downloadUrl", info.downloadUrl)
            put("md5", info.md5)
            put("publishTime", info.publishTime)
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_PENDING_UPDATE_INFO, json.toString())
            .apply()
        Log.d(TAG, "已保存待安装更新信息: v${info.versionName}")
    }

    /**
     * 获取待安装的更新信息
     */
    fun getPendingUpdateInfo(context: Context): UpdateInfo? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val jsonStr = prefs.getString(KEY_PENDING_UPDATE_INFO, null) ?: return null
        return try {
            val json = JSONObject(jsonStr)
            // hasUpdate, level, force, versionCode and versionName are required, and if any is
            // missing or invalid the catch returns null. The remaining fields fall back to
            // defaults.
            UpdateInfo(
                hasUpdate = json.getBoolean("hasUpdate"),
                level = UpdateLevel.valueOf(json.getString("level")),
                force = json.getBoolean("force"),
                versionCode = json.getInt("versionCode"),
                versionName = json.getString("versionName"),
                updateDesc = json.optString("updateDesc", ""),
                downloadUrl = json.optString("downloadUrl", ""),
                md5 = json.optString("md5", ""),
                publishTime = json.optLong("publishTime", 0L)
            )
        } catch (e: Exception) {
            Log.e(TAG, "解析待安装更新信息失败: ${e.message}")
            null
        }
    }

    /**
     * 清除待安装的更新信息
     */
    fun clearPendingUpdateInfo(context: Context) {
        // With the record removed, checkAndSilentDownload asks the server before deciding whether
        // to notify or download.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_PENDING_UPDATE_INFO)
            .apply()
    }

    // ============ 私有方法 ============

    /**
     * 持久化保存APK下载状态
     */
    private fun saveApkDownloadingState(context: Context, downloading: Boolean) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_IS_APK_DOWNLOADING, downloading)
            .apply()
    }

    /**
     * 读取持久化的APK下载状态
     */
    fun isApkDownloadingPersisted(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // True after a process died during doSilentDownload, because its finally block never ran.
        return prefs.getBoolean(KEY_IS_APK_DOWNLOADING, false)
    }

    /**
     * 清理不完整的APK下载文件
     * 检测并清理上次下载中断的临时文件
     */
    fun cleanupInterruptedDownload(context: Context) {
        // 检查是否有中断的下载（标志还在但实际没有进程在下载）
        if (isApkDownloadingPersisted(context)) {
            // Only the flag and the .tmp file are cleared; a finished APK under the final name is
            // left in place.
            Log.i(TAG, "检测到上次APK下载中断，清理状态")
            saveApkDownloadingState(context, false)

            // 清理临时文件
            val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val tmpFile = File(downloadDir, "${APK_FILE_NAME}.tmp")
            if (tmpFile.exists()) {
                tmpFile.delete()
                Log.d(TAG, "已删除不完整的APK临时文件")
            }
        }
    }

    private fun determineUpdateLevel(force: Boolean, localVersionName: String, serverVersionName: String): UpdateLevel {
        // A force flag from the server always wins.
        if (force) return UpdateLevel.CRITICAL

        val localParts = parseVersionParts(localVersionName)
        val serverParts = parseVersionParts(serverVersionName)

        // Each check looks only at its own part. Local 1.4.2 against server 1.5.0 gives 1 > 1
        // false, then 5 > 4 true, so MAJOR. Server 2.0.0 over local 1.9.9 gives CRITICAL, and
        // server 1.4.3 over local 1.4.2 falls through to MINOR.
        return when {
            serverParts[0] > localParts[0] -> UpdateLevel.CRITICAL
            serverParts[1] > localParts[1] -> UpdateLevel.MAJOR
            else -> UpdateLevel.MINOR
        }
    }

    private fun parseVersionParts(versionName: String): IntArray {
        return try {
            val parts = versionName.split(".")
            // Always yields three parts, with missing or non-numeric pieces set to 0: 3 gives
            // [3,0,0] and 2.10.x gives [2,10,0]. Parts beyond the third are ignored.
            IntArray(3) { index ->
                parts.getOrNull(index)?.toIntOrNull() ?: 0
            }
        } catch (e: Exception) {
            intArrayOf(0, 0, 0)
        }
    }

    /**
     * 保存更新标识点状态
     */
    private fun saveUpdateBadge(context: Context, hasUpdate: Boolean) {
        // Writes both the stored flag and the Compose state, so the badge survives restarts and
        // the live UI updates at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_HAS_UPDATE_BADGE, hasUpdate)
            .apply()
        // 同时更新Compose状态
        hasUpdateBadgeState.value = hasUpdate
    }

    /**
     * 清除更新标识点
     */
    fun clearUpdateBadge(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_HAS_UPDATE_BADGE)
            .apply()
        // The stored key is removed rather than set to false; reads default to false, so the
        // effect is the same.
        hasUpdateBadgeState.value = false
    }

    /**
     * 从本地存储初始化 hasUpdateBadgeState
     */
    fun initBadgeState(context: Context) {
        // hasUpdateBadgeState starts as false until this call or an update check sets it, so call
        // this early to show a badge stored by an earlier run.
        hasUpdateBadgeState.value = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_HAS_UPDATE_BADGE, false)
    }

    /**
     * 可观察的更新标识点状态（用于Compose UI响应式更新）
     * 初始为 false，检测到新版本后变为 true
     */
    var hasUpdateBadgeState: MutableState<Boolean> = mutableStateOf(false)

    private fun getLastMajorRemindDate(context: Context): String {
        // Returns an empty string when no reminder has been recorded; that never equals a
        // formatted date, so the first MAJOR check shows the dialog.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LAST_MAJOR_REMIND, "") ?: ""
    }

    private fun getIgnoredVersion(context: Context): Int {
        // Returns 0 when no version has been ignored.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_IGNORED_VERSION, 0)
    }

    /**
     * 保存已下载APK的版本信息
     */
    private fun saveDownloadedVersion(context: Context, versionCode: Int, md5: String) {
        // Stores the version code that isApkAlreadyDownloaded later compares, together with the
        // expected MD5 string.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_DOWNLOADED_VERSION, versionCode)
            .putString(KEY_DOWNLOADED_MD5, md5)
            .apply()
    }

    /**
     * 计算文件的MD5值
     */
    private fun calculateMd5(file: File): String {
        // Reads the file in 8 KB chunks, so the whole APK is never held in memory.
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { inputStream ->
            val buffer = ByteArray(8192)
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                digest.update(buffer, 0, bytesRead)
            }
        }
        // Each byte becomes two lowercase hex digits, giving a 32-character string.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * 判断是否应使用应用内更新（始终返回true）
     */
    fun shouldUseInAppUpdate(): Boolean = true
}
