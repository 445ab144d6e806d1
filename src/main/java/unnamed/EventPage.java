/*
 * Holds the ordered commands of one page. The first constructor tags a common event with its type
 * and param; the second ties a page to its map event and entry list. run executes the commands in
 * insertion order on the calling thread.
 */
package unnamed;

import java.util.Vector;

/**
 * A page of commands: a map event's page, or a common event read by Stage.loadSequence.
 */
public final class EventPage {
	Vector commands = new Vector();
	MapEvent event;
	Vector entries;
	byte type;
	short param;

	EventPage(byte type, short param) {
		this.type = type;
		this.param = param;
	}

	EventPage(MapEvent event, Vector entries) {
		this.event = event;
		this.entries = entries;
	}

	/**
	 * Runs the commands in order; each returns when it is done.
	 */
	final void run(Game game) {
		for (int i = 0; i < commands.size(); i++) {
			((ScriptElement) commands.elementAt(i)).run(game);
		}
	}
}
