/*
 * Application entry that sets up the network, theme and update-badge singletons synchronously in
 * onCreate and clears interrupted downloads. It then schedules a background update check.
 */
package cn.valviren.yunqian

import android.app.Application
import cn.valviren.yunqian.core.data.AppUpdateManager
import cn.valviren.yunqian.core.network.NetworkManager
import cn.valviren.yunqian.data.ThemeRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class YunQianApp : Application() {

    override fun onCreate() {
        super.onCreate()

        // 初始化网络管理器
        NetworkManager.init(this)

        // 初始化主题持久化
        ThemeRepository.init(this)

        // 初始化更新徽标状态
        AppUpdateManager.initBadgeState(this)

        // 清理被中断的下载残留
        AppUpdateManager.cleanupInterruptedDownload(this)

        // 延迟 60 秒后检查更新并静默下载
        CoroutineScope(Dispatchers.IO).launch {
            // Suspends without blocking startup, since onCreate returns before this delay ends.
            delay(60_000)
            // The qualifier passes the Application itself as context, not the coroutine scope.
            AppUpdateManager.checkAndSilentDownload(this@YunQianApp)
        }
    }
}
