/*
 * Builds the app's file-system paths from one base folder and creates its subfolders once, when
 * the class is first used. The static block sets basePath to the app's external files folder with
 * a trailing slash. If anything there throws, basePath becomes the empty string. Every other path
 * getter concatenates onto basePath, so it must be initialised first. checkStorageAvailable reads
 * the same value and, when it is empty, shows a blocking error dialog that finishes the calling
 * activity.
 */
package com.teldatec.core.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.mediaplayer.Recitation;
import com.teldatec.core.ui.UiUtils;

import java.io.File;
import java.util.Locale;

public final class StoragePaths
{
	public static final String   DEFAULT_DIR = null;
	public static final String   PREMIUM_DIR = null;

	private static final String FREE_DIR = null;
	private static String basePath;

	static
	{
		String mediaPath;
		try
		{
			// getExternalFilesDir(null) can return null when shared storage is unavailable;
			// getPath then throws and the catch below takes over.
			basePath = String.format("%s/", BayanApplication.getInstance()
					.getExternalFilesDir(null).getPath());

			// getBooksPath reads basePath, so this call must come after basePath is assigned.
			new File(getBooksPath()).mkdirs();

			mediaPath = basePath + "rendering_files/";
			new File(mediaPath).mkdirs();

			mediaPath = basePath + "ihdaa/";
			new File(mediaPath).mkdirs();

			mediaPath = basePath + "sync/";
			new File(mediaPath).mkdirs();

		}
		catch (Exception ex)
		{
			Logger.error("static initialization error. " + ex.getMessage());
			// An empty base path is the failure marker that checkStorageAvailable tests; path
			// getters then return relative paths such as "images/x".
			basePath = "";
		}
	}

	public static String getBasePath()
	{
		return basePath;
	}
	public static String getRecitationPath(Recitation recitation)
	{
		return ResourceLocator.getInstance()
								.getRecitationPath(recitation, recitation.getSelectedQuality()) + "/";

	}

	/**
	 * The number is zero-padded to three digits with English digits: 7 gives "007.mp4", and 1234
	 * gives "1234.mp4".
	 */
	public static String getVideoFileName(int number)
	{
		return String.format(Locale.ENGLISH, "%03d.%s", number, "mp4");
	}

	public static String getRecitationFilePath(Recitation recitation, String fileName)
	{
		return getRecitationPath(recitation) + fileName;
	}
	private static String getBooksPath()
	{
		return basePath + "books/";
	}

	public static String getBackupPath()
	{
		// The parent of the base folder is used, so a base of "/a/b/files/" gives "/a/b" and a
		// result of "/a/b/ScriptureReader/".
		String basePath = new File(StoragePaths.basePath).getParent();
		String backupFolder = File.separator + "ScriptureReader" + File.separator;
		return basePath + backupFolder;
	}

	public static String getImagesFolder()
	{
		return "images/";
	}

	public static String getImagePath(String name)
	{
		String path = basePath + getImagesFolder();
		return path + name;
	}

	public static String getBookArchivePath(int bookId)
	{
		// For bookId 7 the result is basePath + "books//7/7.zip.en", since getBooksPath already
		// ends with a slash.
		return getBooksPath() +
				"/" + bookId +
				"/" + bookId +
				".zip" + "." + "en";
	}

	public static String getBookDbName(int bookId)
	{
		// The id is padded to two digits: 3 gives "StudyVolume03.db", and 123 gives
		// "StudyVolume123.db".
		return String.format(Locale.ENGLISH,
							 "%s%02d.%s",
							 "StudyVolume",
							 bookId,
							 "db");
	}

	public static String getDataDirectory()
	{
		// The app language picks the directory: Arabic selects PREMIUM_DIR, and every other
		// language selects FREE_DIR.
		return (AppBootstrap.getAppLanguage().isArabic() ? PREMIUM_DIR : FREE_DIR);
	}

	public static boolean checkStorageAvailable(final Activity appContext)
	{
		// A non-empty base path means the static initialiser finished without an exception.
		boolean success = !StringUtils.isNullOrEmpty(basePath);
		if (!success)
		{
			final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(appContext);

			alertBuilder.setTitle(UiUtils.withCustomFont(Strings.Common.ERROR_TITLE.value()));

			alertBuilder.setCancelable(false).setMessage(UiUtils.withCustomFont(Strings.System.STORAGE_INACCESSIBLE_MESSAGE.value()))
					.setCancelable(false)
					.setPositiveButton(UiUtils.withCustomFont(Strings.Common.OK.value()),
					   new DialogInterface.OnClickListener()
					   {
						   @Override
						   public void onClick(DialogInterface dialog, int which)
						   {
							   dialog.cancel();
							   // After the non-cancelable dialog is dismissed, the activity is
							   // closed, because the app cannot run without storage.
							   appContext.finish();
						   }
					   });
			alertBuilder.create().show();
		}

		return success;
	}
}
