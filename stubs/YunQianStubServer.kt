// 云牵后端的替身服务：供本地运行与测试使用，数据全部保存在内存里，每个实例都从 stubs/seed.json 重新开始。
// Stand-in for the app's backend server, for local runs and tests; all state is in memory.
package cn.valviren.yunqian.stubs

import cn.valviren.yunqian.core.network.ApiResponse
import cn.valviren.yunqian.core.network.AppVersionVO
import cn.valviren.yunqian.core.network.BlacklistRequest
import cn.valviren.yunqian.core.network.BlacklistVO
import cn.valviren.yunqian.core.network.ConversationVO
import cn.valviren.yunqian.core.network.CreateConversationRequest
import cn.valviren.yunqian.core.network.FrequencyListVO
import cn.valviren.yunqian.core.network.FrequencyQuotaVO
import cn.valviren.yunqian.core.network.FrequencyUserVO
import cn.valviren.yunqian.core.network.LoginRequest
import cn.valviren.yunqian.core.network.MessageVO
import cn.valviren.yunqian.core.network.MsgType
import cn.valviren.yunqian.core.network.OauthLoginRequest
import cn.valviren.yunqian.core.network.ProfileUpdateRequest
import cn.valviren.yunqian.core.network.ProfileVO
import cn.valviren.yunqian.core.network.RegisterRequest
import cn.valviren.yunqian.core.network.ReportRequest
import cn.valviren.yunqian.core.network.SendMessageRequest
import cn.valviren.yunqian.core.network.SmsLoginRequest
import cn.valviren.yunqian.core.network.SmsRequest
import cn.valviren.yunqian.core.network.SquareListVO
import cn.valviren.yunqian.core.network.SquareUserVO
import cn.valviren.yunqian.core.network.SubmitWorldviewRequest
import cn.valviren.yunqian.core.network.TokenVO
import cn.valviren.yunqian.core.network.UploadVO
import cn.valviren.yunqian.core.network.WorldviewVO
import cn.valviren.yunqian.domain.worldview.Dimension
import cn.valviren.yunqian.domain.worldview.WorldviewMatcher

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

/** 替身服务的最新版本设置：app/version 据此回答，/files/app.apk 提供 [apk] 的内容。 */
data class Release(
    val versionCode: Int,
    val versionName: String,
    val updateDesc: String,
    val force: Boolean,
    val apk: ByteArray
)

/**
 * 云牵后端替身：JDK 自带的 HttpServer，只绑定 127.0.0.1。
 *
 * 每个回复都是 HTTP 200 + `{"code":0,"message":"ok","data":...}`；出错时 code 非 0，message 为中文说明。
 * 所有状态都在这个实例里，请求在同一把锁下处理。
 */
class YunQianStubServer(val port: Int = 8081) {

    /** 最新版本；为 null 时 app/version 回答无更新（本机版本 10002 / 1.0.2）。 */
    @Volatile
    var release: Release? = null
        set(value) {
            field = value
            releaseTime = System.currentTimeMillis()
        }

    @Volatile
    private var releaseTime: Long = System.currentTimeMillis()

    private var server: HttpServer? = null
    private val lock = Any()

    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val envelope: JsonAdapter<ApiResponse<Any?>> = moshi.adapter<ApiResponse<Any?>>(
        Types.newParameterizedType(ApiResponse::class.java, Any::class.java)
    ).serializeNulls()

    // ── 内存数据 ──

    private class StubUser(
        val id: Long,
        val phone: String?,
        val password: String?,
        var nickname: String,
    ) {
        var gender: Int? = null
        var age: Int? = null
        var city: String? = null
        var bio: String? = null
        var worldview: Map<String, Int>? = null
        var lastChangeTime: Long? = null
        var oauthKey: String? = null
        var lifeDesc: String? = null
        var interestTags: String? = null
        var loveDesc: String? = null
        var selfIntro: String? = null
    }

    private class Conversation(val id: Long, val creatorId: Long, val otherId: Long, val createdAt: Long) {
        fun has(userId: Long) = creatorId == userId || otherId == userId
        fun otherOf(userId: Long) = if (creatorId == userId) otherId else creatorId
    }

    private class Message(
        val id: Long,
        val conversationId: Long,
        val fromUserId: Long,
        val toUserId: Long,
        val content: String,
        val msgType: Int,
        val createdAt: Long,
        var read: Boolean = false,
    )

