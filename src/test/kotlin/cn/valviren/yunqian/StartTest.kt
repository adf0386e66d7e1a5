/*
 * A first start keeps 同意并继续 disabled until the single toggleable is ticked. After agreeing, a
 * recreated activity shows the tabs and no gate.
 */
package cn.valviren.yunqian

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun firstStartShowsAgreementGateUntilAgreed() {
        node("同意并继续").assertIsNotEnabled()
        rule.onNode(isToggleable()).performClick()
        node("同意并继续").assertIsEnabled()
        click("同意并继续")
        waitFor("同频")
        rule.activityRule.scenario.recreate()
        waitFor("广场")
        waitGone("同意并继续")
    }
}
