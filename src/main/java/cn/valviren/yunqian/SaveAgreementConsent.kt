/*
 * Saves agreement consent in the token store, then reflects it in Compose state.
 */
package cn.valviren.yunqian

import androidx.compose.runtime.MutableState
import cn.valviren.yunqian.core.network.NetworkManager

/** 保存协议同意状态 */
internal suspend fun saveAgreementConsent(
    agreementConsented: MutableState<Boolean>
) {
    NetworkManager.tokenStore.saveAgreementConsented()
    // Reached only if the save above returned without throwing.
    agreementConsented.value = true
}
