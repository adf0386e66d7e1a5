package cn.valviren.yunqian.feature.mine

import androidx.compose.ui.graphics.vector.ImageVector

/** 「我的」功能列表的一行：标题、图标与副标题（也是无子页面时的提示）。 */
data class MineItem(val title: String, val icon: ImageVector, val placeholderTip: String)
