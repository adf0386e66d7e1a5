/*
 * A consent gate screen that lets the user continue only after ticking a checkbox, and opens
 * either agreement document in a dialog when its link in the consent sentence is tapped. Three
 * remembered booleans drive it. The checkbox flag enables the continue button, and the other two
 * flags decide whether AgreementViewerDialog is composed for the user agreement or the privacy
 * policy. Taps on the sentence are mapped back to the string annotations built into it, so only
 * the two bracketed titles act as links.
 */
package cn.valviren.yunqian.core.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import cn.valviren.yunqian.R

/**
 * onAgree is called only from the continue button. The three flags are remembered, so they persist
 * across recompositions but start over as false whenever the gate re-enters composition.
 */
@Composable
fun AgreementConsentGate(onAgree: () -> Unit) {
    var agreed by remember { mutableStateOf(false) }
    var showUserAgreement by remember { mutableStateOf(false) }
    var showPrivacy by remember { mutableStateOf(false) }

    // The dialog exists only while its flag is true. Its onDismiss clears the flag, and the next
    // recomposition drops the dialog.
    if (showUserAgreement) {
        AgreementViewerDialog(
            title = "用户服务总协议",
            assetPath = "agreement/user-agreement.html",
            onDismiss = { showUserAgreement = false },
        )
    }
    if (showPrivacy) {
        AgreementViewerDialog(
            title = "隐私政策",
            assetPath = "agreement/privacy.html",
            onDismiss = { showPrivacy = false },
        )
    }

    // The sentence is rebuilt on every recomposition. The two titles use the theme's primary
    // colour and medium weight, which sets them apart from the onSurface lead-in.
    val primary = MaterialTheme.colorScheme.primary
    val annotated = buildAnnotatedString {
        withStyle(SpanStyle(color = MaterialTheme.colorScheme.onSurface)) {
            append("我已阅读并同意")
        }
        append(" ")
        // The annotation covers only the appended title. Without the pop() after it, it would run
        // on over "和" and the privacy link, and a tap there would match both tags.
        pushStringAnnotation(tag = "USER_AGREEMENT", annotation = "user_agreement")
        withStyle(SpanStyle(color = primary, fontWeight = FontWeight.Medium)) {
            append("《用户服务总协议》")
        }
        pop()
        append("和")
        // This annotation is closed by the pop() after it, so that it ends with "《隐私政策》".
        pushStringAnnotation(tag = "PRIVACY_POLICY", annotation = "privacy_policy")
        withStyle(SpanStyle(color = primary, fontWeight = FontWeight.Medium)) {
            append("《隐私政策》")
        }
        pop()
    }

    // The Box fills the screen and centres the column both ways, with 24dp kept clear on each
    // side.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_launcher_foreground),
                contentDescription = "云牵",
                modifier = Modifier.size(180.dp),
            )

            Spacer(Modifier.height(16.dp))

            Text(
                text = "三观同频，认真相遇",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
            )

            Spacer(Modifier.height(40.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Ticking the box is the only way to set agreed, and unticking it disables the
                // continue button again.
                Checkbox(
                    checked = agreed,
                    onCheckedChange = { agreed = it },
                )
                Spacer(Modifier.width(4.dp))
                // onClick receives a character offset. Each tag is queried with a zero-width range
                // at that offset, and only whether a match exists matters; the annotation values
                // are never read. For example, a tap inside "《隐私政策》" matches only PRIVACY_POLICY
                // and sets showPrivacy, while a tap on "和" or on the lead-in matches neither tag
                // and changes nothing.
                ClickableText(
                    text = annotated,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = 14.sp,
                        lineHeight = 22.sp,
                    ),
                    onClick = { offset ->
                        annotated.getStringAnnotations("USER_AGREEMENT", offset, offset)
                            .firstOrNull()?.let { showUserAgreement = true }
                        annotated.getStringAnnotations("PRIVACY_POLICY", offset, offset)
                            .firstOrNull()?.let { showPrivacy = true }
                    },
                )
            }

            Spacer(Modifier.height(24.dp))

            // Binding enabled to agreed keeps onAgree from being called until the box is ticked.
            Button(
                onClick = onAgree,
                enabled = agreed,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("同意并继续")
            }

            Spacer(Modifier.height(8.dp))

            TextButton(
                onClick = { /* 暂无操作 */ },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("其他手机号登录")
            }
        }
    }
}
