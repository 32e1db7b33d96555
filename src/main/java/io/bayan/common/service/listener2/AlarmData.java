/*
 * Holds one alarm's id, title, message, sound id, time and extra string pairs. The constructor
 * stores each argument as given into public mutable fields.
 */
package io.bayan.common.service.listener2;

import java.util.Date;
import java.util.Map;

public final class AlarmData {
	
	public long id;
	public String mTitle, message, soundId;
	public Date date;
	public Map<String, String> extras;
	
	public AlarmData(long id, String title, String message, String soundId,
					 Date date, Map<String, String> extras) {
		this.id = id;
		this.mTitle = title;
		this.message = message;
		this.soundId = soundId;
		this.date = date;
		this.extras = extras;
	}
	
}
