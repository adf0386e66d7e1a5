/*
 * Keeps the current extended profile in Compose state so readers recompose when it changes. load
 * replaces it with the fetched detail, or with null on failure; update sends the request and, on
 * success, stores the returned data.
 */
package cn.valviren.yunqian.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import cn.valviren.yunqian.core.network.NetworkManager
import cn.valviren.yunqian.core.network.ProfileUpdateRequest
import cn.valviren.yunqian.core.network.ProfileVO

/**
 * 扩展资料仓库。
 * 改资料必须调接口：update 成功后 setProfile(data)，状态更新自动生效。
 */
object ProfileRepository {
    var profile by mutableStateOf<ProfileVO?>(null)
        private set

    /**
     * Reads 0 while profile is null, before any load or after a failed one.
     */
    val completeness: Int
        get() = profile?.completeness ?: 0

    suspend fun load() {
        profile = try {
            val res = NetworkManager.api.profileDetail()
            if (res.isSuccess) res.data else null
        } catch (e: Exception) {
            null
        }
    }

    suspend fun update(dto: ProfileUpdateRequest): String? {
        val res = try {
            NetworkManager.api.updateProfileDetail(dto)
        } catch (e: Exception) {
            return "网络异常，请确认服务端已启动"
        }
        return try {
            if (res.isSuccess) {
                // A rejected update returns the server message and leaves profile unchanged.
                profile = res.data
                null
            } else {
                res.message
            }
        } catch (e: Exception) {
            "网络异常，请确认服务端已启动"
        }
    }
}
