/*
 * Checks Condition.isMet and Condition.anyActive against fresh game data whose party members have
 * set hit points. A Condition carries three checks, and the tests show three rules. A check given
 * -1 is skipped. Every check that is not skipped must hold. A condition with all three checks
 * skipped is never met.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import current.GameData;

public class ConditionTest {
	private GameData party;

	@Before
	public void newGame() throws Exception {
		party = Emulator.newGameData();
		// member 2 at 4 of 10 hp, member 3 (roster slot 2) at 7 of 10
		party.party[1].stats.hp = 4;
		party.roster[2].stats.hp = 7;
	}

	@Test
	public void eachCheckAlone() {
		assertTrue(new Condition(1, -1, 0, -1, 0).isMet());
		assertFalse(new Condition(2, -1, 0, -1, 0).isMet());
		// Member 2 is at 4 of 10 hp, which is 40 percent. A bound of 40 holds and 39 does not, so
		// the check passes when the share is at most the bound.
		assertTrue(new Condition(-1, 2, 40, -1, 0).isMet());
		assertFalse(new Condition(-1, 2, 39, -1, 0).isMet());
		assertFalse(new Condition(-1, 1, 90, -1, 0).isMet());
		// Roster slot 2 is at 7 of 10, which is 70 percent, so a bound of 70 holds and 69 fails in
		// the same way.
		assertTrue(new Condition(-1, -1, 0, 2, 70).isMet());
		assertFalse(new Condition(-1, -1, 0, 2, 69).isMet());
	}

	@Test
	public void allThreeMustHold() {
		assertTrue(new Condition(1, 2, 50, 2, 70).isMet());
		assertFalse(new Condition(1, 2, 50, 2, 60).isMet());
		// The checks are the same ones that held just above, but the changed activeId makes the
		// first check fail, and with it the whole condition.
		party.activeId = 3;
		assertFalse(new Condition(1, 2, 50, 2, 70).isMet());
	}

	@Test
	public void anInactiveConditionIsNeverMet() {
		Condition inactive = new Condition(-1, -1, 0, -1, 0);
		assertFalse(inactive.isMet());
		Vector conditions = new Vector();
		assertFalse(Condition.anyActive(conditions));
		conditions.addElement(inactive);
		assertFalse(Condition.anyActive(conditions));
		assertFalse(Condition.anyActive(null));
		// Roster slot 0 with a bound of 100 is met here, so one active condition that is met is
		// enough for anyActive.
		conditions.addElement(new Condition(-1, -1, 0, 0, 100));
		assertTrue(Condition.anyActive(conditions));
	}
}
