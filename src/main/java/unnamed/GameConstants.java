/*
 * Holds game-wide static settings: resource path prefixes and file extensions, a shared cache
 * table, and fixed UI text arrays whose entries are picked by position. All fields are static, and
 * all but helpTexts and tipMessages can be reassigned, so any class can read or replace them
 * without an instance. The cache is emptied all at once by clearCache or one key at a time by
 * removeFromCache.
 */
package unnamed;

import java.util.Hashtable;

public class GameConstants {
   /**
    * Raw Hashtable, so it rejects null keys and values; removeFromCache(null) therefore throws
    * NullPointerException instead of doing nothing.
    */
   public static Hashtable cache = new Hashtable();
   public static String actionPath = "/action/";
   public static String pngPath = "/png/";
   /**
    * mapPath and scriptPath lack the trailing slash that actionPath and pngPath carry, so anything
    * appended to them must add its own separator.
    */
   public static String mapPath = "/map";
   public static String scriptPath = "/script";
   public static String pExtension = ".p";
   public static String pngExtension = ".png";
   public static String mapExtension = ".m";
   public static String actionExtension = ".a";
   public static String animationExtension = ".an";
   public static String recoverFile = "/recover.tbd";
   public static String equipFile = "/equip.tbd";
   /**
    * Entries are not in numeric order (interface_ui_22 comes before _21, and _35 before _34), and
    * one name contains a space, so code that picks by index depends on this exact listed order,
    * not on the name suffixes.
    */
   public static String[] resourceNames = new String[]{"loading", "arrowKeys", "enter", "interface_ui_01", "interface_ui_02", "interface_ui_03", "interface_ui_04", "interface_ui_05", "interface_ui_06", "interface_ui_07", "interface_ui_08", "interface_ui_09", "interface_ui_10", "interface_ui_11", "interface_ui_12", "interface_ui_13", "interface_ui_14", "interface_ui_15", "interface_ui_16", "interface_ui_17", "interface_ui_18", "interface_ui_19", "interface_ui_20", "interface_ui_22", "interface_ui_21", "interface_ui_23", "interface_ui_24", "interface_ui_25", "interface_ui_26", "interface_ui_27", "interface_ui_28", "interface_ui_29", "interface_ui_30", "interface_ui_31", "interface_ui_32", "interface_ui_33", "interface_ui_35", "interface_ui_34", "interface_ui_36", "effect_crit", "effect_toutle", "interface_ui_37", "interface_ui_40", "interface_ui_41", "interface_ui_42", "interface_ui_44", "helpnext", "hand", "save", "icon_consumables", "icon_equipment", "icon_hero skills", "arrowkeysb", "arrowkeyback", "interface_ui_46", "interface_ui_47", "interface_ui_48", "interface_ui_45", "menu", "interface_ui_49", "interface_ui_50", "interface_ui_51", "interface_ui_52", "interface_ui_54", "interface_ui_55", "skip", "interface_ui_56", "effect_mp", "cmccchinamob", "cmcclogo", "cmccgame", "cmccbg", "cmcccp", "cmccsp", "cmcclogoaction1", "cmcclogoaction2", "cmcclogeaction3", "bg1", "bg2"};
   /**
    * Seven stat labels, in a fixed order that callers index into.
    */
   public static String[] statNames = new String[]{"生命", "真气", "经验", "格挡", "反击", "暴击", "连击"};
   /**
    * Two rows of three short labels, each ending in a colon, read as a 2x3 grid by [row][column].
    */
   public static String[][] abbreviatedStatNames = new String[][]{{"攻:", "防:", "暴:"}, {"格:", "反:", "连:"}};
   /**
    * Five equipment slot labels, each ending in a full-width colon.
    */
   public static String[] equipSlotNames = new String[]{"头盔：", "装甲：", "鞋子：", "武器：", "饰品："};
   public static String skillLabel = "招式";
   public static String[] shopMessages = new String[]{"购   买", "购买成功", "余额不足", "物品已卖完"};
   public static String[] battleMessages = new String[]{"目标角色已死亡", "目标角色未死亡", "目标状态正常", "此战斗不能使用烟幕弹"};
   public static String[] rewardLabels = new String[]{"获得金钱:", "获得魔灵石:", "获得物品:"};
   public static String requiredQiLabel = "所需真气:";
   public static String[] saveConfirmMessages = new String[]{"确定覆盖存档", "确定存档"};
   /**
    * All three entries hold the same text, so every index shows identical output.
    */
   public static String[] noSaveMessages = new String[]{"无存档", "无存档", "无存档"};
   public static String pressMiddleToContinue = "按中键或5键继续";
   public static String[] escapeMessages = new String[]{"逃跑成功", "逃跑失败"};
   public static String[] battleResultMessages = new String[]{"战斗胜利", "战斗失败"};
   public static String pressMiddleToContinueAgain = "按中键或5键继续";
   /**
    * Indices 3, 4 and 7 are fragments: index 3 opens a quotation mark, and indices 4 and 7 close
    * it with different follow-on text, so callers place a name between them.
    */
   public static String[] levelUpMessages = new String[]{"魔灵石不足", "升级", "升级成功", "请先将\"", "\"升至第二级", "领悟技能：", "招式选项中可查看技能描述", "\"升至第五级"};
   public static String musicConfirmPrompt = "是否开启音乐";
   public static String exitConfirmPrompt = "是否退出游戏";
   public static String mainMenuConfirmPrompt = "是否返回主菜单";
   public static String[] extraMenuItems = new String[]{"更多精彩游戏", "尽在游戏频道", ""};
   public static String[] pauseMenuItems = new String[]{"继续游戏", "游戏存档", "读取存档", "游戏音乐", "游戏帮助", "返回主菜单"};
   /**
    * Only the reference is final; the array elements can still be overwritten. Entries alternate
    * between headings and body text, and index 4 is an empty spacer line.
    */
   public static final String[] helpTexts = new String[]{"游戏帮助", "    《梦续国-有情天地》是一款以穿越题材为游戏故事主线的回合制角色扮演类游戏。在本作中您可以在欣赏游戏流程剧情的同时充分享受到回合制游戏的轻松与休闲感。本帮助主题旨在能帮助您更好的了解游戏内容及游戏基本操作指南。 ", "游戏规则", "     依照游戏主线剧情的发展进行游戏，将有美艳的女主角与其他强力输出角色加入您的战斗队伍；通过击杀怪物与进行调查可获得丰富的装备与道具；使用魔灵石打通经脉可使角色拥有愈加强大的新生技能；强大的队友支撑、及时的装备更换，合理的技能提升，将使您成为穿越三国乱世的第一勇者。", "", "操作说明", "方向键或2468键:控制移动方向", "确认键或数字键5:确定、对话、宝箱", "0键查看任务菜单", "左软键：确定 ", "右软键：菜单 返回"};
   public static String[] serviceContacts = new String[]{"客服电话", "4000-000-000"};
   /**
    * As with helpTexts, final fixes only the reference, not the contents.
    */
   public static final String[] tipMessages = new String[]{"魔灵石用于提升角色经脉", "使用药品将消耗一轮出手", "战斗商店可随时购买药品", "提升经脉可以领悟新技能", "技能升级才能发挥最大威力", "隐藏商人出售魔灵石", "开启宝箱获得各种道具", "城郡商人处可以购买装备", "请注意及时存储游戏进度", "\u94f50\u952e\u76f4\u63a5\u67e5\u770b\u4efb\u52a1\u4fe1\u606f"};

   public static void clearCache() {
      cache.clear();
   }

   public static void removeFromCache(String key) {
      cache.remove(key);
   }
}
