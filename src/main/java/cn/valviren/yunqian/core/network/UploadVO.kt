/*
 * Carries the uploaded file URL returned by both upload endpoints.
 */
package cn.valviren.yunqian.core.network

data class UploadVO(val imageUrl: String)
