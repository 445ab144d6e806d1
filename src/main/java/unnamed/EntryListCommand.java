/*
 * Keeps the caller's vector of entries by reference and reads one int of its own from the stream
 * after it; run stays the default and does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Opcode 9: the entries of the list opened last. No file gives the rest of its layout, so it reads
 * the fewest fields its name implies: one int. It is read and kept.
 */
final class EntryListCommand extends ScriptElement {
	Vector entries;
	int value;

	EntryListCommand(Vector entries, DataInputStream stream) throws IOException {
		this.entries = entries;
		value = stream.readInt();
	}
}
