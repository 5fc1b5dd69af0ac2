/*
 * Counts frames per one-second window to derive fps, and advances a static tick counter when more
 * than tickInterval milliseconds pass between calls; update is meant to run once per frame.
 */
package app.engine;

public final class FrameCounter{
	long windowStart;
	int framesInWindow;
	int fps;
	public static long lastFrameTime;
	public static long lastTick;
	static long tickInterval = 1L;
	public static int tickCount;
	public FrameCounter() {
		this.windowStart=0;
		this.framesInWindow=0;
		this.fps=0;
	}
	public final void reset() {
		lastFrameTime=0;
		lastTick=0;
		tickCount=0;
		tickInterval=1;
	}
	public final void update() {
		long currentTimeMillis = System.currentTimeMillis();
		lastFrameTime=currentTimeMillis;
		// Strictly greater: with tickInterval 16, a gap of exactly 16 ms adds no tick.
		if (currentTimeMillis - lastTick > tickInterval) {
			++tickCount;
			lastTick = currentTimeMillis;
		}
		int framesInWindow2 = this.framesInWindow + 1;
		this.framesInWindow = framesInWindow2;
		if (currentTimeMillis - this.windowStart >= 1000L) {
			this.fps = framesInWindow2;
			this.framesInWindow = 0;
			this.windowStart = currentTimeMillis;
		}
	}
	public final int getFps() {
		return this.fps;
	}
	public final void setCoarseInterval() {
		tickInterval = 16L;
	}
}
