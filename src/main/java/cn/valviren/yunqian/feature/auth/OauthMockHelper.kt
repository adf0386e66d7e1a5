package cn.valviren.yunqian.feature.auth

import android.content.Context
import android.provider.Settings

/**
 * 三方 OAuth 登录的**本地演示工具**。
 *
 * 为每个 (provider, 设备) 组合给出**确定性** mock OpenId，让：
 * - 同一台设备反复登录同一个平台 → 拿到同一个 mockOpenId（= 同一个 "虚拟账号"）
 * - 不同设备 / 不同平台 → 各自的 mockOpenId
 */
object OauthMockHelper {

    /** 支持的三方平台 code。 */
    const val PROVIDER_WECHAT = "wechat"
    const val PROVIDER_QQ = "qq"
    const val PROVIDER_ALIPAY = "alipay"

    /**
     * 取一个由 (provider, Android Secure androidId) 决定且稳定的虚拟 OpenId。
     *
     * 形式：`${provider}_mock_<hex>`，例如 `wechat_mock_3a8b1c2d`。
     * 取不到 androidId 时使用固定的默认设备标识。
     */
    fun mockOpenId(context: Context, provider: String): String {
        // Any exception from the resolver, or a null id, falls back to the shared default, so all
        // such devices get one openId per provider.
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull() ?: "yq_default_device"
        val key = "$provider:$androidId"
        // toUInt keeps negative hashCodes free of a minus sign. The hex is not zero-padded, so it
        // has 1 to 8 digits. Different keys can share a 32-bit hash.
        val hash = key.hashCode().toUInt().toString(radix = 16)
        return "${provider}_mock_$hash"
    }
}
