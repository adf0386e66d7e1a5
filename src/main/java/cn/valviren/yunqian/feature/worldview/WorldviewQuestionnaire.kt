/*
 * Shows one question per Dimension, each with its options from WorldviewQuestions.options. The
 * picks go into a snapshot map from dimension to the chosen option index. The map is seeded from
 * existing only when it is first remembered, so earlier answers appear already selected. Each row
 * tap writes its index and recomposes the radio states. The submit button is enabled only when
 * every Dimension entry has a key in the map, and it hands onSubmit a copy of the answers.
 */
package cn.valviren.yunqian.feature.worldview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.valviren.yunqian.domain.worldview.Dimension
import cn.valviren.yunqian.domain.worldview.WorldviewQuestions

/**
 * 三观问卷。
 *
 * **入参**：
 * - [existing] 已有答案（维度 -> 选项下标 0..3），用于预选；首次填写为空
 * - [onSubmit] 全部维度作答后提交
 */
@Composable
fun WorldviewQuestionnaire(
    existing: Map<Dimension, Int>,
    onSubmit: (Map<Dimension, Int>) -> Unit,
) {
    // 维度 -> 选中的选项下标
    val answers = remember { mutableStateMapOf<Dimension, Int>().apply { putAll(existing) } }
    // Recomputed on each recomposition from the snapshot map, so picking the last missing
    // dimension enables 提交 at once. Only the presence of a key counts: an index seeded from
    // existing counts as answered even if no option row has that index.
    val allAnswered = Dimension.entries.all { answers.containsKey(it) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        item {
            Column {
                Text(
                    text = "三观问卷",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "选出最贴近你的想法，我们会据此为你推荐同频的人",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.outline,
                )
            }
        }

        // Using dim.key keeps each question's item identity stable across recompositions and
        // scrolling. LazyColumn rejects duplicate keys, so the keys must differ between Dimension
        // entries.
        items(Dimension.entries, key = { it.key }) { dim ->
            Column {
                Text(
                    text = dim.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = dim.desc,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.outline,
                )
                Spacer(Modifier.height(4.dp))
                // A dimension with no options shows only its title and description. It can then
                // never be answered unless existing already held it, so 提交 stays disabled.
                WorldviewQuestions.options[dim].orEmpty().forEachIndexed { index, option ->
                    val selected = answers[dim] == index
                    // A row is selected when the stored index equals its position; for example,
                    // answers[dim] == 2 selects the third option, and no stored answer selects
                    // none. With Role.RadioButton the whole row is one radio item, and a tap
                    // anywhere on it replaces the earlier choice for dim.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = selected,
                                onClick = { answers[dim] = index },
                                role = Role.RadioButton,
                            )
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick = null：点击由整行处理
                        RadioButton(selected = selected, onClick = null)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = option.label,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = option.text,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // An optional tip is drawn in small text, indented 32dp from the row start,
                    // under its option.
                    option.tip?.let { tip ->
                        Text(
                            text = tip,
                            fontSize = 11.sp,
                            color = MaterialTheme.colorScheme.outline,
                            modifier = Modifier.padding(start = 32.dp, bottom = 4.dp),
                        )
                    }
                }
            }
        }

        item {
            // toMap makes a new map, so later taps on this screen do not change what the caller
            // received.
            Button(
                onClick = { onSubmit(answers.toMap()) },
                enabled = allAnswered,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("提交")
            }
        }
    }
}
