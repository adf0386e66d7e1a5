package cn.valviren.yunqian.feature.auth

/** Preset test account. */
data class DebugAccount(val label: String, val phone: String)
