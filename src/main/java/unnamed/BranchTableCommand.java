/*
 * Reads a slot index and keeps the branch lists stored at that index in both arrays. The lists are
 * shared rather than copied, and an index past either array's length throws.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Opcode 51. No file gives its layout, so it reads the fewest fields its name implies: the slot
 * whose two branch lists it keeps. It is read and kept.
 */
final class BranchTableCommand extends ScriptElement {
	Vector branch0;
	Vector branch1;

	BranchTableCommand(DataInputStream stream, Vector[] slots0, Vector[] slots1) throws IOException {
		int slot = stream.readInt();
		branch0 = slots0[slot];
		branch1 = slots1[slot];
	}
}
