package cn.valviren.yunqian.domain.worldview

/** 单个选项；[tip] 为补充 hint，可为空 */
data class WorldviewOption(
    val label: String,
    val text: String,
    val tip: String? = null
)
