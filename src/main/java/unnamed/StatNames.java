package unnamed;

/**
 * statLabels and statKeys are parallel: index i of each names the same field, with 16 entries in
 * each.
 */
public interface StatNames {
    /** Chinese display names for each status field. */
    String[] statLabels = { "等级", "HP上限", "MP上限", "低攻", "高攻", "体力", "力量", "敏捷", "耐力", "暴击概率‰", "暴击增量", "防御力", "魔抗", "闪避‰",
            "格挡反击‰", "攻速" };
    /** Internal key names for each status field. */
    String[] statKeys = { "lv", "hpmax", "mpmax", "attlow", "atthigh", "int", "str", "cel", "mgk", "pob", "poa", "pdef",
            "mdef",
            "dodge", "fb", "delay" };
}
