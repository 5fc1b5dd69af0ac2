package app.engine;

import graphics.Texture;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Despite its name, the set of textures that live in the current GL context. The Canvas adds a
 * texture when it uploads it; textures the asset caches drop are let go by the weak keys.
 */
public final class SoundManager{
	private final Canvas canvas;
	private final WeakHashMap<Texture, Boolean> textures;
	public SoundManager(final Canvas canvas) {
		this.canvas = canvas;
		this.textures = new WeakHashMap<>();
	}

	final synchronized void add(final Texture texture) {
		this.textures.put(texture, Boolean.TRUE);
	}

	/**
	 * Runs on the UI thread after the GL surface has paused, so no GL calls: the texture names
	 * are just forgotten with their context, and the Canvas drops its cached text.
	 */
	public final synchronized void release() {
		final Iterator<Texture> iterator = this.textures.keySet().iterator();
		while (iterator.hasNext()) {
			iterator.next().id = 0;
		}
		this.textures.clear();
		this.canvas.dropText();
	}
}
