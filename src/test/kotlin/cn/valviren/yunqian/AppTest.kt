package cn.valviren.yunqian

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import cn.valviren.yunqian.core.network.AuthInterceptor
import cn.valviren.yunqian.core.network.EnvConfig
import cn.valviren.yunqian.core.network.LoginRequest
import cn.valviren.yunqian.core.network.YunQianApi
import cn.valviren.yunqian.core.network.dataStore
import cn.valviren.yunqian.data.getThemeDataStore
import cn.valviren.yunqian.domain.worldview.Dimension
import cn.valviren.yunqian.domain.worldview.WorldviewQuestions
import cn.valviren.yunqian.stubs.YunQianStubServer
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** Toasts made off the main thread (see AppTest) go to the main looper instead of throwing. */
@Implements(Toast::class)
class AnyThreadToast : ShadowToast() {
    @Implementation
    protected fun getLooper(looper: Looper?): Looper = looper ?: Looper.getMainLooper()
}

/** Base of the app tests: a fresh stand-in on 127.0.0.1:8081 and fresh stores, then MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnyThreadToast::class])
abstract class AppTest {
    val server = YunQianStubServer()
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @get:Rule(order = 0)
    val serverRule = object : ExternalResource() {
        override fun before() {
            // The DataStore delegates are process-wide singletons: clear what an earlier test left.
            runBlocking {
                context.dataStore.edit { it.clear() }
                context.getThemeDataStore().edit { it.clear() }
            }
            server.start()
            // The rule's effect dispatcher is unconfined: after a network or DataStore call the app's
            // coroutines go on on that thread (on a device, on the main thread). Navigation checks the
            // thread, so it is told that any thread is the main one here; toasts see AnyThreadToast.
            ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
                override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
                override fun postToMainThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
                override fun isMainThread() = true
            })
        }
        override fun after() {
            ArchTaskExecutor.getInstance().setDelegate(null)
            server.stop()
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    fun waitFor(text: String, timeout: Long = 10_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun waitGone(text: String, timeout: Long = 10_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    fun node(text: String): SemanticsNodeInteraction { waitFor(text); return rule.onAllNodesWithText(text)[0] }

    fun click(text: String) { node(text).performClick(); rule.waitForIdle() }

    /** Scrolls the screen's list to the node, then clicks it. */
    fun scrollClick(text: String) {
        // A lazy list composes only what is in view, so wait for the list, not for the text.
        rule.waitUntil(10_000) { rule.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        click(text)
    }

    fun agree() {
        waitFor("同意并继续")
        rule.onNode(isToggleable()).performClick()
        click("同意并继续")
        waitFor("广场")
    }

    /** WeChat one-tap login from the 我的 tab's guest card. */
    fun wechatLogin() {
        click("我的")
        click("点击登录")
        click("微信一键登录")
        click("授权登录")
    }

    /** Answers the questionnaire with option [option] on every dimension and submits. */
    fun answerQuestionnaire(option: Int = 0) {
        waitFor("三观问卷")
        Dimension.entries.forEach { scrollClick(WorldviewQuestions.options.getValue(it)[option].text) }
        scrollClick("提交")
        waitGone("三观问卷")
    }

    /** Agreement gate, WeChat login and the questionnaire: a signed-in user with a worldview. */
    fun signIn() {
        agree()
        wechatLogin()
        answerQuestionnaire()
    }

    /** The app's own API as another user (a seed user of the stand-in), for what a peer does. */
    fun peer(phone: String, password: String = "123456"): YunQianApi {
        val auth = AuthInterceptor()
        val api = Retrofit.Builder().baseUrl(EnvConfig.baseUrl)
            .client(OkHttpClient.Builder().addInterceptor(auth).build())
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build().create(YunQianApi::class.java)
        auth.accessToken = runBlocking { api.login(LoginRequest(phone, password)) }.data!!.accessToken
        return api
    }
}
