/*
 * Reads one int and records the command type that its reader passes in, for the types that have no
 * class of their own; its run does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Every other command type of opcode -6. No file gives its layout, so it reads the fewest fields
 * its name implies: one int, kept with its type. It is read and kept.
 */
final class GenericCommand extends ScriptElement {
	int value;

	GenericCommand(DataInputStream stream, int commandType) throws IOException {
		type = commandType;
		value = stream.readInt();
	}
}
