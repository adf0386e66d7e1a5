/*
 * Declares the backend's HTTP endpoints as suspend functions for Retrofit to implement, grouped by
 * feature. Every call wraps its result in ApiResponse, so callers unwrap one envelope shape
 * whatever the payload. Paths have no leading slash, so Retrofit resolves them against the
 * configured base URL's path. Register and the three login calls yield a TokenVO, while the two
 * upload calls take a prepared multipart part and yield an UploadVO.
 */
package cn.valviren.yunqian.core.network

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * 后端 API 接口定义。
 */
interface YunQianApi {

    // ---- 1. 用户模块 ----
    @POST("user/register")      suspend fun register(@Body r: RegisterRequest): ApiResponse<TokenVO>
    /**
     * Password login returns the same TokenVO as the SMS and OAuth variants, so one token-handling
     * path serves all four.
     */
    @POST("user/login")         suspend fun login(@Body r: LoginRequest): ApiResponse<TokenVO>
    @POST("user/login/sms")     suspend fun smsLogin(@Body r: SmsLoginRequest): ApiResponse<TokenVO>
    @POST("user/oauth/login")   suspend fun oauthLogin(@Body r: OauthLoginRequest): ApiResponse<TokenVO>
    @POST("user/logout")        suspend fun logout(): ApiResponse<Unit>
    @POST("user/sms/send")      suspend fun sendSms(@Body r: SmsRequest): ApiResponse<String>
    @POST("user/password/change") suspend fun changePassword(@Body r: ChangePasswordRequest): ApiResponse<Unit>

    // ---- 2. 画像交友模块 ----
    @GET("frequency/quota")     suspend fun frequencyQuota(): ApiResponse<FrequencyQuotaVO>
    @GET("frequency/list")      suspend fun frequencyList(): ApiResponse<FrequencyListVO>

    // ---- 3. 云乾虚拟人格 ----
    @POST("worldview/submit")   suspend fun submitWorldview(@Body r: SubmitWorldviewRequest): ApiResponse<Unit>
    @GET("worldview/mine")      suspend fun mine(): ApiResponse<WorldviewVO>
    @GET("worldview/cooldown")  suspend fun cooldown(): ApiResponse<WorldviewVO>

    // ---- 4. 会话聊天模块 ----
    @POST("im/conversation/create") suspend fun createConversation(@Body r: CreateConversationRequest): ApiResponse<ConversationVO>
    @GET("im/conversation/list") suspend fun conversationList(): ApiResponse<List<ConversationVO>>
    /**
     * The id goes out as a query parameter, e.g. 42 becomes im/message/list?conversationId=42.
     */
    @GET("im/message/list")     suspend fun messageList(@Query("conversationId") cid: Long): ApiResponse<List<MessageVO>>
    @POST("im/message/send")    suspend fun sendMessage(@Body r: SendMessageRequest): ApiResponse<MessageVO>
    @Multipart @POST("file/upload/im") suspend fun uploadImage(@Part file: MultipartBody.Part): ApiResponse<UploadVO>
    /**
     * Same multipart contract as the image upload, and the returned URL arrives in UploadVO's
     * imageUrl field.
     */
    @Multipart @POST("file/upload/voice") suspend fun uploadVoice(@Part file: MultipartBody.Part): ApiResponse<UploadVO>

    // ---- 5. 横幅广场 ----
    @GET("square/list")         suspend fun squareList(): ApiResponse<SquareListVO>

    // ---- 6. 个人中心 ----
    @GET("user/profile/detail") suspend fun profileDetail(): ApiResponse<ProfileVO>
    /**
     * Same path as the GET above; only the method differs, and it also answers with a ProfileVO.
     */
    @PUT("user/profile/detail") suspend fun updateProfileDetail(@Body r: ProfileUpdateRequest): ApiResponse<ProfileVO>

    // ---- 7. 举报与拉黑 ----
    @POST("report/submit")      suspend fun submitReport(@Body r: ReportRequest): ApiResponse<Unit>
    /**
     * Adding and removing take the same BlacklistRequest shape.
     */
    @POST("blacklist/add")      suspend fun addBlacklist(@Body r: BlacklistRequest): ApiResponse<Unit>
    @HTTP(method = "DELETE", path = "blacklist/remove", hasBody = true) suspend fun removeBlacklist(@Body r: BlacklistRequest): ApiResponse<Unit>
    @GET("blacklist/list")      suspend fun blacklistList(): ApiResponse<List<BlacklistVO>>

    // ---- 8. 应用版本 ----
    @GET("app/version")         suspend fun appVersion(): ApiResponse<AppVersionVO>
}
