package cn.valviren.yunqian

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

/** 底部导航标签 */
enum class MainTab(val route: String, val label: String, val icon: ImageVector) {
    /** 第一格：广场 */
    SQUARE("square", "广场", Icons.Default.Star),
    /** 第二格：同频 */
    FREQUENCY("frequency", "同频", Icons.Default.Favorite),
    /** 第三格：主页 */
    PROFILE("profile", "主页", Icons.Default.Home),
    /** 第四格：我的 */
    MINE("mine", "我的", Icons.Default.Person)
}
