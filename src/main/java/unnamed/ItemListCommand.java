/*
 * Holds one shop's goods, texts, mode and price multiplier as parsed by its reader. Running it
 * opens an ItemTradeScreen on the game's screen graphics with these values and returns only when
 * that screen's run returns, so the page's next command waits for the shop to close.
 */
package unnamed;

import java.util.Vector;

/**
 * Opcode 3: a shop. mode 1 buys the goods, mode 2 sells what the player holds; multiplier scales
 * the prices. The texts are handed to ItemTradeScreen, where an empty one keeps its default.
 */
final class ItemListCommand extends ScriptElement {
	Vector goods;
	String title;
	String header;
	String stockText;
	String notOwnedText;
	String cannotCarryText;
	String tooExpensiveText;
	int mode;
	int multiplier;

	ItemListCommand(Vector goods, String title, String header, String stockText, String notOwnedText,
			String cannotCarryText, String tooExpensiveText, int mode, int multiplier) {
		this.goods = goods;
		this.title = title;
		this.header = header;
		this.stockText = stockText;
		this.notOwnedText = notOwnedText;
		this.cannotCarryText = cannotCarryText;
		this.tooExpensiveText = tooExpensiveText;
		this.mode = mode;
		this.multiplier = multiplier;
	}

	void run(Game game) {
		// The arguments follow the screen's constructor order, in which mode and multiplier come
		// before the texts, unlike this class's fields.
		new ItemTradeScreen(game, game.screenGraphics, goods, mode, multiplier, title, header, stockText, notOwnedText,
				cannotCarryText, tooExpensiveText).run();
	}
}
