package cn.valviren.yunqian.core.network

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** 登录信息与协议同意状态的 DataStore。 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "token_store")
