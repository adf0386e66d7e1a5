/*
 * Holds an SMS send result: an error text and a mock code.
 */
package cn.valviren.yunqian.data

data class SmsSendResult(val error: String?, val mockCode: String?)
