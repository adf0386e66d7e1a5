package cn.valviren.yunqian.feature.mine

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cn.valviren.yunqian.core.ui.BackTopBar
import cn.valviren.yunqian.core.ui.AgreementWebView

/**
 * 全屏协议查看页。
 *
 * **入参**：
 * - [title] 顶栏标题
 * - [assetPath] 协议路径，如 "agreement/privacy.html"；只取文件名交给 WebView
 * - [onBack] 导航回上一页
 */
@Composable
fun AgreementViewerScreen(title: String, assetPath: String, onBack: () -> Unit) {
    Scaffold(
        topBar = { BackTopBar(title, onBack) },
    ) { innerPadding ->
        // limitHeight defaults to false, so the WebView fills the area below the top bar.
        AgreementWebView(assetPath.substringAfterLast('/'), Modifier.padding(innerPadding))
    }
}
