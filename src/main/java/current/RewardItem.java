/*
 * A plain record of one item, filled field by field by GameData.readGoods; hasImage is true
 * exactly when imageFile is non-empty.
 */
package current;

/**
 * An item, as the item file gives it. icon is a frame of the six-frame icon sheet.
 */
public final class RewardItem {
	public int id;
	public int price;
	public int icon;
	public String name;
	public String description;
	public boolean locked;
	public boolean sellable;
	public boolean hasImage;
	public String imageFile;
}
