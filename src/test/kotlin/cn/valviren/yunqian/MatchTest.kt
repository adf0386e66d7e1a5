/*
 * Robolectric UI tests of the matching features, each starting with signIn. They cover the profile
 * page with its locked worldview edit and completeness, the square's lock dialog, and the
 * frequency list with its daily quota and chat. A last test checks the unread badge left by a
 * peer's message. Helpers poll semantics matchers because screens fill in after network replies.
 * One helper talks to the server directly over OkHttp to change a seed user's answers partway
 * through a test.
 */
package cn.valviren.yunqian

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import cn.valviren.yunqian.core.network.CreateConversationRequest
import cn.valviren.yunqian.core.network.SendMessageRequest
import cn.valviren.yunqian.core.network.EnvConfig
import cn.valviren.yunqian.data.WorldviewRepository
import cn.valviren.yunqian.domain.worldview.Dimension
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MatchTest : AppTest() {
    private fun waitGone(m: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(m).fetchSemanticsNodes().isEmpty() }

    private fun waitFor(m: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks a button of a plain scrolling column (no lazy list), scrolled into view first. */
    private fun tap(text: String) {
        node(text).performScrollTo().performClick()
        rule.waitForIdle()
    }

    private fun back() {
        rule.onNodeWithContentDescription("返回").performClick()
        rule.waitForIdle()
    }

    /** The seed user [phone] submits all-D answers (peer()'s Moshi has no adapter for this Unit reply). */
    private fun peerAnswersAllD(phone: String) {
        val http = OkHttpClient()
        fun post(path: String, json: String, token: String = "") = http.newCall(
            Request.Builder().url(EnvConfig.baseUrl + path).header("Authorization", "Bearer $token")
                .post(json.toRequestBody("application/json".toMediaType())).build()
        ).execute().use { it.body!!.string() }
        // Login sends an empty Bearer value, since the server's login route does not look at the
        // token.
        val login = post("user/login", """{"phone":"$phone","password":"123456"}""")
        // Pulls the access token out of the raw reply text. \w+ is enough because the server's
        // tokens are UUIDs with the dashes removed, and Moshi writes no space after the colon.
        val token = Regex("\"accessToken\":\"(\\w+)\"").find(login)!!.groupValues[1]
        // Builds "key":3 for every Dimension, so each answer is 3, the top of the accepted 0..3
        // range.
        val answers = Dimension.entries.joinToString(",") { "\"${it.key}\":3" }
        // check throws, failing the test, if the reply lacks code 0, e.g. when a submission is
        // refused during the 24-hour cooldown.
        check(post("worldview/submit", """{"worldview":{$answers}}""", token).contains("\"code\":0"))
    }

    @Test
    fun profileShowsWorldviewLocksItsEditAndSavesProfileFields() {
        signIn()
        click("主页")
        node("恋爱婚姻期待")
        node("慢慢相识，先好好相处，不急于谈婚论嫁")
        node("留在当前城市发展")
        // Disabled because the answers were just set. The remaining 24-hour cooldown, less the
        // seconds since then, is shown with seconds dropped as 23 时 59 分.
        node("修改三观（23 时 59 分后可改）").assertIsNotEnabled()
        // YunQianStubServer's profileOf counts eight fields and computes 1×100/8 = 12 with integer
        // division. After the four fields below are filled, 5×100/8 = 62.
        node("资料完整度 12%")
        tap("编辑资料")
        val fields = listOf("生活状态" to "朝九晚六", "兴趣标签" to "徒步", "恋爱观" to "真诚", "自我介绍" to "爱做饭")
        fields.forEach { (label, value) -> node(label).performTextInput(value) }
        tap("保存")
        node("资料完整度 62%")
        tap("编辑资料")
        fields.forEach { (_, value) -> node(value) }
    }

    @Test
    fun squareLocksUserBelowThreshold() {
        signIn()
        click("广场")
        click("林间")
        // Opening 林间 must not bring up the lock text. 北川 below does, because its score is under
        // the threshold.
        waitGone("对方暂未解锁")
        scrollClick("北川")
        node("你们的三观匹配度低于 60 分，暂时无法查看与聊天")
        click("知道了")
        waitGone("对方暂未解锁")
    }

    @Test
    fun frequencyListsMatchesChatsAndRefusesUserBelowThreshold() {
        signIn()
        click("同频")
        node("今日已发起 0 / 20，剩余 20")
        // Finds the 聊天 button inside the card that also holds the name, and scrolls the lazy list
        // to it, since tap() suits only plain columns.
        val chatWith = { name: String ->
            val button = hasText("聊天") and hasAnyAncestor(hasAnyChild(hasText(name)))
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(button)
            rule.onNode(button).performClick()
            rule.waitForIdle()
        }
        // 青柚 agrees with an all-A user on exactly these three dimensions.
        waitFor(hasText("恋爱期待一致") and hasAnyAncestor(hasAnyChild(hasText("青柚"))))
        waitFor(hasText("社交边界契合") and hasAnyAncestor(hasAnyChild(hasText("青柚"))))
        waitGone(hasText("相处模式相近") and hasAnyAncestor(hasAnyChild(hasText("青柚"))))
        // 木棉 must be absent, because the frequency list leaves out anyone scoring under the
        // threshold.
        waitGone("木棉")
        chatWith("青柚")
        node("输入消息").performTextInput("你好，青柚")
        click("发送")
        waitFor("输入消息")
        node("你好，青柚")
        node("青柚")
        back()
        rule.onNode(hasScrollToNodeAction()).performScrollToIndex(0)
        // The one conversation created today counts against the daily limit of 20, leaving 19.
        node("今日已发起 1 / 20，剩余 19")
        // 远山 (69) answers all D: now 0 with an all-A user, though the list still shows 远山.
        peerAnswersAllD("13900000003")
        chatWith("远山")
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "暂无法发起聊天：三观匹配度不足或已达今日打招呼上限" }
    }

    @Test
    fun peerMessageShowsAsUnreadUntilChatOpened() {
        signIn()
        val me = WorldviewRepository.me!!.id
        runBlocking {
            val api = peer("13900000001")
            val c = api.createConversation(CreateConversationRequest(me)).data!!
            api.sendMessage(SendMessageRequest(c.conversationId, "在吗？", 0))
        }
        // Recreates the activity, so its screens are built anew after the message was sent outside
        // the app.
        rule.activityRule.scenario.recreate()
        val badge = hasText("我的") and hasText("1")
        waitFor(badge)
        click("我的")
        click("我的消息")
        waitFor(hasText("林间") and hasText("在吗？") and hasText("1"))
        click("林间")
        node("输入消息")
        node("在吗？")
        back()
        waitFor(hasText("林间") and hasText("在吗？"))
        // Opening the chat lists its messages, and the server then marks those addressed to this
        // user as read, so the unread 1 leaves the row.
        waitGone(hasText("林间") and hasText("1"))
        back()
        node("退出登录")
        waitGone(badge)
    }
}
