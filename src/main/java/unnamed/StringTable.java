/*
 * Returns the game's fixed texts. Every call builds a new array, so a caller can write into a
 * returned char array, as the stock template expects, without changing what later calls return.
 */
package unnamed;

/**
 * The texts the screens show.
 */
public final class StringTable {

	public static String getTitle() {
		return "幻想之旅";
	}

	/**
	 * Rows 0 sound, 1 volume, 2 and 3 the lists, 4 info, 5 quit and 6 title.
	 */
	public static String[] loadMenuItems() {
		// Screens pick these entries by index, so the order must stay as the comment above lists
		// it.
		return new String[] { "音效", "音量", "操作說明", "製作名單", "遊戲資訊", "結束遊戲", "回到標題" };
	}

	public static String[] loadListA() {
		return new String[] { "方向鍵：移動", "確定鍵：調查、對話", "左軟鍵：選單", "右軟鍵：返回", "＊鍵：返回", "左右鍵：調整數量", "上下鍵：選擇",
				"商店中確定鍵：交易" };
	}

	public static String[] loadListB() {
		return new String[] { "企劃", "程式", "美術", "音樂", "測試", "特別感謝", "全體玩家" };
	}

	public static String[] loadInfoLines() {
		return new String[] { "幻想之旅", "版本 1.0", "右上數字為金錢" };
	}

	public static String yesText() {
		return "是";
	}

	public static String noText() {
		return "否";
	}

	public static String nothingToSellText() {
		return "沒有可以賣的東西。";
	}

	/**
	 * The count is written over the '/' and the cell after it.
	 */
	public static char[] stockTemplate() {
		// The count goes over the '/' and the space after it, so at most two digits fit, which is
		// enough for CARRY_LIMIT of 99.
		return "目前持有：/ 個".toCharArray();
	}

	public static char[] notOwnedText() {
		return "目前沒有持有。".toCharArray();
	}

	public static char[] cannotCarryText() {
		return "已經拿不下了。".toCharArray();
	}

	public static char[] notEnoughMoneyText() {
		return "金錢不足。".toCharArray();
	}

	public static String sellPromptText() {
		return "要賣嗎？";
	}

	public static String buyPromptText() {
		return "要買嗎？";
	}

	/**
	 * '0' to '9', and a blank at index 10.
	 */
	public static char[] digitChars() {
		return "0123456789 ".toCharArray();
	}
}
