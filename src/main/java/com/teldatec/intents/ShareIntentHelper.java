package com.teldatec.intents;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import io.bayan.common.service.share.content.ContentType;
import io.bayan.common.service.share.content.ShareContent;
import io.bayan.common.service.share.target.ShareTarget;
import io.bayan.common.service.share.target.TwitterShareTarget;
import io.bayan.common.service.share.target.ViberShareTarget;
import io.bayan.quran.book.BookedText;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.base.VerseContentEntity;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.share.ShareSource;
import io.bayan.quran.service.share.content.AppShare;
import io.bayan.quran.service.share.content.NoteShare;
import io.bayan.quran.service.share.content.TranslationShare;
import io.bayan.quran.service.share.content.VerseShare;
import io.bayan.quran.service.share.content.WordShare;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ShareIntentHelper {

	private static ShareIntentHelper instance = new ShareIntentHelper();

	public static ShareIntentHelper getInstance() {
		return instance;
	}

	/**
	 * Creates an app selector dialog which shares a {@link ShareContent "media
	 * object"} in an optimized way.
	 *
	 * @param shareContent
	 *            The share content to be shared.
	 */
	public final void shareContent(Activity activity, ShareContent shareContent) {
		// Validate input
		if ((shareContent.getContentTypes() == null)
				|| (shareContent.getContentTypes().size() <= 0)) {
			return;
		}

		// Scan for target's implementation.
		ShareTargetRegistry registry = ShareTargetRegistry.getInstance();
		// Holds only the registered targets that accept this content, for per-package matching
		// below.
		final ArrayList<ShareTarget> _shareTargets = new ArrayList<ShareTarget>();
		// Register the built-in targets on first use.
		if (registry.targets == null) {
			// The built-in targets are added only when the registry has no list yet, so an
			// existing list is kept.
			registry.targets = new ArrayList<ShareTarget>();
			registry.targets.add(new TwitterShareTarget());
			registry.targets.add(new ViberShareTarget());
		}
		for (ShareTarget target : registry.targets) {
			if (target.supports(shareContent)) {
				_shareTargets.add(target);
			}
		}

		// Collect unique mime types.
		ArrayList<ContentType> uniqueContentTypes =
				collectUniqueMimeTypes(shareContent);

		// Define intent
		Intent _intent = null;
		PackageManager packageManager = activity.getPackageManager();

		{
			// The first unique type drives the chooser's main intent; an empty type list was
			// already rejected above.
			ContentType defaultContentType = uniqueContentTypes.get(0);

			_intent = createShareIntent(ShareTargetRegistry.getInstance().findDefaultTarget(shareContent),
					shareContent, defaultContentType);
			if (_intent == null) {
				return;
			}

			List<ResolveInfo> activitiesFound2 = packageManager.queryIntentActivities(_intent, 0);

			// The main intent is pinned to the first matching app, which then acts as the default
			// choice.
			if (activitiesFound2.size() > 0) {
				_intent.setPackage(activitiesFound2.get(0).activityInfo.packageName);
			} else {
				// No app can handle the default intent, so the whole share is dropped below.
				_intent = null;
			}
		}

		if (_intent == null) {
			return;
		}

		// Extra per-app intents let each app get text built for its own target.
		List<LabeledIntent> _specialIntents = new ArrayList<LabeledIntent>();
		Intent tempIntent;
		for (ContentType _contentType : uniqueContentTypes) {
			final ShareTarget _target =
					ShareTargetRegistry.getInstance().findTarget(_contentType);
			tempIntent = new Intent(Intent.ACTION_SEND);
			tempIntent.setType(_contentType.getMimeType());
			List<ResolveInfo> resInfo = packageManager
					.queryIntentActivities(tempIntent, 0);
			for (int i = 0; i < resInfo.size(); i++) {
				ResolveInfo ri = resInfo.get(i);
				String packageName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
				// Ignore default "choice"
				if (packageName.equals(_intent.getPackage())) {
					continue;
				}

				final ShareTarget _handlerTarget =
						findHandlerPackage(packageName, _shareTargets, _target);
				// Create new intent.
				Intent _newIntent =
						createShareIntent(_handlerTarget, shareContent, _contentType);
				if (_newIntent == null) {
					continue;
				}

				// Set target class.
				_newIntent.setComponent(new ComponentName(packageName, className));

				// Build.
				_specialIntents.add(new LabeledIntent(_newIntent, packageName, ri
						.loadLabel(packageManager), ri.icon));
			}
		}

		Intent chooser = Intent.createChooser(_intent, Strings.Common.SHARE.value());

		// Add labeled intents to the chooser, which will extend the resolve
		// list.
		if (!_specialIntents.isEmpty()) {
			// Initial intents are listed in the chooser next to the apps that resolve the main
			// intent.
			chooser
					.putExtra(Intent.EXTRA_INITIAL_INTENTS, _specialIntents
							.toArray(new LabeledIntent[_specialIntents.size()]));
		}

		if (shareContent != null) {
			// Exact class checks, so subclasses of these share types are not logged.
			if (shareContent.getClass().equals(AppShare.class)) {
				AnalyticsLogger.logAppShare();
			} else if (shareContent.getClass().equals(NoteShare.class)) {
				NoteShare noteShare = (NoteShare) shareContent;
				Note note = noteShare.note;
				AnalyticsLogger.logShare(ShareSource.NOTE, note
						.getVerse(), null, null);
			} else if (shareContent.getClass().equals(VerseShare.class)) {
				VerseShare verseShare = (VerseShare) shareContent;
				Verse verse = verseShare.verse;
				AnalyticsLogger.logShare(ShareSource.VERSE, verse, null, null);
			} else if (shareContent.getClass().equals(TranslationShare.class)) {
				TranslationShare translationShare = (TranslationShare) shareContent;
				Verse verse = translationShare.getVerse();
				VerseContentEntity verseContent = translationShare.translation.verseContent;
				AnalyticsLogger.logShare(ShareSource.VERSE_CONTENT, verse, null,
						verseContent.verseBook);
			} else if (shareContent.getClass().equals(WordShare.class)) {
				WordShare wordShare = (WordShare) shareContent;
				Word word = wordShare.word;
				BookedText verseContent = wordShare.getSource();
				AnalyticsLogger.logShare(ShareSource.WORD_CONTENT, word
						.getVerse(), word, verseContent.getBook());
			}
		}

		activity.startActivity(chooser);
	}

	/**
	 * Creates a share intent.
	 *
	 * @param shareTarget
	 *            The share target (ex. Twitter, Vibe, App) which will be used to
	 *            share the content via social network, message app, quran app , etc
	 *            ..
	 * @param shareContent
	 *            The object to be shared.
	 * @param contentType
	 *            The type of content to be shared (text, imagery, video, vector
	 *            graphic, ..)
	 * @return The result intent, or null for content types other than text and
	 *         linked.
	 */
	private static Intent createShareIntent(ShareTarget shareTarget,
	                                        ShareContent shareContent,
	                                        ContentType contentType) {
		Intent outcome = null;
		Intent intent = new Intent();

		// Set as app sharing property
		{
			intent.setAction(Intent.ACTION_SEND);
			intent.setType(contentType.getMimeType());
		}

		// Set target package name.
		if (!shareTarget.getPackageName().isEmpty()) {
			// Specify package name.
			intent.setPackage(shareTarget.getPackageName());
		}

		switch (contentType) {
			case TEXT:
			case LINKED:
				String text = null;
				// Linked content gets the text with its footer; text stays null if the content
				// lacks the type.
				if (shareContent.getContentTypes().contains(contentType)) {
					switch (contentType) {
						case TEXT:
							text = shareContent.buildText(shareTarget);
							break;
						case LINKED:
							text = shareContent.buildTextWithFooter(shareTarget);
							break;
						default:
							break;
					}
				}
				intent.putExtra(Intent.EXTRA_TEXT, text);
				outcome = intent;
				break;
			default:
				break;
		}

		// Return outcome
		return outcome;
	}


	// [Utils]

	/**
	 * Gets a reduced set of the share content "content types"/"mime types". This
	 * is done in order to avoid redundant share options that are laying around
	 * in popup dialog.
	 */
	private static ArrayList<ContentType> collectUniqueMimeTypes(ShareContent shareContent) {
		ArrayList<ContentType> uniqueContentTypes = null;

		uniqueContentTypes = new ArrayList<ContentType>();

		Set<String> _indexMimeTypes = new HashSet<String>();
		for (ContentType _contentType : shareContent.getContentTypes()) {
			if (_indexMimeTypes.add(_contentType.getMimeType())) {
				uniqueContentTypes.add(_contentType);
			}
		}
		return uniqueContentTypes;
	}

	/**
	 * Matches by substring, so the first target whose package name appears in the resolved package
	 * wins.
	 */
	private static ShareTarget findHandlerPackage(String packageName,
	                                              ArrayList<ShareTarget> shareTargets,
	                                              ShareTarget defaultShareTarget) {
		for (ShareTarget target : shareTargets) {
			// An empty name would match every package, so such targets are skipped.
			if (target.getPackageName().isEmpty()) {
				continue;
			}
			if (packageName.contains(target.getPackageName())) {
				return target;
			}
		}
		return defaultShareTarget;
	}
}
