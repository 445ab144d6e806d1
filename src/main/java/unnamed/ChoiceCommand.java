/*
 * Built from values its caller has already parsed; labels[i] and values[i] belong together. Its
 * run stays the inherited default and does nothing.
 */
package unnamed;

import java.util.Vector;

/**
 * Opcode 20: a choice of labelled values, with one branch list for each. It is read and kept.
 */
final class ChoiceCommand extends ScriptElement {
	int eventId;
	Vector branches;
	String[] labels;
	int[] values;
	int choiceCount;
	int extra;

	ChoiceCommand(int eventId, Vector branches, String[] labels, int[] values, int choiceCount, int extra) {
		this.eventId = eventId;
		this.branches = branches;
		this.labels = labels;
		this.values = values;
		this.choiceCount = choiceCount;
		this.extra = extra;
	}
}
