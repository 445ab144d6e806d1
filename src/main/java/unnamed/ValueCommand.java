/*
 * Keeps two ints that its reader parsed; its run stays the inherited default and does nothing.
 */
package unnamed;

/**
 * Opcode 11: two values. It is read and kept.
 */
final class ValueCommand extends ScriptElement {
	int value1;
	int value2;

	ValueCommand(int value1, int value2) {
		this.value1 = value1;
		this.value2 = value2;
	}
}
