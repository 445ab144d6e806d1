/*
 * Base of all page commands: subclasses that act override run, and the rest inherit this empty
 * one.
 */
package unnamed;

/**
 * A command of an event page. type is its kind, and run does what the command does when its page
 * runs. A command that the game only reads and keeps uses this default, which does nothing.
 */
public class ScriptElement {
	int type;

	void run(Game game) {
	}
}
