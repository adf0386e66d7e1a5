/*
 * Carries a single user id as the request body.
 */
package cn.valviren.yunqian.core.network

data class CreateConversationRequest(val toUserId: Long)
