/*
 * Defines the six questionnaire dimensions, each with a key, title, question text and match
 * weight. The weights 30, 20, 15, 15, 10 and 10 sum to 100, which caps WorldviewMatcher.matchScore
 * at 100.
 */
package cn.valviren.yunqian.domain.worldview

/**
 * 人生观问卷维度。
 *
 * 每个维度包含文案 title/desc 与匹配权重 weight（加权累计 100 即满相似）。
 */
enum class Dimension(
    val key: String,
    val title: String,
    val desc: String,
    val weight: Int
) {
    /**
     * This is the heaviest weight, so a one-step gap here costs 9 points.
     */
    LOVE_MARRIAGE(
        "LOVE_MARRIAGE", "恋爱婚姻期待",
        "你对一段亲密关系的最终期待是什么？", 30
    ),
    COMPANY(
        "COMPANY", "亲密相处模式",
        "你理想的两个人相处状态？", 20
    ),
    CONSUMPTION(
        "CONSUMPTION", "消费金钱观念",
        "面对日常消费，你的倾向？", 15
    ),
    LIFE_RHYTHM(
        "LIFE_RHYTHM", "生活节奏习惯",
        "你的日常生活节奏偏向？", 15
    ),
    SOCIAL_BOUNDARY(
        "SOCIAL_BOUNDARY", "社交边界观念",
        "恋爱之后，你如何看待和异性朋友的交往？", 10
    ),
    SETTLEMENT(
        "SETTLEMENT", "未来定居规划",
        "未来生活定居的想法", 10
    );
}
