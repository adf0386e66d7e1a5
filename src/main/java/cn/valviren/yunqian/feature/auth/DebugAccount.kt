package cn.valviren.yunqian.feature.auth

/** Preset test account. */
private data class DebugAccount(val label: String, val phone: String)
