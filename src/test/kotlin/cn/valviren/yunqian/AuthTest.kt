package cn.valviren.yunqian

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class AuthTest : AppTest() {
    private fun openLogin() {
        click("我的")
        click("点击登录")
        waitFor("登录云牵")
    }

    /**
     * Waits for a node showing the field's label, then types into that node.
     */
    private fun type(field: String, text: String) = node(field).performTextInput(text)

    /** Scrolls the node into view (within its list item too), then clicks it. */
    private fun tap(text: String) { node(text).performScrollTo().performClick(); rule.waitForIdle() }

    @Test
    fun guestSeesSamplesAndChatAsksToLogIn() {
        agree()
        waitFor("游客预览中 · 以下为示例用户，点击登录查看真实推荐")
        waitFor("晚风")
        waitFor("三观匹配度：100 分")
        click("同频")
        waitFor("游客预览中 · 以下为示例同频用户，点击登录开始匹配")
        waitFor("作息规律")
        click("聊天")
        waitFor("未登录")
        waitFor("登录后才能与同频用户发起聊天")
        click("去登录")
        waitFor("登录云牵")
        waitGone("未登录")
    }

    @Test
    fun wechatLoginLeadsToQuestionnaireThenSquareOfStandInUsers() {
        agree()
        openLogin()
        click("微信一键登录")
        waitFor("云牵将使用你的微信账号登录")
        click("授权登录")
        answerQuestionnaire(0)
        click("广场")
        waitFor("林间")
        waitFor("三观匹配度：100 分")
        waitFor("青柚")
        waitFor("三观匹配度：83 分")
        waitGone("晚风")
    }

    @Test
    fun smsLoginRejectsWrongCodeThenSignsInWithBannerCode() {
        agree()
        openLogin()
        click("手机")
        type("手机号", "13700000001")
        click("获取验证码")
        val banner = hasText("验证码：", substring = true)
        rule.waitUntil(10_000) { rule.onAllNodes(banner).fetchSemanticsNodes().isNotEmpty() }
        // Reads the code from the banner's text semantics and removes the 验证码： prefix, so the test
        // does not depend on a fixed code.
        val code = rule.onNode(banner).fetchSemanticsNode().config[SemanticsProperties.Text]
            .joinToString("").removePrefix("验证码：")
        // This code is expected to be rejected, which keeps the user on the login page with an
        // error.
        type("验证码", "12345")
        tap("登录 / 注册")
        waitFor("验证码错误或已失效")
        waitFor("登录云牵")
        // 填入 puts the banner's code into the field, and waitFor(code) checks that it arrived
        // before submitting.
        click("填入")
        waitFor(code)
        tap("登录 / 注册")
        waitFor("三观问卷")
    }

    @Test
    fun debugAccountButtonSignsIn() {
        agree()
        openLogin()
        waitFor("测试账号 A")
        tap("登录") // the first debug account's button
        waitFor("三观问卷")
    }

    @Test
    fun sessionSurvivesRestartAndLogoutReturnsToGuest() {
        signIn()
        click("我的")
        waitFor("退出登录")
        // Recreating the activity checks that the session is not held only by the activity.
        rule.activityRule.scenario.recreate()
        waitFor("广场")
        click("我的")
        waitFor("退出登录")
        // Fails at once if the guest card is shown after recreation.
        check(rule.onAllNodesWithText("点击登录").fetchSemanticsNodes().isEmpty())
        tap("退出登录")
        waitFor("点击登录")
        click("广场")
        waitFor("游客预览中 · 以下为示例用户，点击登录查看真实推荐")
    }
}
