/*
 * Single shared instance, created when the class loads, whose two public listener fields are set
 * and read directly by other code. clearState drops both listeners at once.
 */
package com.teldatec.core.audio.player;

/**
 * Process-wide holder of the two audio player listeners that hear a player reset. The secondary
 * listener is told before the primary one by the presenter that resets the player.
 */
public final class AudioPlayerManager {

  private static AudioPlayerManager instance = new AudioPlayerManager();

  public ResetListener primaryListener;
  public ResetListener secondaryListener;

  public static AudioPlayerManager getInstance() {
    return instance;
  }

  private AudioPlayerManager() {
  }

  /**
   * Forgets both listeners.
   */
  public void clearState() {
    primaryListener = null;
    secondaryListener = null;
  }

  /**
   * Told when the audio player has been reset.
   */
  public interface ResetListener {
    void onReset();
  }
}
