/*
 * Holds the blacklist in a single Compose state value and syncs it with the server through
 * NetworkManager.api. load replaces the whole list, remove filters out one user only after a
 * successful response, and add leaves the list unchanged. add and remove return null on success,
 * otherwise an error message.
 */
package cn.valviren.yunqian.data

import androidx.compose.runtime.mutableStateOf
import cn.valviren.yunqian.core.network.BlacklistRequest
import cn.valviren.yunqian.core.network.BlacklistVO
import cn.valviren.yunqian.core.network.NetworkManager

object BlacklistRepository {

    /**
     * Compose state, so readers of blacklist recompose whenever load or remove replaces the list.
     */
    private val blacklistState = mutableStateOf<List<BlacklistVO>>(emptyList())

    private fun setBlacklist(list: List<BlacklistVO>) {
        blacklistState.value = list
    }

    val blacklist: List<BlacklistVO>
        get() = blacklistState.value

    suspend fun load() {
        try {
            val response = NetworkManager.api.blacklistList()
            setBlacklist(if (response.isSuccess) response.data ?: emptyList() else emptyList())
        } catch (_: Exception) {
            setBlacklist(emptyList())
        }
    }

    suspend fun add(targetUserId: Long): String? {
        return try {
            val response = NetworkManager.api.addBlacklist(BlacklistRequest(targetUserId))
            // The list is not updated here; a new entry appears only after the next load.
            if (response.isSuccess) null else response.message
        } catch (_: Exception) {
            "网络异常，请确认服务端已启动"
        }
    }

    suspend fun remove(targetUserId: Long): String? {
        return try {
            val response = NetworkManager.api.removeBlacklist(BlacklistRequest(targetUserId))
            if (response.isSuccess) {
                setBlacklist(blacklist.filter { it.userId != targetUserId })
                null
            } else {
                response.message
            }
        } catch (_: Exception) {
            "网络异常，请确认服务端已启动"
        }
    }
}
