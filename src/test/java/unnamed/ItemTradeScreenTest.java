/*
 * Runs ItemTradeScreen on scripted key states against fresh game data. It checks money, stock and
 * the list after a purchase and after a sale, using the item prices the tools write. Each screen
 * draws into an off-screen 176 by 220 image, so assertBarOn can find the highlighted row from its
 * pixels after the run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import current.GameData;

public class ItemTradeScreenTest {

	private Image shown;

	/**
	 * The fifth argument, 2, is the price multiplier. The keys are GameCanvas states: 64 is DOWN,
	 * 32 RIGHT, 4 LEFT, 2 UP and 256 FIRE.
	 */
	private ItemTradeScreen screen(Vector goods, int mode, int... keys) {
		shown = Image.createImage(176, 220);
		return new ItemTradeScreen(Emulator.keys(keys), shown.getGraphics(), goods, mode, 2, "", "", "", "", "", "");
	}

	/**
	 * Of the first three rows (18 px apart from originY + 45), the bar covers this one only: its
	 * pixel left of the icon differs from the other two.
	 */
	private void assertBarOn(int row) {
		int[] pixels = new int[3];
		for (int r = 0; r < 3; r++) {
			// Samples one pixel at the vertical centre of each row, 9 px below its top.
			shown.getRGB(pixels, r, 1, Timing.originX + 4, Timing.originY + 45 + 18 * r + 9, 1, 1);
		}
		for (int r = 0; r < 3; r++) {
			// The expected row must differ from both others, and every other row must match at
			// least one of its neighbours.
			assertEquals("row " + r, r == row, pixels[r] != pixels[(r + 1) % 3] && pixels[r] != pixels[(r + 2) % 3]);
		}
	}

	@Test(timeout = 30000)
	public void buyingThreeChargesPriceTimesThreeTimesTheMultiplier() throws Exception {
		GameData data = Emulator.newGameData();
		Vector goods = new Vector();
		goods.addElement(data.getEquipment(101));
		goods.addElement(data.getItem(1));
		// down to the herb, three more, FIRE, then LEFT for yes and FIRE; F2 leaves
		ItemTradeScreen shop = screen(goods, 1, 64, 32, 32, 32, 256, 0, 0, 4, 256, 0, -7);
		shop.run();
		// The herb costs 10, so three at a multiplier of 2 take 60.
		assertEquals(GameData.START_MONEY - 10 * 3 * 2, data.money);
		assertEquals(3, data.findItemStock(1)[1]);
		assertEquals(3, shop.stockInfo[1]);
		// Only the herb was chosen, so the sword is not in stock.
		assertNull(data.findEquipmentStock(101));

		// down to the herb and up again: the bar is on the sword's row
		screen(goods, 1, 64, 2, -7).run();
		assertBarOn(0);
	}

	@Test(timeout = 30000)
	public void sellingPaysPriceOverTheMultiplierAndAnEmptyEntryLeavesTheList() throws Exception {
		GameData data = Emulator.newGameData();
		data.addItems(data.getItem(1), 2);
		data.addEquipment(data.getEquipment(102), 1);
		data.addEquipment(data.getEquipment(103), 1);
		// three of the herb are asked for, two are held: both are sold; F2 leaves
		ItemTradeScreen shop = screen(null, 2, 32, 32, 32, 256, 0, 0, 4, 256, 0, -7);
		shop.run();
		// Selling divides by the multiplier: 10 / 2 = 5 per herb, twice, adds 10.
		assertEquals(GameData.START_MONEY + 10 / 2 * 2, data.money);
		// With none held, the herb has no stock entry left.
		assertNull(data.findItemStock(1));
		// the shield is left; the clothes cannot be sold
		assertEquals(1, shop.items.size());
		assertEquals(data.getEquipment(102).name, ((current.ShopEquipment) shop.items.elementAt(0)).name);
		assertBarOn(0);
	}
}
