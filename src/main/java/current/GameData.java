/*
 * Holds one game's state and serves it to the shops and scripts. The constructor builds the roster
 * from the DataTable, adds two shop categories and reads the item file into two id-keyed tables,
 * which getItem and getEquipment look up. Holdings are kept apart in itemStock and equipmentStock
 * as int[]{id, count} entries. The public find, add and remove methods all route through the three
 * private static helpers, so both stocks follow the same rules: at most CARRY_LIMIT of one id, one
 * entry per id, and no entry with a count of zero.
 */
package current;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.DataTable;

/**
 * One game's state: money, the stock of items and equipment as {id, count} entries, the party, and
 * the goods read from the item file /data/items.
 */
public final class GameData {
	/**
	 * The most of one item, or one piece of equipment, that can be carried.
	 */
	public static final int CARRY_LIMIT = 99;
	public static final int START_MONEY = 3000;

	public int money = START_MONEY;
	/**
	 * Each element is an int[2] of {id, count}; while add and remove are its only writers, a count
	 * stays between 1 and CARRY_LIMIT.
	 */
	public Vector itemStock = new Vector();
	public Vector equipmentStock = new Vector();
	public Vector categories = new Vector();
	/**
	 * The stats id of the leading member; a new game sets it to roster[0]'s id, which is 1.
	 */
	public int activeId;
	/**
	 * party and roster start as the same array object, so writing an element of one shows through
	 * the other.
	 */
	public PartyMember[] party;
	public PartyMember[] roster;
	/**
	 * Keyed by Integer id and filled once by readGoods; a later record with the same id replaces
	 * the earlier one.
	 */
	private Hashtable items = new Hashtable();
	private Hashtable equipment = new Hashtable();

	/**
	 * A new game: partySize members of maxHp from the table, all in the party, the first leading.
	 */
	public GameData(DataTable table) {
		// The table must give a partySize of at least one, or roster[0] below throws; a size of 3
		// gives ids 1, 2 and 3, each starting at maxHp.
		roster = new PartyMember[table.partySize];
		for (int i = 0; i < roster.length; i++) {
			roster[i] = new PartyMember(i + 1, table.maxHp);
		}
		party = roster;
		activeId = roster[0].stats.id;
		// The categories go in at fixed indexes 0 and 1; readGoods runs last, so both tables are
		// filled before the constructor returns.
		categories.addElement(new ShopCategory("道具"));
		categories.addElement(new ShopCategory("裝備"));
		readGoods();
	}

	/**
	 * Each record: kind (0 item, 1 equipment), id, name, description, price, icon, sellable,
	 * locked and image file ("" for none).
	 */
	private void readGoods() {
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/data/items"));
		try {
			// The file starts with a record count, and the fields are read in the order they were
			// written, so this must match the file exactly.
			for (int count = in.readInt(); count > 0; count--) {
				byte kind = in.readByte();
				int id = in.readInt();
				String name = in.readUTF();
				String description = in.readUTF();
				int price = in.readInt();
				// The icon is one signed byte, so a stored value above 127 comes back negative.
				int icon = in.readByte();
				boolean sellable = in.readBoolean();
				boolean locked = in.readBoolean();
				String imageFile = in.readUTF();
				// Any kind other than 0 is treated as equipment.
				if (kind == 0) {
					RewardItem item = new RewardItem();
					item.id = id;
					item.name = name;
					item.description = description;
					item.price = price;
					item.icon = icon;
					item.sellable = sellable;
					item.locked = locked;
					item.imageFile = imageFile;
					// hasImage is derived from the file name, so an empty name means no image.
					item.hasImage = imageFile.length() > 0;
					items.put(new Integer(id), item);
				} else {
					ShopEquipment piece = new ShopEquipment();
					piece.id = id;
					piece.name = name;
					piece.description = description;
					piece.price = price;
					piece.icon = icon;
					piece.sellable = sellable;
					equipment.put(new Integer(id), piece);
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null for an id the file did not give as an item; an equipment id such as 101 finds nothing
	 * here, because the two tables are separate.
	 */
	public RewardItem getItem(int id) {
		return (RewardItem) items.get(new Integer(id));
	}

	public ShopEquipment getEquipment(int id) {
		return (ShopEquipment) equipment.get(new Integer(id));
	}

	/**
	 * Returns the stored entry itself, so writing entry[1] changes the stock; null when none of
	 * that id is held.
	 */
	public int[] findItemStock(int id) {
		return find(itemStock, id);
	}

	public int[] findEquipmentStock(int id) {
		return find(equipmentStock, id);
	}

	/**
	 * Returns the count actually added, which is less than n when the stack nears the carry limit.
	 */
	public int addItems(RewardItem item, int n) {
		return add(itemStock, item.id, n);
	}

	public int addEquipment(ShopEquipment piece, int n) {
		return add(equipmentStock, piece.id, n);
	}

	public int removeItems(int id, int n) {
		return remove(itemStock, id, n);
	}

	public int removeEquipment(int id, int n) {
		return remove(equipmentStock, id, n);
	}

	/**
	 * Money stops at DataTable.maxGold.
	 */
	public void addMoney(int n) {
		// If maxGold were 5000, money of 4990 plus 20 would stop at 5000.
		money = Math.min(money + n, DataTable.maxGold);
	}

	public void spendMoney(int n) {
		money -= n;
	}

	/**
	 * Linear scan in insertion order; add never creates a second entry for an id, so the first
	 * match is the only one.
	 */
	private static int[] find(Vector stock, int id) {
		for (int i = 0; i < stock.size(); i++) {
			int[] entry = (int[]) stock.elementAt(i);
			if (entry[0] == id) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Adds up to the carry limit and returns how many were added.
	 */
	private static int add(Vector stock, int id, int n) {
		int[] entry = find(stock, id);
		// With 95 held, n = 9 gives min(9, 99 - 95) = 4. When n is zero or less, or the stack is
		// full, added is not positive and nothing changes.
		int added = Math.min(n, CARRY_LIMIT - (entry == null ? 0 : entry[1]));
		if (added > 0) {
			// A new entry is made only when something is added, so adding zero never leaves an
			// entry with a count of zero.
			if (entry == null) {
				entry = new int[] { id, 0 };
				stock.addElement(entry);
			}
			entry[1] += added;
		}
		return added;
	}

	/**
	 * Takes at most what is held, drops an entry that reaches zero and returns how many were
	 * taken.
	 */
	private static int remove(Vector stock, int id, int n) {
		int[] entry = find(stock, id);
		if (entry == null) {
			return 0;
		}
		// With 3 held and n = 9, taken is 3 and the entry is emptied.
		int taken = Math.min(n, entry[1]);
		entry[1] -= taken;
		if (entry[1] == 0) {
			// Dropping the emptied entry keeps every stored entry at a count of at least one.
			stock.removeElement(entry);
		}
		return taken;
	}
}
