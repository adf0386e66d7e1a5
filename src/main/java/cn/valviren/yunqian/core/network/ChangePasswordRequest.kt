/*
 * Pairs the old and new password strings in one request.
 */
package cn.valviren.yunqian.core.network

data class ChangePasswordRequest(val oldPassword: String, val newPassword: String)
