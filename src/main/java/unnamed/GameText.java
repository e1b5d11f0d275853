/*
 * Shared static data: resource directories and extensions, image names, and the Chinese strings
 * shown in menus, battles, shops, saves and help. It also holds a String-keyed Hashtable cache
 * that only clearCache and removeCache touch here.
 */
package unnamed;

import java.util.Hashtable;

public class GameText {

	/**
	 * Public and static, so every part of the game shares one cache, and clearCache empties all of
	 * it at once.
	 */
	public static Hashtable cache = new Hashtable();

	// 资源路径与扩展名
	public static String actionPath = "/action/";
	/**
	 * actionPath and pngPath end with a slash, while mapPath and scriptPath do not.
	 */
	public static String pngPath = "/png/";
	public static String mapPath = "/map";
	public static String scriptPath = "/script";
	public static String scriptExtension = ".p";
	public static String pngExtension = ".png";
	public static String mapExtension = ".m";
	public static String actionExtension = ".a";
	public static String animExtension = ".an";
	public static String recoverPath = "/recover.tbd";
	public static String equipPath = "/equip.tbd";
	/**
	 * The order is not numeric (interface_ui_22 comes before interface_ui_21), so anything that
	 * refers to these by position depends on this exact order.
	 */
	public static String[] imageNames = { "loading", "arrowKeys", "enter", "interface_ui_01",
			"interface_ui_02", "interface_ui_03", "interface_ui_04", "interface_ui_05",
			"interface_ui_06", "interface_ui_07", "interface_ui_08", "interface_ui_09",
			"interface_ui_10", "interface_ui_11", "interface_ui_12", "interface_ui_13",
			"interface_ui_14", "interface_ui_15", "interface_ui_16", "interface_ui_17",
			"interface_ui_18", "interface_ui_19", "interface_ui_20", "interface_ui_22",
			"interface_ui_21", "interface_ui_23", "interface_ui_24", "interface_ui_25",
			"interface_ui_26", "interface_ui_27", "interface_ui_28", "interface_ui_29",
			"interface_ui_30", "interface_ui_31", "interface_ui_32", "interface_ui_33",
			"interface_ui_35", "interface_ui_34", "interface_ui_36", "effect_crit",
			"effect_toutle", "interface_ui_37", "interface_ui_40", "interface_ui_41",
			"interface_ui_42", "interface_ui_44", "helpnext", "hand", "save",
			"icon_consumables", "icon_equipment", "icon_hero skills", "arrowkeysb", "arrowkeyback",
			"interface_ui_46", "interface_ui_47", "interface_ui_48", "interface_ui_45", "menu",
			"interface_ui_49", "interface_ui_50", "interface_ui_51", "interface_ui_52",
			"interface_ui_54", "interface_ui_55", "skip", "interface_ui_56", "effect_mp",
			"cmccchinamob", "cmcclogo", "cmccgame", "cmccbg", "cmcccp", "cmccsp", "cmcclogoaction1",
			"cmcclogoaction2", "cmcclogeaction3", "bg1", "bg2" };

	/**
	 * Seven stat labels: health, qi, experience, block, counter, critical, combo; the trailing
	 * comma adds no element.
	 */
	public static String[] statNames = { "生命", "真气", "经验", "格挡", "反击", "暴击", "连击", };

	/**
	 * Two rows of three short labels: attack, defence, critical, then block, counter, combo.
	 */
	public static String[][] battleStatLabels = { { "攻:", "防:", "暴:" }, { "格:", "反:", "连:", } };
	/**
	 * Five equipment slots: helmet, armour, shoes, weapon, accessory, each ending in a full-width
	 * colon.
	 */
	public static String[] equipSlotLabels = { "头盔：", "装甲：", "鞋子：", "武器：", "饰品：" };
	public static String skillLabel = "招式";

	/**
	 * Buy button, purchase succeeded, not enough money, item sold out.
	 */
	public static String[] shopMessages = { "购   买", "购买成功", "余额不足", "物品已卖完" };

	/**
	 * Target already dead, target not dead, target status normal, smoke bomb not usable in this
	 * battle.
	 */
	public static String[] battleMessages = { "目标角色已死亡", "目标角色未死亡", "目标状态正常", "此战斗不能使用烟幕弹" };

	public static String[] rewardLabels = { "获得金钱:", "获得魔灵石:", "获得物品:" };

	public static String requiredQiLabel = "所需真气:";
	public static String[] saveConfirmMessages = { "确定覆盖存档", "确定存档" };
	/**
	 * One "no save" label per save slot; the array is public and mutable, so entries can be
	 * replaced at run time.
	 */
	public static String[] slotLabels = { "无存档", "无存档", "无存档" };
	public static String continuePrompt = "按确认键继续";
	public static String[] escapeResults = { "逃跑成功", "逃跑失败" };
	public static String[] battleResults = { "战斗胜利", "战斗失败" };
	/**
	 * Same text as continuePrompt.
	 */
	public static String continueHint = "按确认键继续";

	/**
	 * Entries 3 and 4, and 3 with 7, are fragments whose escaped quotes open and close a quoted
	 * name, as in raising that name to level two or five.
	 */
	public static String[] levelUpMessages = { "魔灵石不足", "升级", "升级成功", "请先将\"", "\"升至第二级", "领悟技能：",
			"招式选项中可查看技能描述", "\"升至第五级" };

	public static String musicPrompt = "是否开启音乐";
	public static String exitPrompt = "是否退出游戏";
	public static String mainMenuPrompt = "是否返回主菜单";
	public static String[] promoLines = { "更多精彩游戏", "尽在游戏频道", "" };
	public static String[] menuItems = { "继续游戏", "游戏存档", "读取存档", "游戏音乐", "游戏帮助", "返回主菜单" };

	/**
	 * Headings alternate with paragraphs, and empty strings separate the sections.
	 */
	public static final String[] helpText = {
			"游戏帮助",
			"    《梦续国-有情天地》是一款以穿越题材为游戏故事主线的回合制角色扮演类游戏。在本作中您可以在欣赏游戏流程剧情的同时充分享受到回合制游戏的轻松与休闲感。本帮助主题旨在能帮助您更好的了解游戏内容及游戏基本操作指南。 ",
			"",
			"游戏规则",
			"     依照游戏主线剧情的发展进行游戏，将有美艳的女主角与其他强力输出角色加入您的战斗队伍；通过击杀怪物与进行调查可获得丰富的装备与道具；使用魔灵石打通经脉可使角色拥有愈加强大的新生技能；强大的队友支撑、及时的装备更换，合理的技能提升，将使您成为穿越三国乱世的第一勇者。",
			"",
			"操作说明",
			"方向键：控制方向",
			"确认键:确定、对话、宝箱",
			"菜单：菜单"

	};

	public static String[] serviceInfo = { "客服电话", "4000-000-000" };

	// 小贴士
	public static final String[] tips = { "魔灵石用于提升角色经脉", "使用药品将消耗一轮出手", "战斗商店可随时购买药品", "提升经脉可以领悟新技能",
			"技能升级才能发挥最大威力", "隐藏商人出售魔灵石", "开启宝箱获得各种道具", "城郡商人处可以购买装备", "请注意及时存储游戏进度",
			"请注意及时存储游戏进度" };

	/**
	 * Drops every entry; removeCache drops one key.
	 */
	public static void clearCache() {
		cache.clear();
	}

	/**
	 * 从cache中移除指定key
	 */
	public static void removeCache(String key) {
		cache.remove(key);
	}

}
