package cn.valviren.yunqian.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import cn.valviren.yunqian.ui.theme.AppTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * 全局主题数据源——单例 + Compose State，配色切换时读取 currentTheme 的 composable 会重组。
 *
 * 用法：
 *  1. 先调一次 init(context)（避免未初始化的 Context）
 *  2. 调 load() 把持久化的值读到 currentTheme
 *  3. 切换配色时调 set(theme) ——同时落 DataStore + 立即更新 currentTheme
 */
object ThemeRepository {

    private lateinit var appContext: Context
    private val KEY_THEME = stringPreferencesKey("theme_key")

    /** 当前主题（Compose State，变化时读取它的 composable 会重组）。
     *  默认 = AppTheme.ROSE，load() 后替换成持久化值。 */
    var currentTheme by mutableStateOf(AppTheme.ROSE)
        private set

    fun init(context: Context) {
        // Keeps only the application context, so an Activity passed in is not held by this
        // singleton.
        appContext = context.applicationContext
    }

    /**
     * 从 DataStore 加载持久化主题。
     * 读不到（null）、匹配不到或读取出错 → 走默认 ROSE。
     */
    suspend fun load() {
        currentTheme = try {
            // If init() was never called, this lateinit access throws, and the catch below turns
            // that into ROSE.
            val key = appContext.getThemeDataStore().data
                .map { it[KEY_THEME] }
                .first()
            AppTheme.entries.firstOrNull { it.key == key } ?: AppTheme.ROSE
        } catch (e: Exception) {
            AppTheme.ROSE
        }
    }

    /**
     * 切换主题：立即更新 currentTheme + 落 DataStore 持久化。
     * 即使持久化失败，UI 切换仍然生效。
     */
    suspend fun set(theme: AppTheme) {
        // Assigned before the write so the UI switches even when persisting throws. Swapping the
        // order would leave the old theme showing on failure.
        currentTheme = theme
        try {
            appContext.getThemeDataStore().edit { it[KEY_THEME] = theme.key }
        } catch (_: Exception) {
            // 静默——UI 已切换
        }
    }
}
