/*
 * Eagerly created singleton. The list of targets is filled from outside, while the three generic
 * targets are fixed for the life of the process.
 */
package com.teldatec.intents;

import io.bayan.common.service.share.content.ContentType;
import io.bayan.common.service.share.content.ShareContent;
import io.bayan.common.service.share.target.ImageShareTarget;
import io.bayan.common.service.share.target.LinkShareTarget;
import io.bayan.common.service.share.target.ShareTarget;
import io.bayan.common.service.share.target.TextShareTarget;

import java.util.List;

/**
 * Holds the app-specific share targets (filled by ShareIntentHelper on first use) and the generic
 * targets used for apps that have no target of their own.
 */
public final class ShareTargetRegistry {
	private static ShareTargetRegistry instance = new ShareTargetRegistry();

	/**
	 * App-specific targets; null until ShareIntentHelper registers the built-in ones.
	 */
	public List<ShareTarget> targets;

	/**
	 * One shared instance of each generic target, returned to every caller.
	 */
	private final TextShareTarget textTarget = new TextShareTarget();
	private final LinkShareTarget linkTarget = new LinkShareTarget();
	private final ImageShareTarget imageTarget = new ImageShareTarget();

	public static ShareTargetRegistry getInstance() {
		return instance;
	}

	private ShareTargetRegistry() {
	}

	/**
	 * The generic target for one content type.
	 */
	public final ShareTarget findTarget(ContentType contentType) {
		// Every content type other than LINKED and IMAGE, plain text included, maps to the text
		// target.
		switch (contentType) {
			case LINKED:
				return linkTarget;
			case IMAGE:
				return imageTarget;
			default:
				return textTarget;
		}
	}

	/**
	 * The first generic target, text before link before image, that supports the content.
	 */
	public final ShareTarget findDefaultTarget(ShareContent shareContent) {
		if (textTarget.supports(shareContent)) {
			return textTarget;
		}
		if (linkTarget.supports(shareContent)) {
			return linkTarget;
		}
		// The image target is the fallback and is returned without checking whether it supports
		// the content.
		return imageTarget;
	}
}
