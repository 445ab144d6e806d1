/*
 * Keeps the caller's condition arrays and two branch vectors by reference; its run stays the
 * inherited default and does nothing.
 */
package unnamed;

import java.util.Vector;

/**
 * Opcode 38: condition arrays, each led by its kind, and two branch lists. It is read and kept.
 */
final class MultiConditionCommand extends ScriptElement {
	Vector conditions;
	Vector branch0;
	Vector branch1;

	MultiConditionCommand(Vector conditions, Vector branch0, Vector branch1) {
		this.conditions = conditions;
		this.branch0 = branch0;
		this.branch1 = branch1;
	}
}
