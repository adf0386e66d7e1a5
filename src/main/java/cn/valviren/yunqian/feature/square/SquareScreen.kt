/*
 * Builds the 广场 tab as one lazy list whose data depends on sign-in. Guests get SampleUsers' square
 * samples scored against a sample worldview. Signed-in users get WorldviewRepository.squareUsers,
 * loaded once on entry and scored against their own worldview. Each row gets its score and
 * unlocked flag from WorldviewMatcher and hands them to SquareUserCard. Tapping a card that is not
 * unlocked raises the screen-wide showLocked flag, which keeps LockedDialog shown until it is
 * dismissed.
 */
package cn.valviren.yunqian.feature.square

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.valviren.yunqian.core.ui.GuestModeBanner
import cn.valviren.yunqian.core.ui.TabHeader
import cn.valviren.yunqian.core.ui.LockedDialog
import cn.valviren.yunqian.core.ui.MatchScoreText
import cn.valviren.yunqian.core.ui.UserAvatar
import cn.valviren.yunqian.core.ui.UserInfoColumn
import cn.valviren.yunqian.data.SampleUsers
import cn.valviren.yunqian.data.WorldviewRepository
import cn.valviren.yunqian.domain.model.User
import cn.valviren.yunqian.domain.worldview.WorldviewMatcher

/**
 * 广场 Tab：页面。
 *
 * 游客（me == null）看到示例用户，按示例三观打分；登录后拉取广场列表，按本人三观打分。
 * 点击匹配度未达门槛的卡片弹出锁定提示。
 *
 * **入参**：
 * - [onOpenLogin] 打开登录页
 */
@Composable
fun SquareScreen(onOpenLogin: () -> Unit) {
    val me = WorldviewRepository.me
    // One dialog flag for the whole screen; any locked card raises it.
    var showLocked by remember { mutableStateOf(false) }

    if (me != null) {
        // Only signed-in users trigger loadSquare. The effect runs once when this branch enters
        // composition.
        LaunchedEffect(Unit) { WorldviewRepository.loadSquare() }
    }

    // The user list and the worldview switch together on me, so guests score samples against the
    // sample worldview and signed-in users score real users against their own.
    val users: List<User> = if (me == null) SampleUsers.squareSamples else WorldviewRepository.squareUsers
    val myWorldview = if (me == null) SampleUsers.sampleMyWorldview else WorldviewRepository.myWorldview

    LazyColumn(Modifier.fillMaxSize()) {
        item {
            TabHeader("广场")
        }

        // Guests always get the banner and never the empty text. 暂无推荐用户 appears only for a
        // signed-in user whose list is empty.
        if (me == null) {
            item { GuestModeBanner("游客预览中 · 以下为示例用户，点击登录查看真实推荐", onOpenLogin) }
        } else if (users.isEmpty()) {
            item {
                Text(
                    "暂无推荐用户",
                    Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // Score and unlock flag are worked out per item each time it composes. When isUnlocked
        // rejects the score, the click raises showLocked; a click on an unlocked card does nothing
        // here.
        items(users) { user ->
            val score = WorldviewMatcher.matchScore(myWorldview, user.worldview)
            val unlocked = WorldviewMatcher.isUnlocked(score)
            SquareUserCard(
                user = user,
                score = score,
                unlocked = unlocked,
                onClick = { if (!unlocked) showLocked = true },
            )
        }

        item { Spacer(Modifier.height(24.dp)) }
    }

    // The dialog sits outside the LazyColumn, so it does not belong to any one item. Its dismiss
    // callback lowers the flag.
    if (showLocked) {
        LockedDialog { showLocked = false }
    }
}

// ── 子组件 ──────────────────────────────────────────────

/** 广场用户卡片：头像、昵称、年龄、城市、签名与匹配度。 */
@Composable
private fun SquareUserCard(
    user: User,
    score: Int,
    unlocked: Boolean,
    onClick: () -> Unit,
) {
    // The whole card is the click target. What a click does is decided by the caller's onClick.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.Top) {
            UserAvatar(user)
            Spacer(Modifier.width(12.dp))
            // The trailing lambda adds the match score line under what UserInfoColumn draws for
            // the user.
            UserInfoColumn(user) {
                Spacer(Modifier.height(4.dp))
                MatchScoreText(score, unlocked)
            }
        }
    }
}
