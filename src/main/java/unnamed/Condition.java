/*
 * Stores up to three optional party checks and reports whether all of the enabled ones hold
 * against RPGMIDlet.instance.gameData; anyActive lets a caller tell whether a Vector holds any
 * condition with a check enabled.
 */
package unnamed;

import current.RPGMIDlet;

import java.util.Vector;

public final class Condition {

	Vector conditions;

	// 角色ID满足条件
	private boolean hasId = false;
	private int id;

	// 同伴列表中角色等于这个ID 并且体力小于等于多少%的条件
	private boolean hasGroup = false;
	private int groupId;
	private int maxPercent;

	// 指定角色 并且体力小于等于x%
	private boolean hasSlot = false;
	private int slot, slotPercent;

	boolean active = false;

	/**
	 * Passing -1 for id, groupId or slot turns that check off, and maxPercent or slotPercent is
	 * then ignored.
	 */
	public Condition(int id, int groupId, int maxPercent, int slot, int slotPercent) {

		if (id != -1) {
			hasId = true;
			active = true;
			this.id = id;
		}

		if (groupId != -1) {
			hasGroup = true;
			active = true;
			this.groupId = groupId;
			this.maxPercent = maxPercent;
		}

		if (slot != -1) {
			hasSlot = true;
			active = true;
			this.slot = slot;
			this.slotPercent = slotPercent;
		}
	}

	public static boolean anyActive(Vector conditions) {
		if (conditions != null) {
			for (int i = 0; i < conditions.size(); i++) {
				if (((Condition) conditions.elementAt(i)).active) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 条件满足的返回true.当前主角的ID匹配 并且指定同伴体力小于等于X%并且指定角色体力小于等于x%
	 */
	public final boolean isMet() {
		
		// A condition built with all three checks off is never met.
		if (active) {
			// 当前ID匹配?
			boolean matchesId = hasId && RPGMIDlet.instance.gameData.activeId == id;
			boolean matchesGroup = false;
			
			if (hasGroup) {
				for (int i = 0; i < RPGMIDlet.instance.gameData.party.length; i++) {
					// Integer math truncates the percentage: 33 of 100 HP gives 3300/100 = 33, and
					// 1 of 3 HP gives 100/3 = 33.
					if (RPGMIDlet.instance.gameData.party[i].stats.id == groupId
							&& RPGMIDlet.instance.gameData.party[i].stats.currentHp()
									* 100
									/ RPGMIDlet.instance.gameData.party[i].maxHp() <= maxPercent) {
						matchesGroup = true;
					}
				}
			}
			boolean matchesSlot = false;
			if (hasSlot) {
				if (RPGMIDlet.instance.gameData.roster[slot].stats.currentHp() * 100
						/ RPGMIDlet.instance.gameData.roster[slot].maxHp() <= slotPercent) {
					matchesSlot = true;
				}
			}
	
			// A disabled check counts as passed, so the result is the AND of only the enabled
			// checks.
			return (!hasId || matchesId) & (!hasGroup || matchesGroup)
					& (!hasSlot || matchesSlot);
		}
		else
			return false;
	}
}
