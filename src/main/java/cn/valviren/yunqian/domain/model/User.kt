package cn.valviren.yunqian.domain.model

import cn.valviren.yunqian.domain.worldview.Dimension

/**
 * 用户档案。
 *
 *  * id 用户 ID
 *  * nickname 昵称
 *  * avatarColorIndex 头像颜色索引
 *  * gender 性别
 *  * age 年龄
 *  * city 城市（选填）
 *  * bio 个性签名（选填）
 *  * worldview 各维度的三观分
 *  * lastChangeTime 上次修改时间，null = 未改过
 */
data class User(
    val id: Long,
    val nickname: String,
    val avatarColorIndex: Int,
    val gender: Int,
    val age: Int,
    val city: String = "",
    val bio: String = "",
    val worldview: Map<Dimension, Int>,
    val lastChangeTime: Long? = null
)
