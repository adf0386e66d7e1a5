/*
 * Two-value session phase flag: LOADING or READY.
 */
package cn.valviren.yunqian

/** 会话状态 */
internal enum class SessionState {
    LOADING,
    READY
}
