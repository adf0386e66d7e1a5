/*
 * Holds the signed-in user, the square list, the frequency recommendations with their tags, and
 * the daily quota as Compose snapshot state, and keeps all of it in step with the server through
 * NetworkManager. Login, register, smsLogin and oauthLogin all pass their token response to
 * handleAuth. handleAuth stores the token, sets it on the auth interceptor, then fetches the
 * worldview and builds me. initSession rebuilds that state from a stored token, and logout tears
 * it down. The auth and submit methods return null on success and an error text otherwise, while
 * the load methods fall back to empty lists.
 */
package cn.valviren.yunqian.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import cn.valviren.yunqian.core.network.ApiResponse
import cn.valviren.yunqian.core.network.FrequencyUserVO
import cn.valviren.yunqian.core.network.LoginRequest
import cn.valviren.yunqian.core.network.NetworkManager
import cn.valviren.yunqian.core.network.OauthLoginRequest
import cn.valviren.yunqian.core.network.RegisterRequest
import cn.valviren.yunqian.core.network.SmsLoginRequest
import cn.valviren.yunqian.core.network.SmsRequest
import cn.valviren.yunqian.core.network.SquareUserVO
import cn.valviren.yunqian.core.network.SubmitWorldviewRequest
import cn.valviren.yunqian.core.network.TokenVO
import cn.valviren.yunqian.core.network.WorldviewVO
import cn.valviren.yunqian.domain.model.User
import cn.valviren.yunqian.domain.worldview.Dimension

object WorldviewRepository {

    /**
     * Only this object writes it, and Compose readers recompose when it changes. null means nobody
     * is logged in, which is what isLoggedIn checks.
     */
    var me by mutableStateOf<User?>(null)
        private set

    /**
     * Replaced as a whole by loadSquare, and emptied on any failure.
     */
    var squareUsers by mutableStateOf<List<User>>(emptyList())
        private set

    /**
     * loadFrequency writes it together with frequencyTags, so both always come from the same
     * response.
     */
    var frequencyUsers by mutableStateOf<List<User>>(emptyList())
        private set

    /** 云频用户 id -> 匹配标签 */
    var frequencyTags by mutableStateOf<Map<Long, List<String>>>(emptyMap())
        private set

    /** 云频今日配额信息 */
    var frequencyQuotaInfo by mutableStateOf(QuotaInfo(todayCount = 0, dailyLimit = 20, remaining = 20, limitHit = false))
        private set

    /**
     * Same list as squareUsers under another name.
     */
    val users: List<User> get() = squareUsers

    /**
     * Empty both when logged out and when the server sent no worldview.
     */
    val myWorldview: Map<Dimension, Int>
        get() = me?.worldview ?: emptyMap()

    val isLoggedIn: Boolean get() = me != null

    /** 若本地存了 accessToken，校验它并拉取 me */
    suspend fun initSession() {
        // Without a stored token, me is cleared and no request is made.
        val token = NetworkManager.tokenStore.getAccessToken()
        if (token == null) {
            me = null
            return
        }
        // The token goes on the interceptor before mine() is called.
        NetworkManager.authInterceptor.accessToken = token
        try {
            val resp = NetworkManager.api.mine()
            // An unsuccessful response or any exception leaves me null, but the stored token and
            // the interceptor token stay as set above.
            me = if (resp.isSuccess) buildMe(resp.data) else null
        } catch (e: Exception) {
            me = null
        }
    }

    suspend fun login(phone: String, password: String): String? {
        return try {
            val resp = NetworkManager.api.login(LoginRequest(phone, password))
            // Returns null on success, or the server message when handleAuth rejects the response.
            handleAuth(resp)
        } catch (e: Exception) {
            "网络异常，请确认服务端已启动"
        }
    }