    private class StoredFile(val bytes: ByteArray, val contentType: String)

    private class Report(val reporterId: Long, val targetUserId: Long, val reportType: Int, val reason: String?, val time: Long)

    /** seed.json 的一条；调试账号只有昵称、手机号和密码，像刚注册的新用户一样没有资料和三观。 */
    private data class SeedUser(
        val nickname: String,
        val age: Int?,
        val city: String?,
        val bio: String?,
        val gender: Int?,
        val phone: String,
        val password: String,
        val worldview: Map<String, Int>?,
    )

    /** 接口拒绝：code 非 0，message 为给用户看的中文说明。 */
    private class ApiError(val code: Int, message: String) : Exception(message)

    private val users = LinkedHashMap<Long, StubUser>()
    private val tokens = HashMap<String, Long>()
    private val smsCodes = HashMap<String, String>()
    private val conversations = ArrayList<Conversation>()
    private val messages = ArrayList<Message>()
    private val files = HashMap<String, StoredFile>()
    private val reports = ArrayList<Report>()
    /** (拉黑者, 被拉黑者)，按加入顺序 */
    private val blocks = LinkedHashSet<Pair<Long, Long>>()

    private var nextUserId = 1L
    private var nextConversationId = 1L
    private var nextMessageId = 1L
    private var nextFileId = 1L

    init {
        val type = Types.newParameterizedType(List::class.java, SeedUser::class.java)
        val seeds = moshi.adapter<List<SeedUser>>(type).fromJson(File("stubs/seed.json").readText()).orEmpty()
        for (s in seeds) {
            newUser(s.phone, s.password, s.nickname).apply {
                gender = s.gender
                age = s.age
                city = s.city
                bio = s.bio
                worldview = s.worldview?.toMap()
            }
        }
    }

