/*
 * Holds one int read from the stream on construction; a stream that ends too early makes the
 * constructor throw IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An entry of a list opened by opcode -4 (opcode -8). No file gives its layout, so it reads the
 * fewest fields its name implies: one int.
 */
final class ListEntry {
	int value;

	ListEntry(DataInputStream stream) throws IOException {
		value = stream.readInt();
	}
}
