/*
 * Reads one int and marks itself as type 14; its run is the inherited one, which does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Command type 14 of opcode -6. No file gives its layout, so it reads the fewest fields its name
 * implies: one int. It is read and kept.
 */
final class ExtendedCommand extends ScriptElement {
	int value;

	ExtendedCommand(DataInputStream stream) throws IOException {
		type = 14;
		value = stream.readInt();
	}
}
