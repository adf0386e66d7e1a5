/*
 * Wraps one non-null worldview map of string keys to integer values.
 */
package cn.valviren.yunqian.core.network

data class SubmitWorldviewRequest(val worldview: Map<String, Int>)
