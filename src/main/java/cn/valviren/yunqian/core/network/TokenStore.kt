/*
 * Persists login credentials and an agreement-consent flag in the app's preferences DataStore, and
 * each getter reads a one-time snapshot through first(). clear removes only the three login keys,
 * so the consent flag survives logout.
 */
package cn.valviren.yunqian.core.network

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** 轻量 Token 存储：在 DataStore 中保存登录返回的 accessToken/refreshToken 与用户 ID。 */
class TokenStore(private val context: Context) {
    /**
     * Taking applicationContext keeps this store from holding on to an Activity or other
     * short-lived context.
     */
    private val dataStore = context.applicationContext.dataStore

    private val KEY_ACCESS = stringPreferencesKey("access_token")
    private val KEY_REFRESH = stringPreferencesKey("refresh_token")
    private val KEY_USER_ID = longPreferencesKey("user_id")
    
    // 【合规】协议同意状态，持久保存在本地
    private val KEY_AGREEMENT_CONSENTED = booleanPreferencesKey("agreement_consented")

    suspend fun saveLogin(userId: Long, accessToken: String, refreshToken: String) {
        // All three keys are written in one edit transaction, so a reader never sees a new access
        // token paired with an old refresh token or user ID.
        dataStore.edit {
            it[KEY_ACCESS] = accessToken
            it[KEY_REFRESH] = refreshToken
            it[KEY_USER_ID] = userId
        }
    }

    /** 【合规】记录"用户已同意协议"。 */
    suspend fun saveAgreementConsented() {
        dataStore.edit {
            it[KEY_AGREEMENT_CONSENTED] = true
        }
    }

    /** 【合规】查询本地是否已保存协议同意，未保存时返回 false。 */
    suspend fun isAgreementConsented(): Boolean {
        return dataStore.data.map { it[KEY_AGREEMENT_CONSENTED] ?: false }.first()
    }

    /**
     * Each getter returns null when its key was never saved or was removed by clear.
     */
    suspend fun getAccessToken(): String? = dataStore.data.map { it[KEY_ACCESS] }.first()
    suspend fun getRefreshToken(): String? = dataStore.data.map { it[KEY_REFRESH] }.first()
    suspend fun getUserId(): Long? = dataStore.data.map { it[KEY_USER_ID] }.first()

    suspend fun clear() {
        dataStore.edit {
            it.remove(KEY_ACCESS)
            it.remove(KEY_REFRESH)
            it.remove(KEY_USER_ID)
        }
    }
}
