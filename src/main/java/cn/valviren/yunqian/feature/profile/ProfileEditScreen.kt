/*
 * Shows a four-field profile form that starts from the cached profile, refreshes once from
 * ProfileRepository.load and sends all four fields through ProfileRepository.update when 保存 is
 * pressed. Each field is its own remembered string state, so typing changes only local state until
 * the save. A null result from update counts as success and navigates back. Any other string is
 * kept in error and shown under the button.
 */
package cn.valviren.yunqian.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.valviren.yunqian.core.ui.BackTopBar
import cn.valviren.yunqian.core.network.ProfileUpdateRequest
import cn.valviren.yunqian.data.ProfileRepository
import kotlinx.coroutines.launch

/**
 * 「编辑资料」页面：生活状态、兴趣标签、恋爱观、自我介绍。
 *
 * 保存成功返回上一页；失败时在表单下方显示错误信息。
 *
 * **入参**：
 * - [onBack] 导航回上一页
 */
@Composable
fun ProfileEditScreen(onBack: () -> Unit) {
    // This scope belongs to the composable, so a save still running when the screen leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()

    // Start from whatever profile is already cached; the load below refreshes it.
    var lifeDesc by remember { mutableStateOf(ProfileRepository.profile?.lifeDesc.orEmpty()) }
    var interestTags by remember { mutableStateOf(ProfileRepository.profile?.interestTags.orEmpty()) }
    var loveDesc by remember { mutableStateOf(ProfileRepository.profile?.loveDesc.orEmpty()) }
    var selfIntro by remember { mutableStateOf(ProfileRepository.profile?.selfIntro.orEmpty()) }
    // Null means no error line is drawn. Only a failed save sets it, and a later failed save
    // replaces it.
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the load runs once when the screen enters composition, not on every
    // recomposition. If the user typed before the load returned, a non-null profile then
    // overwrites those edits with the loaded values.
    LaunchedEffect(Unit) {
        ProfileRepository.load()
        // A failed load leaves profile null; the fields then keep what they already hold.
        ProfileRepository.profile?.let { p ->
            lifeDesc = p.lifeDesc.orEmpty()
            interestTags = p.interestTags.orEmpty()
            loveDesc = p.loveDesc.orEmpty()
            selfIntro = p.selfIntro.orEmpty()
        }
    }

    Scaffold(
        topBar = { BackTopBar("编辑资料", onBack) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = lifeDesc,
                onValueChange = { lifeDesc = it },
                label = { Text("生活状态") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = interestTags,
                onValueChange = { interestTags = it },
                label = { Text("兴趣标签") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = loveDesc,
                onValueChange = { loveDesc = it },
                label = { Text("恋爱观") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = selfIntro,
                onValueChange = { selfIntro = it },
                label = { Text("自我介绍") },
                modifier = Modifier.fillMaxWidth(),
            )
            Button(
                onClick = {
                    scope.launch {
                        // Sends the four current strings as they stand, empty ones included.
                        // Nothing checks whether a field was changed or filled.
                        val result = ProfileRepository.update(
                            ProfileUpdateRequest(lifeDesc, interestTags, loveDesc, selfIntro)
                        )
                        // The result is read as an error text: null leaves the screen, and any
                        // string stays here and is shown under the button.
                        if (result == null) onBack() else error = result
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("保存")
            }
            // This line is drawn under the 保存 button only while error holds a message.
            error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
