/*
 * A plain equipment record filled by GameData.readGoods, without the locked flag or image file
 * that items have.
 */
package current;

/**
 * A piece of equipment, as the item file gives it.
 */
public final class ShopEquipment {
	public int id;
	public int price;
	public int icon;
	public String name;
	public String description;
	public boolean sellable;
}
