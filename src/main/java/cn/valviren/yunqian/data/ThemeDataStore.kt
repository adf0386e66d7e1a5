package cn.valviren.yunqian.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.themePreferences: DataStore<Preferences> by preferencesDataStore(name = "theme")

/** 主题配色的 DataStore（与登录信息分开存放）。 */
fun Context.getThemeDataStore(): DataStore<Preferences> = themePreferences
