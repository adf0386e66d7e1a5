/*
 * Plain unit tests of WorldviewMatcher: the match score, the unlock threshold, the 24-hour
 * cooldown and the tags for agreeing dimensions.
 */
package cn.valviren.yunqian

import cn.valviren.yunqian.domain.worldview.Dimension
import cn.valviren.yunqian.domain.worldview.WorldviewMatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WorldviewMatcherTest {
    private fun all(v: Int) = Dimension.entries.associateWith { v }

    @Test
    fun scoreWeighsEachDimensionAndTruncatesEachTerm() {
        assertEquals(100, WorldviewMatcher.matchScore(all(0), all(0)))
        // 21 + 14 + 10 + 10 + 7 + 7: the two 10.5 terms are cut to 10 each
        assertEquals(69, WorldviewMatcher.matchScore(all(0), all(1)))
        // Answers two steps apart on every dimension score 40, and three steps apart score 0.
        assertEquals(40, WorldviewMatcher.matchScore(all(3), all(1)))
        assertEquals(0, WorldviewMatcher.matchScore(all(0), all(3)))
        // a missing answer counts as 0
        assertEquals(100, WorldviewMatcher.matchScore(emptyMap(), all(0)))
    }

    @Test
    fun unlockStartsAtThreshold() {
        assertTrue(WorldviewMatcher.isUnlocked(WorldviewMatcher.THRESHOLD))
        assertFalse(WorldviewMatcher.isUnlocked(WorldviewMatcher.THRESHOLD - 1))
    }

    @Test
    fun cooldownRunsForDayAfterChange() {
        val hour = 3_600_000L
        assertEquals(0L, WorldviewMatcher.cooldownRemainMs(null))
        // 25 hours ago is past the 24-hour cooldown, while 2 hours ago leaves 22 hours.
        assertFalse(WorldviewMatcher.isInCooldown(System.currentTimeMillis() - 25 * hour))
        val remain = WorldviewMatcher.cooldownRemainMs(System.currentTimeMillis() - 2 * hour)
        // The 1000 ms slack covers time passing between this clock read and the one inside
        // cooldownRemainMs.
        assertTrue(remain in 22 * hour - 1000..22 * hour)
        assertTrue(WorldviewMatcher.isInCooldown(System.currentTimeMillis() - 2 * hour))
        // 5 h 7 min 59 s shows as 5 时 7 分: seconds are dropped, not rounded up.
        assertEquals("5 时 7 分", WorldviewMatcher.formatCooldown(5 * hour + 7 * 60_000 + 59_000))
    }

    @Test
    fun tagsNameTheDimensionsThatAgree() {
        // Differs from all(0) only on COMPANY and SETTLEMENT, so only the other four dimensions
        // get a tag, in the listed order.
        val other = all(0) + (Dimension.COMPANY to 2) + (Dimension.SETTLEMENT to 1)
        assertEquals(
            listOf("恋爱期待一致", "消费观念一致", "生活节奏相近", "社交边界契合"),
            WorldviewMatcher.matchTags(all(0), other),
        )
    }
}
