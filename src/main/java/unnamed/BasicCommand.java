/*
 * Reads one int from the stream and marks itself as type 0; its run is the inherited one, which
 * does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Command type 0 of opcode -6. No file gives its layout, so it reads the fewest fields its name
 * implies: one int. It is read and kept.
 */
final class BasicCommand extends ScriptElement {
	int value;

	BasicCommand(DataInputStream stream) throws IOException {
		type = 0;
		value = stream.readInt();
	}
}
