/*
 * Splits an effect sheet into frameCount equal columns in one row, and gives each frame its delay
 * from AnimationData.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An effect's sheet as a sprite whose frames each last the effect's delay for it.
 */
public final class SpriteAnimation extends Sprite {
	Frame[] frames;
	int frameIndex;

	static final class Frame {
		int duration;
	}

	SpriteAnimation(Image image, AnimationData data) {
		super(image, image.getWidth() / data.frameCount, image.getHeight());
		frames = new Frame[data.frameCount];
		// frameDelays must hold at least frameCount values, or this loop throws.
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new Frame();
			frames[i].duration = data.frameDelays[i];
		}
	}

	final Frame currentFrame() {
		return frames[frameIndex];
	}

	public void nextFrame() {
		// frameIndex follows the sprite's own frame, which wraps to 0 after the last, so
		// currentFrame always gives the delay of the frame now shown.
		super.nextFrame();
		frameIndex = getFrame();
	}
}
