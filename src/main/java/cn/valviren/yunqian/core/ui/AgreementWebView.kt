package cn.valviren.yunqian.core.ui

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/** 云端协议基础地址 */
private const val AGREEMENT_CLOUD_BASE_URL = "https://agreements.example/agreement"

/**
 * 协议加载型 WebView — 从云端加载指定协议文件。
 * 协议地址以外的链接交给系统浏览器打开。
 *
 * @param fileName             协议文件名
 * @param modifier             Modifier
 * @param limitHeight          true=限高400dp，false=全屏模式（fillMaxSize）
 */
@Composable
fun AgreementWebView(
    fileName: String,
    modifier: Modifier = Modifier,
    limitHeight: Boolean = false,
) {
    val context = LocalContext.current

    // remember keeps one WebView across recompositions, so the client, settings and loaded page
    // survive. The AndroidView factory hands back this same instance.
    val webView = remember {
        WebView(context).apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?, request: WebResourceRequest?,
                ): Boolean {
                    val url = request?.url?.toString() ?: ""
                    // Base-address links and blank URLs return super's result, so the WebView
                    // loads them itself. Any other link goes to an external app through
                    // ACTION_VIEW, and returning true stops the WebView from loading it.
                    return if (url.startsWith(AGREEMENT_CLOUD_BASE_URL) || url.isBlank()) {
                        super.shouldOverrideUrlLoading(view, request)
                    } else {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        true
                    }
                }

                override fun onReceivedError(
                    view: WebView?, request: WebResourceRequest?, error: WebResourceError?,
                ) {
                    // Only a failed main document is replaced by the error page. Failed images or
                    // stylesheets leave the loaded agreement on screen.
                    if (request?.isForMainFrame == true) {
                        view?.loadDataWithBaseURL(
                            null,
                            "<h2>协议内容加载失败，请检查网络后重试</h2>",
                            "text/html",
                            "UTF-8",
                            null,
                        )
                    }
                }
            }
            settings.javaScriptEnabled = false
            // Wide viewport with overview mode scales the page down to fit the view width.
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
        }
    }

    // Keyed on fileName, so a reload happens only when the file changes. For example,
    // "privacy.html" loads the base address followed by "/privacy.html".
    LaunchedEffect(fileName) {
        webView.loadUrl("$AGREEMENT_CLOUD_BASE_URL/$fileName")
    }

    // With limitHeight, 400dp is an upper bound and shorter content may take less height.
    val viewModifier = if (limitHeight) {
        modifier.fillMaxWidth().heightIn(max = 400.dp)
    } else {
        modifier.fillMaxSize()
    }

    // The WebView is destroyed when it leaves the composition, e.g. when its dialog closes.
    AndroidView(
        factory = { webView },
        modifier = viewModifier,
        onRelease = { it.destroy() },
    )
}
