package cn.valviren.yunqian.domain.worldview

/**
 * 世界观问卷题库。
 *
 * 每维度 4 个选项（A/B/C/D），[tip] 为补充 hint（可空）。
 */
object WorldviewQuestions {

    /** 各维度对应的 4 个选项 */
    val options: Map<Dimension, List<WorldviewOption>> = mapOf(
        Dimension.LOVE_MARRIAGE to listOf(
            WorldviewOption("A", "慢慢相识，先好好相处，不急于谈婚论嫁", "该选项会直接影响同频推荐，也是人与人最大分歧点"),
            WorldviewOption("B", "认真交往，如果合适会走向婚姻"),
            WorldviewOption("C", "是以结婚为目的寻找伴侣"),
            WorldviewOption("D", "只想恋爱，暂时不考虑结婚")
        ),
        Dimension.COMPANY to listOf(
            WorldviewOption("A", "彼此独立，保留个人空间，不过度黏在一起"),
            WorldviewOption("B", "适度黏在一起，既亲密也有各自生活"),
            WorldviewOption("C", "希望尽量多陪伴，生活高度交织"),
            WorldviewOption("D", "希望对方事事报备，占有感较强")
        ),
        Dimension.CONSUMPTION to listOf(
            WorldviewOption("A", "理性消费，量入为出，不超前透支"),
            WorldviewOption("B", "该花就花，注重生活品质，适度消费"),
            WorldviewOption("C", "乐于享受，愿意为爱好、体验大额投入"),
            WorldviewOption("D", "偏向节俭，尽量减少不必要开销")
        ),
        Dimension.LIFE_RHYTHM to listOf(
            WorldviewOption("A", "慢节奏，居家居多，喜欢安静休闲"),
            WorldviewOption("B", "动静均衡，偶尔外出社交、游玩"),
            WorldviewOption("C", "热爱热闹，经常外出、聚会、社交活动"),
            WorldviewOption("D", "工作忙碌，个人闲暇时间较少")
        ),
        Dimension.SOCIAL_BOUNDARY to listOf(
            WorldviewOption("A", "恋爱后保持距离，减少异性单独接触"),
            WorldviewOption("B", "可以有异性朋友，但把握分寸，坦诚告知伴侣"),
            WorldviewOption("C", "正常社交不需要刻意回避，信任最重要"),
            WorldviewOption("D", "不希望伴侣还有较多异性好友往来")
        ),
        Dimension.SETTLEMENT to listOf(
            WorldviewOption("A", "留在当前城市发展"),
            WorldviewOption("B", "有计划回到家乡发展"),
            WorldviewOption("C", "可以为合适的人，考虑去往对方城市"),
            WorldviewOption("D", "暂时没有明确规划，边走边看")
        )
    )

    /** 初始空答案 */
    fun empty(): Map<Dimension, Int> = emptyMap()
}
