/*
 * Holds version and download details; every field is nullable, so each may be absent.
 */
package cn.valviren.yunqian.core.network

data class AppVersionVO(
    val update: Boolean?,
    val force: Boolean?,
    val versionCode: Int?,
    val versionName: String?,
    val updateDesc: String?,
    val downloadUrl: String?,
    val md5: String?,
    val publishTime: Long?
)
