/*
 * Enumerates login options, each pairing a key string, a display label and a brand color.
 */
package cn.valviren.yunqian.feature.auth

import androidx.compose.ui.graphics.Color

enum class LoginMode(
    val key: String,
    val label: String,
    val brandColor: Color,
) {
    /**
     * Colors are ARGB values; the leading FF makes each fully opaque.
     */
    WECHAT("wechat", "微信", Color(0xFF07C160)),
    ALIPAY("alipay", "支付宝", Color(0xFF1677FF)),
    QQ("qq", "QQ", Color(0xFF12B7F5)),
    SMS("sms", "手机", Color(0xFF00A862)),
}
