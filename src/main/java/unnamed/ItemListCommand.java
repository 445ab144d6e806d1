package unnamed;

import java.util.Vector;

/**
 * Opcode 3: a shop. mode 1 buys the goods, mode 2 sells what the player holds; multiplier scales
 * the prices. The six texts are handed to ItemTradeScreen, where an empty one keeps its default.
 */
final class ItemListCommand extends ScriptElement {
	Vector goods;
	String text1;
	String text2;
	String text3;
	String text4;
	String text5;
	String text6;
	int mode;
	int multiplier;

	ItemListCommand(Vector goods, String text1, String text2, String text3, String text4, String text5, String text6,
			int mode, int multiplier) {
		this.goods = goods;
		this.text1 = text1;
		this.text2 = text2;
		this.text3 = text3;
		this.text4 = text4;
		this.text5 = text5;
		this.text6 = text6;
		this.mode = mode;
		this.multiplier = multiplier;
	}

	void run(Game game) {
		new ItemTradeScreen(game, game.screenGraphics, goods, mode, multiplier, text1, text2, text3, text4, text5, text6).run();
	}
}
