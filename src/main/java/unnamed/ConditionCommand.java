/*
 * Built from values its caller has already read; the array and vectors are kept as given. Its run
 * stays the inherited default and does nothing.
 */
package unnamed;

import java.util.Vector;

/**
 * Opcode 2: a condition id and up to three branch lists. It is read and kept.
 */
final class ConditionCommand extends ScriptElement {
	int[] conditionIds;
	Vector branch0;
	Vector branch1;
	Vector branch2;

	ConditionCommand(int[] conditionIds, Vector branch0, Vector branch1, Vector branch2) {
		this.conditionIds = conditionIds;
		this.branch0 = branch0;
		this.branch1 = branch1;
		this.branch2 = branch2;
	}
}
