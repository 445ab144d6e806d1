/*
 * Links an event to its stage, its ordered pages and the actor that Game.newGame gives it.
 */
package unnamed;

import java.util.Vector;

/**
 * An event of a map: its pages, and the actor that stands for it on its spawn tile.
 */
public final class MapEvent {
	Stage stage;
	Vector pages = new Vector();
	Actor actor;

	MapEvent(Stage stage) {
		this.stage = stage;
	}
}
