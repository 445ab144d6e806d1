/*
 * Describes an effect for SpriteAnimation. That class splits imageName's sheet into frameCount
 * equal columns and gives frame i the delay frameDelays[i], so the array must hold at least
 * frameCount values.
 */
package unnamed;

/**
 * An effect: its sheet, where it sits in whole 24 px cells left of and above its target, and how
 * long each of its frames shows in ms.
 */
public final class AnimationData {
	String imageName;
	int offsetColumn;
	int offsetRow;
	int frameCount;
	int[] frameDelays;

	AnimationData(String imageName, int offsetColumn, int offsetRow, int frameCount, int[] frameDelays) {
		this.imageName = imageName;
		this.offsetColumn = offsetColumn;
		this.offsetRow = offsetRow;
		this.frameCount = frameCount;
		this.frameDelays = frameDelays;
	}
}
