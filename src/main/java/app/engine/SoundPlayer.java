package app.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.dalrevan.GirlsCard13Lite.R;

/**
 * Slot 0 of player holds the background track; slots 1 to 19 are reused in turn for effects.
 */
public final class SoundPlayer{
	private boolean looping;
	private int rawBaseId;
	private MediaPlayer[] player;
	private boolean enabled;
	public int currentSound;
	private int nextSlot;
	// Non-zero while the background track is being loaded
	static int loading;
	Context context;
	private boolean paused;
	public SoundPlayer()
	{
		this.paused = false;
		this.player = new MediaPlayer[20];
		this.enabled = true;
		this.nextSlot = 1;
		this.currentSound = -1;
	}
	public final void init(final Context context) {
		this.paused = false;
		this.context = context;
		this.rawBaseId = R.raw.m00;
		new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}
	public final void pause() {
		if (!this.enabled) {
			return;
		}
		this.paused = true;
		this.stopMusic();
	}
	
	/**
	 * Plays a background track on a new thread. Unless restart is true, a call for the track already
	 * playing is ignored. The static loading flag makes any call during a load return without
	 * effect.
	 */
	public final void play(final int currentSound, final boolean looping, final boolean restart) {
		if (this.paused) {
			return;
		}
		if (this.enabled && currentSound >= 0) {
			this.looping = looping;
			boolean alreadyPlaying = false;
			try {
				// If querying the old player throws, it is dropped and the load guard is cleared,
				// so the new track can still start.
				if (!restart && this.currentSound == currentSound && this.player[0] != null && this.player[0].isPlaying()) {
					alreadyPlaying = true;
				}
			}
			catch (Exception ex2) {
				SoundPlayer.loading = 0;
				this.player[0] = null;
			}
			if (alreadyPlaying || SoundPlayer.loading > 0) {
				return;
			}
			// Set before the thread starts so that repeat calls return at the check above until
			// the track is prepared or fails.
			SoundPlayer.loading = 1;
			this.currentSound = currentSound;
			new Thread() {
				@Override
				public final void run() {
					synchronized (SoundPlayer.this) {
						try {
							if (SoundPlayer.this.player[0] != null) {
								SoundPlayer.this.player[0].stop();
								Thread.sleep(50L);
								SoundPlayer.this.player[0].release();
								SoundPlayer.this.player[0] = null;
							}
							SoundPlayer.this.player[0] = new MediaPlayer();
							if (SoundPlayer.this.player[0] != null) {
								// The track index is added to the id of R.raw.m00, so indices select
								// resources by their offset from that id.
								final AssetFileDescriptor descriptor = SoundPlayer.this.context.getResources().openRawResourceFd(SoundPlayer.this.rawBaseId + SoundPlayer.this.currentSound);
								if (descriptor != null) {
									SoundPlayer.this.player[0].reset();
									try {
										SoundPlayer.this.player[0].setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
									}
									finally {
										descriptor.close();
									}
									if (SoundPlayer.this.looping) {
										SoundPlayer.this.player[0].setLooping(true);
									}
									// prepareAsync returns before the player is ready, so start
									// happens here, unless pause() came during the load (resume()
									// loads the track again). Clearing loading here is what lets the
									// next play call through.
									SoundPlayer.this.player[0].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public final void onPrepared(final MediaPlayer mediaPlayer) {
											try {
												if (SoundPlayer.this.player[0] != null && !SoundPlayer.this.paused) {
													SoundPlayer.this.player[0].start();
												}
												SoundPlayer.loading = 0;
											}
											catch (Exception ex) {
												SoundPlayer.loading = 0;
											}
										}
									});
									SoundPlayer.this.player[0].prepareAsync();
									// Returning skips the reset below, so loading stays 1 until
									// onPrepared runs.
									return;
								}
							}
						}
						catch (Exception ex2) {
							SoundPlayer.loading = 0;
							if (SoundPlayer.this.player[0] != null) {
								SoundPlayer.this.player[0].release();
							}
							SoundPlayer.this.player[0] = null;
							return;
						}
						// Reached when no descriptor was opened. Clearing loading keeps later calls
						// from being blocked forever.
						SoundPlayer.loading = 0;
					}
				}
			}.start();
		}
	}
	
	/**
	 * Returns the slot used (1 to 19), or -1 when paused, disabled, given a negative index, or on
	 * any failure. After slot 19 the next effect goes to slot 1, so slot 0 is never touched here.
	 */
	public final int playEffect(final int sound) {
		int slot = -1;
		if (!this.paused && this.enabled && sound >= 0) {
			try {
				if(this.player[this.nextSlot] != null) {
					this.player[this.nextSlot].release();
					this.player[this.nextSlot] = null;
				}
				this.player[this.nextSlot] = new MediaPlayer();

				final AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(this.rawBaseId + sound);

				player[this.nextSlot].setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				// prepare() is synchronous and runs on the calling thread.
				this.player[this.nextSlot].prepare();
				this.player[this.nextSlot].setLooping(false);
				this.player[this.nextSlot].start();
				this.player[this.nextSlot].setVolume(1.0f, 1.0f);
				descriptor.close();

				slot = this.nextSlot;
				final int nextSlot = slot + 1;
				this.nextSlot = nextSlot;
				if (nextSlot >= 20) {
					this.nextSlot = 1;
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
		return slot;
	}

	/**
	 * Passes true to force a restart, because pause() stopped the track that currentSound still
	 * names.
	 */
	public final void resume() {
		if (!this.enabled) {
			return;
		}
		this.paused = false;
		try {
			play(this.currentSound, this.looping, true);
		}
		catch (final Exception ex) {}
	}
	
	/**
	 * Stops the background track on a new thread and clears loading, so this returns before the
	 * player is released. The thread first waits for a load in flight to hand over its player. A
	 * stop from pause() that resume() has overtaken does nothing: resume() has loaded the track
	 * again or, during a load, left that load to start it.
	 */
	public final void stopMusic() {
		if (!this.enabled) {
			return;
		}
		final boolean wasPaused = this.paused;
		new Thread() {
				@Override
				public final void run() {
					synchronized (SoundPlayer.this) {
						try {
							if (wasPaused && !SoundPlayer.this.paused) {
								return;
							}
							if (SoundPlayer.this.player[0] != null) {
								SoundPlayer.this.player[0].stop();
								Thread.sleep(50L);
								SoundPlayer.this.player[0].release();
								SoundPlayer.this.player[0] = null;
							}
							SoundPlayer.loading = 0;
						} catch (Exception ex) {}
					}
				}
			}.start();
	}
	
	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
}
