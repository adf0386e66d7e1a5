/*
 * Builds the about card shown as one item of a lazy list: app icon, name, tagline, version line, a
 * tappable filing notice and an update button. The class keeps the version data, a coroutine
 * scope, a context and four MutableState holders handed in by its caller, and invoke reads them
 * during composition. Pressing the button sets isChecking to true, which recomposes the button
 * into a disabled spinner state, then launches checkAppUpdate in the given scope with the same
 * four holders, so whatever it writes lands in state the caller owns rather than in this class.
 */
package cn.valviren.yunqian.feature.mine

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.valviren.yunqian.R
import cn.valviren.yunqian.core.data.AppUpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the card's inputs so invoke can be called like a composable; the MutableState parameters
 * are kept by reference, so a write made here or in checkAppUpdate is seen by every other holder
 * of the same state object and triggers recomposition of readers.
 */
internal class AboutScreenCardItem(
    private val versionName: String,
    private val versionCode: Int,
    private val scope: CoroutineScope,
    private val context: Context,
    private val isChecking: MutableState<Boolean>,
    private val updateInfo: MutableState<AppUpdateManager.UpdateInfo?>,
    private val showUpdateDialog: MutableState<Boolean>,
    private val showNoUpdateDialog: MutableState<Boolean>
) {
    /**
     * Declared as operator invoke so an instance can be called directly, as cardItem(this), from
     * inside a lazy list item block.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Card(
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer
            ),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.mipmap.ic_launcher),
                    contentDescription = "云牵",
                    modifier = Modifier.size(64.dp)
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "云牵",
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onPrimaryContainer
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "三观同频 · 认真相遇",
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.7f)
                )
                Spacer(Modifier.height(12.dp))
                // The name and code are joined into one line; for example versionName "1.2.0" and
                // versionCode 12 render as "版本 1.2.0 (12)".
                Text(
                    text = "版本 $versionName ($versionCode)",
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.6f)
                )
                Spacer(Modifier.height(6.dp))
                val uriHandler = LocalUriHandler.current
                // Two spans in one string: the label uses the muted container colour, while the
                // number uses the primary colour with an underline so it reads as a link.
                val icpText = buildAnnotatedString {
                    withStyle(SpanStyle(color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.6f))) {
                        append("云牵备案号：")
                    }
                    withStyle(
                        SpanStyle(
                            color = MaterialTheme.colorScheme.primary,
                            textDecoration = TextDecoration.Underline
                        )
                    ) {
                        // The click handler is attached to the whole Text, so tapping the label
                        // part opens the site as well, not only the underlined number.
                        append("鲁ICP备2026014553号")
                    }
                }
                // Tapping the filing number opens the ICP registry site
                Text(
                    text = icpText,
                    fontSize = 12.sp,
                    modifier = Modifier.clickable(onClick = remember(uriHandler) {
                        {
                            // The remember key is uriHandler, so the click lambda is rebuilt only
                            // when the composition's URI handler changes.
                            uriHandler.openUri("https://beian.miit.gov.cn/")
                        }
                    })
                )
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = remember(scope, context) {
                        {
                            // Set before launching so the next recomposition disables the button
                            // and shows the spinner at once; since enabled is tied to this flag, a
                            // second tap cannot start another check until the flag is cleared
                            // again.
                            isChecking.value = true
                            // Runs in the scope passed in rather than one created here, so the
                            // check's lifetime follows whoever owns that scope.
                            scope.launch {
                                checkAppUpdate(context, isChecking, updateInfo, showUpdateDialog, showNoUpdateDialog)
                            }
                        }
                    },
                    shape = RoundedCornerShape(4.dp),
                    enabled = !isChecking.value
                ) {
                    // Reads the same flag as enabled, so the spinner and the disabled state always
                    // appear together.
                    if (isChecking.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 4.dp,
                            color = MaterialTheme.colorScheme.onPrimary
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("检查中")
                    } else {
                        Text("更新")
                    }
                }
            }
        }
    }
}
