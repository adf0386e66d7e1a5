/*
 * Robolectric UI tests of the 我的 tab. They cover a theme choice kept across a recreate, the
 * privacy and agreement viewers, a report against a chat partner, and the manual and background
 * update flows. The update flows are driven by setting server.release. The update tests share one
 * 50,000-byte apk and its Release. A download lands as yunqian_update.apk under the app's external
 * Downloads folder and is compared byte for byte. Helpers wait for nodes to appear or vanish,
 * since navigation, dialogs and downloads finish asynchronously.
 */
package cn.valviren.yunqian

import android.os.Environment
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import cn.valviren.yunqian.core.data.AppUpdateManager
import cn.valviren.yunqian.data.ThemeRepository
import cn.valviren.yunqian.stubs.Release
import cn.valviren.yunqian.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class MineTest : AppTest() {
    /**
     * A varying byte pattern, so the byte-for-byte check catches a wrong file that a uniform array
     * might not.
     */
    private val apk = ByteArray(50_000) { (it * 31).toByte() }
    /**
     * 10100 is above the 10002 the server reports when release is null. force is false, so the
     * ordinary update dialog opens rather than 安全更新.
     */
    private val release = Release(10100, "1.1.0", "修复若干问题", false, apk)

    /** A row of the guest 我的 page, which is taller than Robolectric's 470 px screen. */
    private fun openMine(row: String) {
        click("我的")
        rule.onNode(hasScrollAction() and hasAnyDescendant(hasText(row))).performTouchInput { swipeUp() }
        click(row)
    }

    private fun back() {
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("返回").fetchSemanticsNodes().isNotEmpty() }
        // Takes the first match, since more than one 返回 node can exist while screens change, and a
        // single-node lookup would then fail.
        rule.onAllNodesWithContentDescription("返回")[0].performClick()
        rule.waitForIdle()
    }

    private fun waitForPart(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** The app's 60 s background check, run now; not runBlocking: the download posts progress to the main thread. */
    private fun backgroundCheck() {
        val job = CoroutineScope(Dispatchers.IO).launch { AppUpdateManager.checkAndSilentDownload(context) }
        // waitForIdle runs inside the poll, so the download's main-thread progress posts are
        // processed while the IO job is awaited.
        rule.waitUntil(20_000) { rule.waitForIdle(); job.isCompleted }
    }

    @Test
    fun settingsThemeChoiceAppliesAndSurvivesRestart() {
        agree()
        openMine("设置")
        assertEquals(AppTheme.ROSE, ThemeRepository.currentTheme)
        click(AppTheme.FOREST.label)
        assertEquals(AppTheme.FOREST, ThemeRepository.currentTheme)
        rule.activityRule.scenario.recreate()
        waitFor("主题配色") // shown after the new start has loaded the stored theme
        assertEquals(AppTheme.FOREST, ThemeRepository.currentTheme)
    }

    @Test
    fun privacyDialogAndAboutAgreementViewerOpenWithTitles() {
        agree()
        openMine("隐私与安全")
        click("隐私政策")
        // Restricting the match to a node under a dialog tells the dialog's title apart from the
        // 隐私政策 row just clicked.
        rule.onNode(hasText("隐私政策") and hasAnyAncestor(isDialog())).assertExists()
        click("关闭")
        waitGone("关闭")
        back()
        openMine("关于与协议")
        // Requiring a click action picks the 用户协议 row rather than other text with the same words.
        val row = hasText("用户协议") and hasClickAction()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(row)
        rule.onNode(row).performClick()
        waitGone("关于应用")
        node("用户协议")
    }

    @Test
    fun aboutUpdateSaysUpToDateThenDownloadsNewVersion() {
        agree()
        openMine("关于与协议")
        click("更新")
        waitForPart("已是最新版本")
        click("好的")
        server.release = release
        click("更新")
        waitFor("发现新版本")
        click("立即更新")
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "yunqian_update.apk")
        // Waits until the app starts another activity, taken as the end of the download, and then
        // compares the saved file with apk.
        rule.waitUntil(20_000) { rule.waitForIdle(); shadowOf(rule.activity).peekNextStartedActivity() != null }
        assertTrue(file.readBytes().contentEquals(apk))
    }

    @Test
    fun criticalUpdateStaysOpenWhenDownloadFails() {
        agree()
        openMine("关于与协议")
        server.release = release.copy(force = true)
        click("更新")
        waitFor("安全更新")
        server.release = null // the apk is gone: the download gets a 404
        click("立即更新")
        // Polls until no 下载中 text remains. The forced dialog must then still offer 立即更新 for
        // another try.
        rule.waitUntil(20_000) { rule.waitForIdle(); rule.onAllNodes(hasText("下载中", substring = true)).fetchSemanticsNodes().isEmpty() }
        node("安全更新")
        node("立即更新")
    }

    @Test
    fun backgroundCheckDownloadsAndOffersUpdateUntilIgnored() {
        agree()
        server.release = release
        backgroundCheck()
        waitFor("新版本已下载")
        click("忽略此版本")
        waitGone("新版本已下载")
        backgroundCheck()
        // A version marked ignored must not be offered again by the next background check.
        assertTrue(rule.onAllNodes(hasText("新版本已下载")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun feedbackReportsAConversationPartner() {
        signIn()
        click("同频")
        click("聊天") // 林间, the best match, opens a chat
        back()
        click("我的")
        scrollClick("举报与反馈")
        waitFor("林间")
        click("举报")
        click("提交")
        waitGone("提交")
        assertEquals("举报已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast())
    }
}
