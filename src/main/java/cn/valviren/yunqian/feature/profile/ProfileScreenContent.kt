/*
 * Renders the profile's worldview section as a title and hint, then either one row per answered
 * dimension or a prompt to fill in the questionnaire. The caller's hasWorldview picks the branch.
 * In the answered branch, each Dimension is looked up in me.worldview to get an option index,
 * which is then resolved to display text through WorldviewQuestions.options.
 */
package cn.valviren.yunqian.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.valviren.yunqian.domain.model.User
import cn.valviren.yunqian.domain.worldview.Dimension
import cn.valviren.yunqian.domain.worldview.WorldviewQuestions

/** 「我的三观」内容 */
@Composable
fun ColumnScope.ProfileScreenContent(hasWorldview: Boolean, me: User) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("我的三观", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text("三观将影响你看到的推荐与聊天权限（阈值 60 分）", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(12.dp))
        // The branch follows the flag alone, so a true flag with an empty worldview map shows only
        // the header.
        if (hasWorldview) {
            Dimension.entries.forEach { dim ->
                val optIdx = me.worldview[dim] ?: return@forEach
                // getOrNull yields null for an out-of-range index, e.g. index 5 with four options,
                // as well as for a dimension with no option list. The row then shows "-".
                val opt = WorldviewQuestions.options[dim]?.getOrNull(optIdx)
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The fixed 110dp title width keeps answers aligned across rows, while
                    // weight(1f) gives the answer the rest of the row.
                    Text(dim.title, modifier = Modifier.width(110.dp), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                    Text(opt?.text ?: "-", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f))
                }
                // The divider follows every shown row, the last one included.
                HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.padding(vertical = 2.dp))
            }
        } else {
            Text("尚未填写三观问卷，填写后即可解锁广场与同频", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.outline)
        }
    }
}
