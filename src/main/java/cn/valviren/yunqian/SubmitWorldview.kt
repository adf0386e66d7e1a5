/*
 * Submits the per-Dimension worldview map, then clears the editing flag that keeps the panel open.
 */
package cn.valviren.yunqian

import androidx.compose.runtime.MutableState
import cn.valviren.yunqian.data.WorldviewRepository
import cn.valviren.yunqian.domain.worldview.Dimension

/** 提交世界观并关闭编辑面板 */
internal suspend fun submitWorldview(
    worldview: Map<Dimension, Int>,
    editingWorldview: MutableState<Boolean>
) {
    WorldviewRepository.submitWorldview(worldview)
    // Not reached if submission throws, leaving the editing flag unchanged.
    editingWorldview.value = false
}
