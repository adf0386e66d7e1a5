/*
 * Exercises the chat screen opened by openChat: sending a picked image and a recorded voice note,
 * reporting with blocking and then emptying the blacklist, and the voice and video call screens.
 * Media sends are checked end to end. The test logs in as the peer through AppTest.peer and
 * fetches each message's content URL to compare the bytes.
 */
package cn.valviren.yunqian

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import cn.valviren.yunqian.core.network.MsgType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

class ChatTest : AppTest() {
    /** Signed in with an all-A worldview, then 同频 → 聊天 on the best match, 林间 (100). */
    private fun openChat() {
        signIn()
        click("同频")
        waitFor("林间")
        click("聊天")
        waitFor("输入消息")
    }

    private fun tap(description: String) {
        rule.onNodeWithContentDescription(description).performClick()
        rule.waitForIdle()
    }

    @Test
    fun chatSendsPickedImageAndRecordedVoice() {
        openChat()
        // Builds a 40 by 30 solid blue PNG in memory, so the picked file can be decoded and its
        // bytes compared exactly later.
        val png = ByteArrayOutputStream().also {
            ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB).apply {
                createGraphics().apply { color = Color.BLUE; fillRect(0, 0, 40, 30) }
            }, "png", it)
        }.toByteArray()
        val image = File(context.cacheDir, "pick.png").apply { writeBytes(png) }
        tap("发送图片")
        // Takes the intent the image button started and answers it with a file URI to the PNG, as
        // a picker would.
        val pick = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(rule.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // The bubble shows the decoded picture in place of the 图片 box.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("图片").fetchSemanticsNodes().isNotEmpty() }
        // waitUntil first sees the 图片 box, and waitGone then needs it replaced by the decoded
        // picture.
        waitGone("图片")

        // The permission is granted before 录音 is tapped, so recording is not held up by a missing
        // grant.
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        tap("录音")
        // Writes known bytes to voice_record.m4a between start and stop, so the test controls the
        // content that is sent.
        File(context.cacheDir, "voice_record.m4a").writeBytes(byteArrayOf(9, 8, 7))
        tap("停止录音")
        waitFor("语音消息")

        // The peer, 林间, sees both messages, and their URLs give back the bytes.
        val api = peer("13900000001")
        val messages = runBlocking {
            // single() needs the peer to have exactly one conversation, the one this test created.
            api.messageList(api.conversationList().data!!.single().conversationId).data!!
        }
        // Each message type must occur exactly once. Its content URL is fetched and compared with
        // the bytes sent.
        fun bytesOf(type: Int) = URL(messages.single { it.msgType == type }.content).readBytes()
        assertArrayEquals(png, bytesOf(MsgType.IMAGE))
        assertArrayEquals(byteArrayOf(9, 8, 7), bytesOf(MsgType.VOICE))
    }

    @Test
    fun reportWithBlockThenBlacklistListsAndRemovesUser() {
        openChat()
        tap("更多")
        click("举报")
        waitFor("同时拉黑")
        rule.onNode(isToggleable()).performClick()
        click("提交")
        // Waits for the toast text that confirms the report. AnyThreadToast lets that toast be
        // shown from the coroutine's thread.
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast()?.startsWith("举报已提交") == true }
        waitGone("同时拉黑")

        tap("返回")
        click("我的")
        scrollClick("黑名单")
        waitFor("林间")
        // Removing the only blacklisted user must bring up the empty text and drop 林间 from the
        // list.
        click("移除")
        waitFor("暂无拉黑用户")
        waitGone("林间")
    }

    @Test
    fun voiceAndVideoCallScreensRunTimerAndHangUp() {
        openChat()
        // Both call types take the same path: the timer shows 00:00 and then 00:01, and 挂断 returns
        // to the chat input.
        for ((button, status) in listOf("语音通话" to "语音通话中…", "视频通话" to "视频通话中…")) {
            tap(button)
            waitFor(status)
            waitFor("00:00")
            waitFor("00:01")
            tap("挂断")
            waitGone(status)
            waitFor("输入消息")
        }
    }
}
