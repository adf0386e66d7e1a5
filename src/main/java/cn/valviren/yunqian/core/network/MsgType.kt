/*
 * Plain Int constants, inlined wherever MessageVO.msgType is compared against them.
 */
package cn.valviren.yunqian.core.network

// 消息类型常量：MessageVO.msgType 的取值
object MsgType {
    const val TEXT = 0
    const val IMAGE = 1
    const val VOICE = 2
    const val VOICE_CALL = 4
    const val VIDEO_CALL = 5
}
