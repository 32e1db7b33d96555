/*
 * Callbacks for progress in milliseconds, a change to new AlarmData, and completion.
 */
package io.bayan.common.service.listener2;

public interface Crypto {
	
	void onProgress(long timeInMilliseconds);
	
	void onTrackChanged(AlarmData data);
	
	void onFinished();
}
