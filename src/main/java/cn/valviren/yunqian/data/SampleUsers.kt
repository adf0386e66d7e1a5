/*
 * Supplies fixed demo data: eight users for the panorama panel, two for the frequency panel, and
 * tags for those two keyed by user id. Worldview scores come from four maps, each giving every
 * Dimension one value from 0 to 3. The first two panorama users and both frequency users share the
 * all-0 map, which also serves as the user's own sample worldview.
 */
package cn.valviren.yunqian.data

import cn.valviren.yunqian.domain.model.User
import cn.valviren.yunqian.domain.worldview.Dimension

/** 示例数据：全景 8 条，高频 2 条及其标签。 */
object SampleUsers {
    /**
     * Built from Dimension.entries, so each map covers every dimension with one value; C, for
     * example, maps each dimension to 2.
     */
    private val A: Map<Dimension, Int> = Dimension.entries.associateWith { 0 }
    private val B: Map<Dimension, Int> = Dimension.entries.associateWith { 1 }
    private val C: Map<Dimension, Int> = Dimension.entries.associateWith { 2 }
    private val D: Map<Dimension, Int> = Dimension.entries.associateWith { 3 }

    /** 示例的本人三观分值：各维度均为 0。 */
    val sampleMyWorldview: Map<Dimension, Int> = A

    /** 全景面板：8 条样本。 */
    val squareSamples: List<User> = listOf(
        User(100001L, "晚风", 0, 2, 26, "济南", "喜欢做饭和猫，周末爬山，希望遇见一个踏实过日子的人。", sampleMyWorldview),
        User(100002L, "星辰", 1, 1, 29, "青岛", "建筑师，喜欢摄影与城市探索，期望三观相近的同行者。", sampleMyWorldview),
        User(100003L, "半夏", 2, 2, 24, "烟台", "教师，热爱文学与电影，珍惜慢节奏的相处。", B),
        User(100004L, "清欢", 3, 1, 27, "威海", "海归金融从业，希望找到一起成长的人。", B),
        User(100005L, "江晚", 4, 2, 23, "潍坊", "插画师，养了两只猫，宅家时间多但也爱出门。", C),
        User(100006L, "拾光", 5, 1, 31, "临沂", "程序员，喜欢骑行与读书，理性也浪漫。", C),
        User(100007L, "鹿鸣", 6, 2, 25, "淄博", "自由职业，写小说与短剧本，习惯独处。", D),
        User(100008L, "南风", 7, 1, 28, "日照", "销售经理，工作节奏快，渴望稳定归属感。", D),
    )

    /** 高频面板：2 条样本。 */
    val frequencySamples: List<User> = listOf(
        User(200001L, "晚风", 0, 2, 26, "济南", "喜欢做饭和猫，周末爬山，希望遇见一个踏实过日子的人。", sampleMyWorldview),
        User(200002L, "星辰", 1, 1, 29, "青岛", "建筑师，喜欢摄影与城市探索，期望三观相近的同行者。", sampleMyWorldview),
    )

    /** 高频样本标签，按用户 id 索引。 */
    val frequencySampleTags: Map<Long, List<String>> = mapOf(
        200001L to listOf("作息规律", "重家庭", "慢节奏", "长期主义"),
        200002L to listOf("理性", "事业心", "尊重边界", "同城"),
    )
}
