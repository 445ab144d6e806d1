/*
 * Pairs a member's stats, which start at full health, with a maximum that has no setter.
 */
package current;

/**
 * A character of the party.
 */
public final class PartyMember {
	public MemberStats stats;
	private int maxHp;

	public PartyMember(int id, int maxHp) {
		this.stats = new MemberStats(id, maxHp);
		this.maxHp = maxHp;
	}

	public int maxHp() {
		return maxHp;
	}
}
