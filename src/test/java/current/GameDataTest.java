/*
 * Checks GameData's stock, money and item-file rules on a game built from a fresh DataTable. JUnit
 * makes a new instance for each test, so every test starts with empty stocks and START_MONEY. The
 * ids used must exist in the item file.
 */
package current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.DataTable;

public class GameDataTest {
	private final GameData data = new GameData(new DataTable());

	@Test
	public void addingStopsAtTheCarryLimitAndReturnsWhatWasAdded() {
		RewardItem herb = data.getItem(1);
		// 95 fit at first; then only 4 of 9 fit under the limit of 99, and a full stack takes
		// none.
		assertEquals(95, data.addItems(herb, 95));
		assertEquals(4, data.addItems(herb, 9));
		assertEquals(GameData.CARRY_LIMIT, data.findItemStock(1)[1]);
		assertEquals(0, data.addItems(herb, 1));
		ShopEquipment sword = data.getEquipment(101);
		// Adding zero returns 0 and creates no entry.
		assertEquals(0, data.addEquipment(sword, 0));
		assertNull(data.findEquipmentStock(101));
		assertEquals(3, data.addEquipment(sword, 3));
		assertEquals(1, data.equipmentStock.size());
	}

	@Test
	public void removingTakesAtMostWhatIsHeldAndDropsAnEmptyEntry() {
		data.addItems(data.getItem(2), 5);
		// With 5 held, taking 2 leaves 3; asking for 9 then takes only those 3 and drops the
		// entry.
		assertEquals(2, data.removeItems(2, 2));
		assertEquals(3, data.findItemStock(2)[1]);
		assertEquals(3, data.removeItems(2, 9));
		assertNull(data.findItemStock(2));
		assertEquals(0, data.removeItems(2, 1));
		assertEquals(0, data.removeEquipment(102, 1));
	}

	@Test
	public void moneyStopsAtTheMostGold() {
		data.spendMoney(1000);
		assertEquals(GameData.START_MONEY - 1000, data.money);
		// START_MONEY minus 1000 plus maxGold is more than maxGold, so the money is capped.
		data.addMoney(DataTable.maxGold);
		assertEquals(DataTable.maxGold, data.money);
	}

	@Test
	public void theGoodsComeFromTheItemFile() {
		RewardItem potion = data.getItem(2);
		assertEquals(30, potion.price);
		assertTrue(potion.hasImage);
		assertEquals("item_potion.png", potion.imageFile);
		assertTrue(data.getItem(3).locked);
		assertEquals(40, data.getEquipment(102).price);
		// Id 101 is equipment, so the item table has no entry for it.
		assertNull(data.getItem(101));
	}
}
