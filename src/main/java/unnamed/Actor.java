/*
 * A sprite for a map character whose frame size comes from splitting its sheet into 3 columns and
 * 4 rows. Game sets defaultFrame to facing * 3 + 1 and sets currentFrame around it, then passes
 * currentFrame to setFrame just before painting.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A character on the map (kind 1 the player, 2 and 3 events). Its sheet has 3 columns and 4 rows:
 * one row for each facing (down, left, right, up), standing in the middle column. defaultFrame is
 * the standing frame of its facing, currentFrame the frame drawn next.
 */
public final class Actor extends Sprite {
	int kind;
	String defaultAnimName;
	int currentFrame;
	int defaultFrame = 1;

	Actor(int kind, String imageName) {
		this(kind, imageName, Timing.loadImage("/images/" + imageName));
	}

	private Actor(int kind, String imageName, Image image) {
		// A 72 x 128 image gives 24 x 32 frames. A null image from loadImage fails here.
		super(image, image.getWidth() / 3, image.getHeight() / 4);
		this.kind = kind;
		this.defaultAnimName = imageName;
		this.currentFrame = defaultFrame;
	}

	/**
	 * Draws the actor from another sheet of columns x rows frames, kept where it stands.
	 */
	final void setAnimation(String imageName, int columns, int rows) {
		Image image = Timing.loadImage("/images/" + imageName);
		// The position is saved and set again, so the new sheet draws at the same top-left corner.
		int x = getX();
		int y = getY();
		setImage(image, image.getWidth() / columns, image.getHeight() / rows);
		setPosition(x, y);
	}
}
