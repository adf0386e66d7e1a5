/*
 * Lets the user switch the app's colour theme and shows the installed version name. The theme card
 * lists every AppTheme entry in declaration order. A row tap launches ThemeRepository.set in the
 * screen's coroutine scope. Which row is selected is read back from ThemeRepository.currentTheme
 * rather than kept locally. The version card shows the string that
 * AppUpdateManager.getLocalVersionName returns for the current context.
 */
package cn.valviren.yunqian.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.valviren.yunqian.core.ui.BackTopBar
import cn.valviren.yunqian.core.data.AppUpdateManager
import cn.valviren.yunqian.data.ThemeRepository
import cn.valviren.yunqian.ui.theme.AppTheme
import kotlinx.coroutines.launch

/**
 * 「设置」页面：主题配色切换 + 当前版本。
 *
 * **入参**：
 * - [onBack] 导航回上一页
 */
@Composable
fun SettingsScreen(onBack: () -> Unit) {
    // Used only to read the local version name.
    val context = LocalContext.current
    // Tied to this screen's composition, so leaving the screen cancels any theme change still
    // running in it.
    val scope = rememberCoroutineScope()
    // Read once per composition; the installed version does not change while the page is open.
    val versionName = AppUpdateManager.getLocalVersionName(context)

    Scaffold(
        topBar = { BackTopBar("设置", onBack) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // ── 主题配色 ──────────────────────────
            Text(
                "主题配色",
                Modifier.padding(vertical = 8.dp),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
            )
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                    // Entries keep their declared order, and a divider goes before every row but
                    // the first, so n themes give n−1 dividers.
                    AppTheme.entries.forEachIndexed { index, theme ->
                        if (index > 0) HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                        // selected compares against the repository's current theme, so the radio
                        // moves only after ThemeRepository updates that value, not at the moment
                        // of the tap.
                        ThemeRow(
                            theme = theme,
                            selected = ThemeRepository.currentTheme == theme,
                            onClick = { scope.launch { ThemeRepository.set(theme) } },
                        )
                    }
                }
            }

            Spacer(Modifier.size(16.dp))

            // ── 当前版本 ──────────────────────────
            Card(Modifier.fillMaxWidth()) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "当前版本",
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Medium,
                    )
                    // Shows the string exactly as getLocalVersionName returns it, with no prefix
                    // added.
                    Text(
                        versionName,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

/** 主题行：主色圆点 + 名称 + 单选框；整行可点。 */
@Composable
private fun ThemeRow(theme: AppTheme, selected: Boolean, onClick: () -> Unit) {
    // clickable sits before padding, so the 4 dp vertical margin is inside the tap target.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 20 dp swatch filled with the theme's primary colour. clip must come before background,
        // or the fill would be drawn square.
        Box(
            Modifier
                .size(20.dp)
                .clip(CircleShape)
                .background(theme.primary),
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) takes up the free width and pushes the radio button to the right edge.
        Text(theme.label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        // onClick = null leaves the tap to the row, so the circle, label and button all select.
        RadioButton(selected = selected, onClick = null, modifier = Modifier.padding(12.dp))
    }
}
