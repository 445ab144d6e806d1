/*
 * Keeps a pair of ints that its reader parsed; its run stays the inherited default and does
 * nothing.
 */
package unnamed;

/**
 * Opcode 48: a pair of values. It is read and kept.
 */
final class ValuePairCommand extends ScriptElement {
	int first;
	int second;

	ValuePairCommand(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
