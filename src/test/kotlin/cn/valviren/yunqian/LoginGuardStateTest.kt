/*
 * A guest's guard and requireLogin both return false and open the dialog, with the given prompt or
 * the default one; once isLoggedIn is set, both pass and the dialog stays shut.
 */
package cn.valviren.yunqian

import cn.valviren.yunqian.core.ui.LoginGuardState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginGuardStateTest {
    @Test
    fun guestIsStoppedWithThePromptAndSignedInUserPasses() {
        val guard = LoginGuardState()
        assertFalse(guard.guard("登录后才能查看黑名单"))
        assertTrue(guard.showDialog)
        assertEquals("登录后才能查看黑名单", guard.promptMessage)
        guard.showDialog = false
        // requireLogin shows the default prompt, not the last guard's message
        assertFalse(guard.requireLogin())
        assertEquals("该功能需要登录后才能使用", guard.promptMessage)
        guard.showDialog = false
        guard.isLoggedIn = true
        assertTrue(guard.guard())
        assertTrue(guard.requireLogin())
        assertFalse(guard.showDialog)
    }
}
