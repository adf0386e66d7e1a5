/*
 * Tests AppUpdateManager against a fresh YunQianStubServer for each test, whose release field
 * decides what the update check finds. The helper check publishes a release with version code
 * 20000 and the given version name, then runs checkForUpdate. So each assertion reflects how that
 * name and the force flag are judged. Further cases cover the dialog rules and a download with a
 * checksum that does not match.
 */
package cn.valviren.yunqian

import android.content.Context
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import cn.valviren.yunqian.core.data.AppUpdateManager
import cn.valviren.yunqian.core.data.AppUpdateManager.UpdateLevel
import cn.valviren.yunqian.stubs.Release
import cn.valviren.yunqian.stubs.YunQianStubServer
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppUpdateManagerTest {
    private val server = YunQianStubServer()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before fun start() = server.start()
    @After fun stop() = server.stop()

    /**
     * Replaces the server's release before each call. Only name and force vary between checks, and
     * the !! fails the test on a null result.
     */
    private fun check(name: String, force: Boolean = false): AppUpdateManager.UpdateInfo {
        server.release = Release(20000, name, "", force, byteArrayOf(1))
        return runBlocking { AppUpdateManager.checkForUpdate(context) }!!
    }

    @Test
    fun levelFollowsForceAndVersionParts() {
        // force outranks the version parts: 1.0.3 is CRITICAL when forced but MINOR when not.
        assertEquals(UpdateLevel.CRITICAL, check("1.0.3", force = true).level)
        assertEquals(UpdateLevel.CRITICAL, check("2.0.0").level)
        assertEquals(UpdateLevel.MAJOR, check("1.1.0").level)
        assertEquals(UpdateLevel.MINOR, check("1.0.3").level)
        // With no release published, the check still returns an info object, only with hasUpdate
        // false.
        server.release = null
        assertFalse(runBlocking { AppUpdateManager.checkForUpdate(context) }!!.hasUpdate)
    }

    @Test
    fun dialogShowsOncePerDayForMajorNeverForMinorOrIgnored() {
        val major = check("1.1.0")
        // A MAJOR update prompts until markMajorReminded records a reminder, after which the same
        // info no longer prompts. A MINOR one never prompts.
        assertTrue(AppUpdateManager.shouldShowUpdateDialog(context, major))
        AppUpdateManager.markMajorReminded(context)
        assertFalse(AppUpdateManager.shouldShowUpdateDialog(context, major))
        assertFalse(AppUpdateManager.shouldShowUpdateDialog(context, check("1.0.3")))
        // Ignoring code 20000 also silences 1.2.0, which has the same code, but not the forced
        // release.
        AppUpdateManager.ignoreVersion(context, 20000)
        assertFalse(AppUpdateManager.shouldShowUpdateDialog(context, check("1.2.0")))
        assertTrue(AppUpdateManager.shouldShowUpdateDialog(context, check("1.2.0", force = true)))
    }

    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun md5MismatchFailsAndLeavesNoFile() {
        val info = check("1.1.0")
        // progress is reported on the main thread, so the download runs aside while the main looper turns
        val download = GlobalScope.async(Dispatchers.IO) {
            // The expected checksum passed here differs from the served file's, so the download
            // must fail its check. The progress callback is left empty.
            AppUpdateManager.downloadApkWithProgress(context, info.downloadUrl, "0".repeat(32), info.versionCode) {}
        }
        while (!download.isCompleted) shadowOf(Looper.getMainLooper()).idle()
        val result = runBlocking { download.await() }
        assertFalse(result.success)
        assertEquals("MD5校验失败", result.errorMessage)
        // After the failed check the downloads directory is empty or missing, so the rejected file
        // is not left behind.
        assertTrue(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.listFiles().isNullOrEmpty())
    }
}
