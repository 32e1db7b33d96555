package com.teldatec.core.audio;

/**
 * Interface for receiving the result of settings change operation.
 */
public interface PhonicsSettingsListener {

  /**
   * Called with the result of changing settings.
   *
   * @param success True if settings changed successfully, false otherwise.
   */
  void onCompleted(final boolean success);

}
