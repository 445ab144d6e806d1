/*
 * Names one group of goods; every new GameData adds two of them.
 */
package current;

/**
 * A kind of goods a shop deals in.
 */
public final class ShopCategory {
	public String name;

	public ShopCategory(String name) {
		this.name = name;
	}
}
