/*
 * Defines the selectable colour palettes and applies the current one to a Material 3 light scheme
 * around the app content. Only primary, primaryContainer and onPrimaryContainer are overridden, so
 * every other colour role keeps the library's light defaults.
 */
package cn.valviren.yunqian.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import cn.valviren.yunqian.data.ThemeRepository

/** 可选配色：key 用于持久化，label 显示在设置页。 */
enum class AppTheme(
    val key: String,
    val label: String,
    val primary: Color,
    val primaryContainer: Color,
    val onPrimaryContainer: Color,
) {
    /**
     * Each entry gives the key, the label, then primary, primaryContainer and onPrimaryContainer
     * in constructor order.
     */
    ROSE("rose", "玫瑰粉", Color(0xFFC2185B), Color(0xFFFFD9E2), Color(0xFF3E001D)),
    OCEAN("ocean", "海湾蓝", Color(0xFF1565C0), Color(0xFFD6E3FF), Color(0xFF001B3E)),
    FOREST("forest", "森林绿", Color(0xFF2E7D32), Color(0xFFC8F0C5), Color(0xFF002204)),
}

/** 按 ThemeRepository.currentTheme 套用 Material 3 配色，切换主题时自动重组。 */
@Composable
fun YunQianTheme(content: @Composable () -> Unit) {
    val theme = ThemeRepository.currentTheme
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = theme.primary,
            primaryContainer = theme.primaryContainer,
            onPrimaryContainer = theme.onPrimaryContainer,
        ),
        content = content,
    )
}
