/*
 * Wraps a single target user id as a request body.
 */
package cn.valviren.yunqian.core.network

data class BlacklistRequest(val targetUserId: Long)