    suspend fun register(phone: String, password: String, nickname: String): String? {
        return try {
            val resp = NetworkManager.api.register(RegisterRequest(phone, password, nickname))
            handleAuth(resp)
        } catch (e: Exception) {
            "网络异常，请确认服务端已启动"
        }
    }

    /** 请求短信验证码（type = 1）*/
    suspend fun sendSmsCode(phone: String): SmsSendResult {
        return try {
            val resp = NetworkManager.api.sendSms(SmsRequest(phone = phone, type = 1))
            if (resp.isSuccess) {
                // mockCode is whatever code data the server returns with a successful send.
                SmsSendResult(error = null, mockCode = resp.data)
            } else {
                SmsSendResult(error = resp.message, mockCode = null)
            }
        } catch (e: Exception) {
            SmsSendResult(error = "网络异常，请确认服务端已启动", mockCode = null)
        }
    }

    /** 短信验证码登录 */
    suspend fun smsLogin(phone: String, code: String): String? {
        return try {
            val resp = NetworkManager.api.smsLogin(SmsLoginRequest(phone, code))
            handleAuth(resp)
        } catch (e: Exception) {
            "网络异常，请确认服务端已启动"
        }
    }

    /** OAuth 第三方登录 */
    suspend fun oauthLogin(
        provider: String,
        openid: String,
        nickname: String? = null,
        avatarUrl: String? = null,
    ): String? {
        return try {
            val resp = NetworkManager.api.oauthLogin(OauthLoginRequest(provider, openid, nickname, avatarUrl))
            handleAuth(resp)
        } catch (e: Exception) {
            "网络异常，请确认服务端已启动"
        }
    }

    /** 提交世界观。worldview 为 domain Dimension -> 分值 */
    suspend fun submitWorldview(worldview: Map<Dimension, Int>): String? {
        // Dimension keys become their key strings, the same strings apiMapToWorldview reads back.
        val payload = worldview.entries.associate { it.key.key to it.value }
        return try {
            val resp = NetworkManager.api.submitWorldview(SubmitWorldviewRequest(payload))
            if (resp.isSuccess) {
                // Updates the local copy with the submitted map and the current time in
                // milliseconds, without fetching again. If me is null it stays null.
                me = me?.copy(worldview = worldview, lastChangeTime = System.currentTimeMillis())
                null
            } else {
                resp.message
            }
        } catch (e: Exception) {
            "网络异常，请确认服务端已启动"
        }
    }

