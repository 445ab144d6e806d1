/*
 * Holds a member's id and current hit points, both public and changeable.
 */
package current;

/**
 * A party member's id and hit points.
 */
public final class MemberStats {
	public int id;
	public int hp;

	public MemberStats(int id, int hp) {
		this.id = id;
		this.hp = hp;
	}

	public int currentHp() {
		return hp;
	}
}
