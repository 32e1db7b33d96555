/*
 * Picks one of three share targets for a piece of share content, based on the content types it
 * carries. A single instance is created eagerly and returned by getInstance. Each handler field is
 * a public slot that both lookup methods read, so reassigning one changes what they return.
 */
package io.bayan.common.service.dispatch;

import io.bayan.common.service.share.content.ContentType;
import io.bayan.common.service.share.content.ShareContent;
import io.bayan.common.service.share.target.ImageShareTarget;
import io.bayan.common.service.share.target.LinkShareTarget;
import io.bayan.common.service.share.target.ShareTarget;
import io.bayan.common.service.share.target.TextShareTarget;

import java.util.ArrayList;

public final class ContentDispatcher {
	
	/**
	 * Built when the class loads, so getInstance never returns null.
	 */
	private static ContentDispatcher instance = new ContentDispatcher();
	public ShareTarget textHandler = new TextShareTarget();
	public ShareTarget imageHandler = new ImageShareTarget();
	public ShareTarget linkHandler = new LinkShareTarget();
	public ArrayList<ShareTarget> handlers;
	
	public static ContentDispatcher getInstance() {
		return instance;
	}
	
	/**
	 * Types are checked in fixed priority: TEXT, then IMAGE, then LINKED. Content carrying both
	 * IMAGE and TEXT therefore goes to textHandler. The result is null when none of these three is
	 * present.
	 */
	public final ShareTarget findHandler(ShareContent content) {
		ShareTarget handler = null;
		if (content.getContentTypes().contains(ContentType.TEXT)) {
			handler = textHandler;
		} else if (content.getContentTypes().contains(ContentType.IMAGE)) {
			handler = imageHandler;
		} else if (content.getContentTypes().contains(ContentType.LINKED)) {
			handler = linkHandler;
		} else {
			for (ContentType type : content.getContentTypes()) {
				handler = findHandlerForType(type);
				if (handler != null) {
					return handler;
				}
			}
		}
		return handler;
	}
	
	/**
	 * Any type other than the three listed cases leaves the result null.
	 */
	public final ShareTarget findHandlerForType(ContentType type) {
		ShareTarget handler = null;
		switch (type) {
			case TEXT:
				handler = textHandler;
				break;
			case IMAGE:
				handler = imageHandler;
				break;
			case LINKED:
				handler = linkHandler;
				break;
		}
		return handler;
	}
	
}
