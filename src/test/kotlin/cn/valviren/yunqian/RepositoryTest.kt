/*
 * Calls the repositories directly, with no UI, to check the strings they return. The network
 * message is expected when nothing listens. The server's own message passes through on refusal.
 * Local logout cleanup must happen even after the server is gone. JUnit makes a new instance per
 * test, so each test builds a fresh YunQianStubServer from seed.json. Only tests that call start
 * have it listening, and each start is followed by a stop.
 */
package cn.valviren.yunqian

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import cn.valviren.yunqian.core.network.NetworkManager
import cn.valviren.yunqian.core.network.ProfileUpdateRequest
import cn.valviren.yunqian.data.BlacklistRepository
import cn.valviren.yunqian.data.ProfileRepository
import cn.valviren.yunqian.data.SmsSendResult
import cn.valviren.yunqian.data.WorldviewRepository
import cn.valviren.yunqian.feature.auth.OauthMockHelper
import cn.valviren.yunqian.stubs.YunQianStubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repositories' error paths, against the stand-in or without it. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val server = YunQianStubServer()
    /**
     * The text every repository is expected to give when no server answers.
     */
    private val network = "网络异常，请确认服务端已启动"

    @Test
    fun serverDownGivesNetworkMessage() = runBlocking {
        // Login returns null on success and the message on failure, which the logout test also
        // relies on.
        assertEquals(network, WorldviewRepository.login("13900000001", "123456"))
        assertEquals(network, WorldviewRepository.sendSmsCode("13900000001").error)
        assertEquals(network, ProfileRepository.update(ProfileUpdateRequest("a", null, null, null)))
        assertEquals(network, BlacklistRepository.add(1L))
    }

    @Test
    fun refusalGivesServerMessage() = runBlocking {
        server.start()
        try {
            assertEquals("手机号或密码错误", WorldviewRepository.login("13900000001", "wrong"))
            val sms = WorldviewRepository.sendSmsCode("123")
            // A refused send gives the server's message and null as the second field.
            assertEquals(SmsSendResult("请输入 11 位手机号", null), sms)
            assertEquals("未登录或登录已过期", ProfileRepository.update(ProfileUpdateRequest("a", null, null, null)))
        } finally {
            server.stop()
        }
    }

    @Test
    fun logoutClearsTokenEvenWhenServerCallFails() = runBlocking {
        server.start()
        assertNull(WorldviewRepository.login("13900000001", "123456"))
        server.stop()
        WorldviewRepository.logout()
        assertNull(NetworkManager.tokenStore.getAccessToken())
        assertNull(NetworkManager.authInterceptor.accessToken)
        assertNull(WorldviewRepository.me)
    }

    @Test
    fun oauthIdIsStablePerProviderAndDevice() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val wechat = OauthMockHelper.mockOpenId(context, OauthMockHelper.PROVIDER_WECHAT)
        assertEquals(wechat, OauthMockHelper.mockOpenId(context, OauthMockHelper.PROVIDER_WECHAT))
        assertNotEquals(wechat, OauthMockHelper.mockOpenId(context, OauthMockHelper.PROVIDER_QQ))
    }
}