    fun start() {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange -> handle(exchange) }
        s.start()
        server = s
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ── HTTP ──

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val method = ex.requestMethod.uppercase(Locale.ROOT)
            when {
                method == "GET" && path.startsWith("/files/") -> serveFile(ex, path.removePrefix("/files/"))
                path.startsWith(API) -> {
                    val body = ex.requestBody.readBytes()
                    val reply: ApiResponse<Any?> = try {
                        val data = synchronized(lock) { route(ex, method, path.removePrefix(API), body) }
                        ApiResponse(0, "ok", data)
                    } catch (e: ApiError) {
                        ApiResponse(e.code, e.message ?: "请求失败", null)
                    } catch (e: Exception) {
                        ApiResponse(500, "服务器内部错误", null)
                    }
                    send(ex, 200, "application/json; charset=utf-8", envelope.toJson(reply).toByteArray(Charsets.UTF_8))
                }
                else -> send(ex, 404, "text/plain; charset=utf-8", "Not Found".toByteArray())
            }
        } catch (e: Exception) {
            // 连接已断开等，无需处理
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", contentType)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1L else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun serveFile(ex: HttpExchange, id: String) {
        val file = synchronized(lock) {
            if (id == "app.apk") release?.let { StoredFile(it.apk, "application/vnd.android.package-archive") }
            else files[id]
        }
        if (file == null) send(ex, 404, "text/plain; charset=utf-8", "Not Found".toByteArray())
        else send(ex, 200, file.contentType, file.bytes)
    }

    /** 按「方法 路径」分发；返回值作为 data（无数据的接口返回 null）。 */
    private fun route(ex: HttpExchange, method: String, route: String, body: ByteArray): Any? {
        // 无需登录的接口
        when ("$method $route") {
            "POST user/register" -> return register(parse(body))
            "POST user/login" -> return login(parse(body))
            "POST user/sms/send" -> return sendSms(parse(body))
            "POST user/login/sms" -> return smsLogin(parse(body))
            "POST user/oauth/login" -> return oauthLogin(parse(body))
            "GET app/version" -> return appVersion()
        }
        val me = currentUser(ex)
        return when ("$method $route") {
            "POST user/logout" -> {
                tokens.remove(bearer(ex))
                null
            }
            "GET worldview/mine" -> worldviewOf(me)
            "POST worldview/submit" -> submitWorldview(me, parse(body))
            "GET square/list" -> SquareListVO(
                users = matches(me).map { (u, score) ->
                    SquareUserVO(u.id, u.nickname, u.age, u.city, u.bio, u.gender, u.worldview, score)
                },
                dailyLimit = DAILY_LIMIT,
            )
            "GET frequency/list" -> frequencyList(me)
            "GET frequency/quota" -> quota(me)
            "POST im/conversation/create" -> createConversation(me, parse(body))
            "GET im/conversation/list" -> conversations
                .filter { it.has(me.id) }
                .sortedByDescending { c -> messages.lastOrNull { it.conversationId == c.id }?.createdAt ?: c.createdAt }
                .map { conversationVO(it, me) }
            "GET im/message/list" -> messageList(
                me,
                query(ex)["conversationId"]?.toLongOrNull() ?: throw ApiError(400, "参数错误")
            )
            "POST im/message/send" -> sendMessage(me, parse(body))
            "POST file/upload/im", "POST file/upload/voice" -> upload(ex, body)
            "GET user/profile/detail" -> profileOf(me)
            "PUT user/profile/detail" -> updateProfile(me, parse(body))
            "POST report/submit" -> {
                val r: ReportRequest = parse(body)
                reports += Report(me.id, r.targetUserId, r.reportType, r.reason, System.currentTimeMillis())
                null
            }
            "POST blacklist/add" -> addBlacklist(me, parse(body))
            "DELETE blacklist/remove" -> {
                val r: BlacklistRequest = parse(body)
                blocks.remove(me.id to r.targetUserId)
                null
            }
            "GET blacklist/list" -> blocks
                .filter { it.first == me.id }
                .mapNotNull { users[it.second] }
                .map { BlacklistVO(it.id, it.nickname, null, it.age, it.city) }
            else -> throw ApiError(404, "接口不存在")
        }
    }

    private inline fun <reified T : Any> parse(body: ByteArray): T {
        val value = try {
            moshi.adapter(T::class.java).fromJson(String(body, Charsets.UTF_8))
        } catch (e: Exception) {
            null
        }
        return value ?: throw ApiError(400, "参数错误")
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), Charsets.UTF_8) to
                URLDecoder.decode(it.substringAfter("="), Charsets.UTF_8)
        }

    // ── 账号 ──

    private fun bearer(ex: HttpExchange): String? =
        ex.requestHeaders.getFirst("Authorization")
            ?.takeIf { it.startsWith("Bearer ") }
            ?.removePrefix("Bearer ")
            ?.trim()

    private fun currentUser(ex: HttpExchange): StubUser =
        bearer(ex)?.let { tokens[it] }?.let { users[it] } ?: throw ApiError(401, "未登录或登录已过期")

    private fun newUser(phone: String?, password: String?, nickname: String): StubUser {
        val u = StubUser(nextUserId++, phone, password, nickname)
        users[u.id] = u
        return u
    }

    private fun newToken(): String = UUID.randomUUID().toString().replace("-", "")

    private fun issueToken(u: StubUser): TokenVO {
        val access = newToken()
        tokens[access] = u.id
        return TokenVO(u.id, access, newToken())
    }

    private fun register(r: RegisterRequest): TokenVO {
        if (r.phone.isBlank() || r.password.isBlank() || r.nickname.isBlank()) {
            throw ApiError(400, "请填写手机号、密码和昵称")
        }
        if (users.values.any { it.phone == r.phone }) throw ApiError(400, "该手机号已注册")
        return issueToken(newUser(r.phone, r.password, r.nickname.trim()))
    }

    private fun login(r: LoginRequest): TokenVO {
        val u = users.values.firstOrNull { it.phone == r.phone && it.password != null && it.password == r.password }
            ?: throw ApiError(400, "手机号或密码错误")
        return issueToken(u)
    }

    private fun sendSms(r: SmsRequest): String {
        if (!PHONE.matches(r.phone)) throw ApiError(400, "请输入 11 位手机号")
        val code = "%06d".format(Locale.ROOT, Random.nextInt(1_000_000))
        smsCodes[r.phone] = code
        return code
    }

    private fun smsLogin(r: SmsLoginRequest): TokenVO {
        val stored = smsCodes[r.phone]
        if (stored == null || stored != r.code.trim()) throw ApiError(400, "验证码错误或已失效")
        smsCodes.remove(r.phone)
        val u = users.values.firstOrNull { it.phone == r.phone }
            ?: newUser(r.phone, null, "云牵用户" + r.phone.takeLast(4))
        return issueToken(u)
    }

    private fun oauthLogin(r: OauthLoginRequest): TokenVO {
        if (r.provider.isBlank() || r.openid.isBlank()) throw ApiError(400, "参数错误")
        val key = "${r.provider}:${r.openid}"
        val u = users.values.firstOrNull { it.oauthKey == key }
            ?: newUser(null, null, r.nickname?.takeIf { it.isNotBlank() } ?: ("云牵用户" + r.openid.takeLast(4)))
                .also { it.oauthKey = key }
        return issueToken(u)
    }

    // ── 世界观与匹配 ──

    private fun worldviewOf(u: StubUser): WorldviewVO {
        val remainMs = WorldviewMatcher.cooldownRemainMs(u.lastChangeTime)
        return WorldviewVO(
            worldview = u.worldview,
            lastChangeTime = u.lastChangeTime,
            inCooldown = remainMs > 0,
            cooldownRemainSeconds = (remainMs + 999) / 1000,
        )
    }

    private fun submitWorldview(u: StubUser, r: SubmitWorldviewRequest): Any? {
        val keys = Dimension.entries.map { it.key }.toSet()
        if (r.worldview.isEmpty() || r.worldview.any { (k, v) -> k !in keys || v !in 0..3 }) {
            throw ApiError(400, "问卷答案无效")
        }
        val remainMs = WorldviewMatcher.cooldownRemainMs(u.lastChangeTime)
        if (remainMs > 0) {
            throw ApiError(
                403,
                "世界观 ${WorldviewMatcher.COOLDOWN_HOURS} 小时内只能修改一次，还需等待 ${WorldviewMatcher.formatCooldown(remainMs)}"
            )
        }
        u.worldview = r.worldview.toMap()
        u.lastChangeTime = System.currentTimeMillis()
        return null
    }

    /** key 为 Dimension.key 的答案 → Map<Dimension, Int>（未知键忽略）。 */
    private fun dims(answers: Map<String, Int>?): Map<Dimension, Int> =
        Dimension.entries.mapNotNull { d -> answers?.get(d.key)?.let { d to it } }.toMap()

    private fun blocked(a: Long, b: Long): Boolean = (a to b) in blocks || (b to a) in blocks

    private fun score(a: StubUser, b: StubUser): Int = WorldviewMatcher.matchScore(dims(a.worldview), dims(b.worldview))

    /** 其他填过世界观、且双方都没拉黑对方的用户，按缘分值从高到低。 */
    private fun matches(me: StubUser): List<Pair<StubUser, Int>> =
        users.values
            .filter { it.id != me.id && !it.worldview.isNullOrEmpty() && !blocked(me.id, it.id) }
            .map { it to score(me, it) }
            .sortedByDescending { it.second }

    private fun frequencyList(me: StubUser): FrequencyListVO {
        val q = quota(me)
        val list = matches(me).filter { it.second >= WorldviewMatcher.THRESHOLD }.map { (u, score) ->
            FrequencyUserVO(
                userId = u.id,
                nickname = u.nickname,
                age = u.age,
                city = u.city,
                bio = u.bio,
                gender = u.gender,
                worldview = u.worldview,
                matchScore = score,
                matchTags = WorldviewMatcher.matchTags(dims(me.worldview), dims(u.worldview)),
            )
        }
        return FrequencyListVO(list, q.todayCount, q.dailyLimit, q.remaining, q.limitHit)
    }

    private fun day(ms: Long): LocalDate = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate()

    private fun todayCount(me: StubUser): Int {
        val today = LocalDate.now()
        return conversations.count { it.creatorId == me.id && day(it.createdAt) == today }
    }

    private fun quota(me: StubUser): FrequencyQuotaVO {
        val n = todayCount(me)
        return FrequencyQuotaVO(n, DAILY_LIMIT, maxOf(DAILY_LIMIT - n, 0), n >= DAILY_LIMIT)
    }

    // ── 会话与消息 ──

    private fun createConversation(me: StubUser, r: CreateConversationRequest): ConversationVO {
        val other = users[r.toUserId] ?: throw ApiError(404, "用户不存在")
        if (other.id == me.id) throw ApiError(400, "不能和自己发起会话")
        conversations.firstOrNull { it.has(me.id) && it.has(other.id) }?.let { return conversationVO(it, me) }
        if (score(me, other) < WorldviewMatcher.THRESHOLD) {
            throw ApiError(403, "缘分值未达到 ${WorldviewMatcher.THRESHOLD}，暂时无法发起会话")
        }
        if (todayCount(me) >= DAILY_LIMIT) throw ApiError(403, "今日发起会话次数已达上限")
        val c = Conversation(nextConversationId++, me.id, other.id, System.currentTimeMillis())
        conversations += c
        return conversationVO(c, me)
    }

    private fun conversationVO(c: Conversation, me: StubUser): ConversationVO {
        val other = users.getValue(c.otherOf(me.id))
        val list = messages.filter { it.conversationId == c.id }
        val last = list.lastOrNull()
        return ConversationVO(
            conversationId = c.id,
            userId = other.id,
            nickname = other.nickname,
            avatarUrl = null,
            lastMessage = last?.let { preview(it) },
            unreadCount = list.count { it.toUserId == me.id && !it.read },
            lastTime = listTime(last?.createdAt ?: c.createdAt),
        )
    }

    private fun preview(m: Message): String = when (m.msgType) {
        MsgType.IMAGE -> "[图片]"
        MsgType.VOICE -> "[语音]"
        MsgType.VOICE_CALL -> "[语音通话]"
        MsgType.VIDEO_CALL -> "[视频通话]"
        else -> m.content
    }

    /** 会话列表时间：当天显示「HH:mm」，更早显示「MM-dd」。 */
    private fun listTime(ms: Long): String {
        val t = LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault())
        val pattern = if (t.toLocalDate() == LocalDate.now()) "HH:mm" else "MM-dd"
        return t.format(DateTimeFormatter.ofPattern(pattern))
    }

    private fun conversationFor(me: StubUser, conversationId: Long): Conversation {
        val c = conversations.firstOrNull { it.id == conversationId } ?: throw ApiError(404, "会话不存在")
        if (!c.has(me.id)) throw ApiError(403, "无权访问该会话")
        return c
    }

    private fun messageVO(m: Message) = MessageVO(
        id = m.id,
        conversationId = m.conversationId,
        fromUserId = m.fromUserId,
        toUserId = m.toUserId,
        content = m.content,
        msgType = m.msgType,
        createdAt = LocalDateTime.ofInstant(Instant.ofEpochMilli(m.createdAt), ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
    )

    private fun messageList(me: StubUser, conversationId: Long): List<MessageVO> {
        val c = conversationFor(me, conversationId)
        val list = messages.filter { it.conversationId == c.id }
        list.filter { it.toUserId == me.id }.forEach { it.read = true }
        return list.map { messageVO(it) }
    }

    private fun sendMessage(me: StubUser, r: SendMessageRequest): MessageVO {
        val c = conversationFor(me, r.conversationId)
        val toId = c.otherOf(me.id)
        if (blocked(me.id, toId)) throw ApiError(403, "你们之间存在拉黑关系，无法发送消息")
        if (r.content.isBlank()) throw ApiError(400, "消息内容不能为空")
        if (r.msgType !in MSG_TYPES) throw ApiError(400, "消息类型无效")
        val m = Message(nextMessageId++, c.id, me.id, toId, r.content, r.msgType, System.currentTimeMillis())
        messages += m
        return messageVO(m)
    }

    // ── 文件 ──

    private fun upload(ex: HttpExchange, body: ByteArray): UploadVO {
        val (bytes, type) = multipartFile(body, ex.requestHeaders.getFirst("Content-Type"))
            ?: throw ApiError(400, "未收到上传文件")
        val id = (nextFileId++).toString()
        files[id] = StoredFile(bytes, type ?: "application/octet-stream")
        return UploadVO("http://127.0.0.1:$port/files/$id")
    }

    /** 从 multipart/form-data 请求体里取出名为 file 的部分：内容与它的 Content-Type。 */
    private fun multipartFile(body: ByteArray, contentType: String?): Pair<ByteArray, String?>? {
        val boundary = contentType?.split(";")?.map { it.trim() }
            ?.firstOrNull { it.startsWith("boundary=", ignoreCase = true) }
            ?.substringAfter("=")?.trim('"')
            ?: return null
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val nextDelimiter = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
        val blankLine = "\r\n\r\n".toByteArray(Charsets.ISO_8859_1)
        var pos = indexOf(body, delimiter, 0)
        while (pos >= 0) {
            val start = pos + delimiter.size
            // 「--boundary--」是结束标记
            if (start + 2 > body.size || (body[start] == DASH && body[start + 1] == DASH)) return null
            val headersEnd = indexOf(body, blankLine, start)
            if (headersEnd < 0) return null
            val end = indexOf(body, nextDelimiter, headersEnd + blankLine.size)
            if (end < 0) return null
            val headers = String(body, start, headersEnd - start, Charsets.UTF_8)
            if (FILE_PART.containsMatchIn(headers)) {
                val type = headers.lines()
                    .firstOrNull { it.startsWith("Content-Type:", ignoreCase = true) }
                    ?.substringAfter(":")?.trim()
                return body.copyOfRange(headersEnd + blankLine.size, end) to type
            }
            pos = end + 2
        }
        return null
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) {
                if (data[i + j] != pattern[j]) continue@outer
            }
            return i
        }
        return -1
    }

    // ── 资料、举报与拉黑 ──

    private fun profileOf(u: StubUser): ProfileVO {
        val fields = listOf(u.nickname, u.age?.toString(), u.city, u.bio, u.lifeDesc, u.interestTags, u.loveDesc, u.selfIntro)
        val completeness = fields.count { !it.isNullOrBlank() } * 100 / fields.size
        return ProfileVO(
            userId = u.id,
            nickname = u.nickname,
            avatarUrl = null,
            gender = u.gender,
            age = u.age,
            city = u.city,
            bio = u.bio,
            lifeDesc = u.lifeDesc,
            interestTags = u.interestTags,
            loveDesc = u.loveDesc,
            selfIntro = u.selfIntro,
            completeness = completeness,
            isComplete = completeness == 100,
        )
    }

    private fun updateProfile(u: StubUser, r: ProfileUpdateRequest): ProfileVO {
        u.lifeDesc = r.lifeDesc
        u.interestTags = r.interestTags
        u.loveDesc = r.loveDesc
        u.selfIntro = r.selfIntro
        return profileOf(u)
    }

    private fun addBlacklist(me: StubUser, r: BlacklistRequest): Any? {
        if (r.targetUserId == me.id) throw ApiError(400, "不能拉黑自己")
        if (users[r.targetUserId] == null) throw ApiError(404, "用户不存在")
        blocks += me.id to r.targetUserId
        return null
    }

    // ── 应用版本 ──

    private fun appVersion(): AppVersionVO {
        val r = release
            ?: return AppVersionVO(false, false, 10002, "1.0.2", "", "", "", 0L)
        return AppVersionVO(
            update = true,
            force = r.force,
            versionCode = r.versionCode,
            versionName = r.versionName,
            updateDesc = r.updateDesc,
            downloadUrl = "/files/app.apk",
            md5 = MessageDigest.getInstance("MD5").digest(r.apk)
                .joinToString("") { "%02x".format(Locale.ROOT, it.toInt() and 0xff) },
            publishTime = releaseTime,
        )
    }

    private companion object {
        const val API = "/api/v1/"
        const val DAILY_LIMIT = 20
        val DASH: Byte = '-'.code.toByte()
        val PHONE = Regex("\\d{11}")
        /** name="file"，但不把 filename="file" 算进去 */
        val FILE_PART = Regex("(?<![A-Za-z])name=\"file\"", RegexOption.IGNORE_CASE)
        val MSG_TYPES = setOf(MsgType.TEXT, MsgType.IMAGE, MsgType.VOICE, MsgType.VOICE_CALL, MsgType.VIDEO_CALL)
    }
}

/** 在 8081 端口启动替身服务；给出 -Dstub.versionCode=... 时同时设置最新版本，然后一直运行。 */
fun main() {
    val server = YunQianStubServer(8081)
    System.getProperty("stub.versionCode")?.let { code ->
        val apkPath = System.getProperty("stub.apk") ?: error("缺少 -Dstub.apk=<APK 文件路径>")
        server.release = Release(
            versionCode = code.toInt(),
            versionName = System.getProperty("stub.versionName") ?: code,
            updateDesc = System.getProperty("stub.updateDesc") ?: "",
            force = System.getProperty("stub.force")?.toBoolean() ?: false,
            apk = File(apkPath).readBytes(),
        )
    }
    server.start()
    println("云牵替身服务已启动：http://127.0.0.1:${server.port}/api/v1/")
    Thread.currentThread().join()
}