    /** 拉云浦广场 */
    suspend fun loadSquare() {
        squareUsers = try {
            val resp = NetworkManager.api.squareList()
            val data = resp.data
            if (resp.isSuccess && data != null) {
                // A null users list gives an empty square rather than an error.
                data.users.orEmpty().map { it.toUser() }
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** 拉云频推荐 */
    suspend fun loadFrequency() {
        try {
            val resp = NetworkManager.api.frequencyList()
            val data = resp.data
            if (resp.isSuccess && data != null) {
                frequencyUsers = data.users.orEmpty().map { it.toUser() }
                // If two entries share a userId, associate keeps the tags of the later one. Null
                // tags become an empty list.
                frequencyTags = data.users.orEmpty().associate { it.userId to (it.matchTags ?: emptyList()) }
                // Missing fields fall back to todayCount 0, dailyLimit 20, remaining 0 and
                // limitHit false. The remaining fallback differs from the initial value of 20.
                frequencyQuotaInfo = QuotaInfo(
                    todayCount = data.todayCount ?: 0,
                    dailyLimit = data.dailyLimit ?: 20,
                    remaining = data.remaining ?: 0,
                    limitHit = data.limitHit ?: false,
                )
            } else {
                // On failure the lists are cleared, but frequencyQuotaInfo keeps its previous
                // value.
                frequencyUsers = emptyList()
                frequencyTags = emptyMap()
            }
        } catch (e: Exception) {
            frequencyUsers = emptyList()
            frequencyTags = emptyMap()
        }
    }

    /** 刷新云频配额（不重新获取列表） */
    suspend fun loadFrequencyQuota() {
        try {
            val resp = NetworkManager.api.frequencyQuota()
            val q = resp.data
            // Only a successful response with data replaces the quota. Anything else leaves it as
            // it was.
            if (resp.isSuccess && q != null) {
                frequencyQuotaInfo = QuotaInfo(
                    todayCount = q.todayCount ?: 0,
                    dailyLimit = q.dailyLimit ?: 20,
                    remaining = q.remaining ?: 0,
                    limitHit = q.limitHit ?: false,
                )
            }
        } catch (e: Exception) {
        }
    }

    suspend fun logout() {
        try {
            // A failed server logout is ignored, so the local state below is cleared in every
            // case.
            NetworkManager.api.logout()
        } catch (e: Exception) {
        }
        NetworkManager.tokenStore.clear()
        NetworkManager.authInterceptor.accessToken = null
        me = null
        // frequencyQuotaInfo is not reset here.
        squareUsers = emptyList()
        frequencyUsers = emptyList()
        frequencyTags = emptyMap()
    }

    // ── 内部 ──

    private suspend fun handleAuth(resp: ApiResponse<TokenVO>): String? {
        val token = resp.data
        // Fails with resp.message when the call did not succeed or carried no token, and then
        // nothing is stored.
        if (!resp.isSuccess || token == null) return resp.message
        NetworkManager.tokenStore.saveLogin(token.userId, token.accessToken, token.refreshToken)
        NetworkManager.authInterceptor.accessToken = token.accessToken
        try {
            val mine = NetworkManager.api.mine()
            // Even if fetching mine fails, login still counts as successful, and me gets a profile
            // with an empty worldview.
            me = if (mine.isSuccess) buildMe(mine.data) else buildMe(null)
            return null
        } catch (e: Exception) {
        }
        me = buildMe(null)
        return null
    }

    private suspend fun buildMe(vo: WorldviewVO?): User {
        // Falls back to id 0 when no user id is stored. All profile fields other than worldview
        // and lastChangeTime are fixed values.
        val id = NetworkManager.tokenStore.getUserId() ?: 0L
        return User(
            id = id,
            nickname = "云牵用户",
            avatarColorIndex = 0,
            gender = 1,
            age = 26,
            city = "杭州",
            bio = "期待一段温柔而认真的关系",
            worldview = apiMapToWorldview(vo?.worldview),
            lastChangeTime = vo?.lastChangeTime,
        )
    }

    /** 服务端返回的 worldview 以 Dimension.key 为键 */
    private fun apiMapToWorldview(map: Map<String, Int>?): Map<Dimension, Int> {
        if (map.isNullOrEmpty()) return emptyMap()
        // Every Dimension gets an entry, and keys the server omitted become 0. For example, a map
        // holding only one dimension's key with the value 5 gives that dimension 5 and all others
        // 0. Unknown keys are dropped.
        return Dimension.entries.associateWith { map[it.key] ?: 0 }
    }

    private fun SquareUserVO.toUser(): User = User(
        id = userId,
        nickname = nickname,
        avatarColorIndex = userId.toInt().mod(6),
        gender = gender ?: 0,
        age = age ?: 0,
        city = city.orEmpty(),
        bio = bio.orEmpty(),
        worldview = apiMapToWorldview(worldview),
        lastChangeTime = null,
    )

    /**
     * Same mapping as the SquareUserVO version, so square and frequency users get matching colours
     * and defaults.
     */
    private fun FrequencyUserVO.toUser(): User = User(
        id = userId,
        nickname = nickname,
        avatarColorIndex = userId.toInt().mod(6),
        gender = gender ?: 0,
        age = age ?: 0,
        city = city.orEmpty(),
        bio = bio.orEmpty(),
        worldview = apiMapToWorldview(worldview),
        lastChangeTime = null,
    )
}
