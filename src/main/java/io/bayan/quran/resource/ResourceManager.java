/*
 * Concrete ResourceLocator for the bundled databases. copyDatabases copies each packaged database
 * asset to the path ResourceLocator builds for it, with the .db or .dbx name picked by
 * DatabaseConfig flags. The get*DbPath methods report those same asset names. prepare drives the
 * download manager's book loading and relays the outcome through one shared SyncCallback to the
 * caller's VoidCallback.
 */
package io.bayan.quran.resource;

import com.teldatec.app.config.DatabaseConfig;
import com.teldatec.core.process.DownloadListenerAdapter;
import com.teldatec.core.process.DownloadManager;
import com.teldatec.files.assets.AssetReader;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.file.FileManager;
import io.bayan.common.Language;
import io.bayan.common.graphics.Picture;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.view.image.DrawableItem;

import java.util.Locale;

public final class ResourceManager extends ResourceLocator {
  /**
   * Created when the class loads and returned by getInstance2. This is separate from
   * ResourceLocator.getInstance, which asks the app component.
   */
  protected static ResourceManager instance = new ResourceManager();

  protected ResourceManager() { }

  public static ResourceManager getInstance2() {
    return instance;
  }

  @Override
  public final Picture getFontByName(String name) {
    DrawableItem item = new DrawableItem();
    item.resourceId = name;
    // The picture carries only the resource name; drawable stays null, so nothing is loaded here.
    item.drawable = null;

    return item;
  }

  @Override
  public final Picture getFontByPath(String path) {
    DrawableItem item = new DrawableItem();
    item.filePath = path;
    item.drawable = null;

    return item;
  }

  @Override
  public final void copyDatabases() {
    String usersDbFile = ResourceLocator.getInstance().getSharedUsersDbFile();
    // The users database asset switches between .db and .dbx through its own flag, while the other
    // five use the get*DbFileName helpers. All six targets come from ResourceLocator's static path
    // builders.
    FileManager.copyAsset(DatabaseConfig.USE_USERS_DBX ? "databases/users.db" + "x" : "databases/users.db", usersDbFile, false);

    String userTemplateDbFile = ResourceLocator.getInstance().getUserTemplateDbFile();
    FileManager.copyAsset(getUserDbFileName(), userTemplateDbFile, false);

    String appDbFile = ResourceLocator.getInstance().getAppDbFile();
    FileManager.copyAsset(getAppDbFileName(), appDbFile, false);

    String contentDbFile = ResourceLocator.getInstance().getContentDbFile();
    FileManager.copyAsset(getContentDbFileName(), contentDbFile, false);

    String mediaDbFile = ResourceLocator.getInstance().getMediaDbFile();
    FileManager.copyAsset(getMediaDbFileName(), mediaDbFile, false);

    String localizationDbFile = ResourceLocator.getInstance().getLocalizationDbFile();
    FileManager.copyAsset(getLocalizationDbFileName(), localizationDbFile, false);
  }

  @Override
  public final boolean requiresPreparation() {
    // prepare makes the same loadBooks check, so this answers whether prepare would start a
    // download.
    return DownloadManager.getInstance().loadBooks();
  }

  @Override
  public final void prepare(VoidCallback callback) {
    // The shared callback keeps only the latest listener, so a second prepare before the first
    // finishes sends the result to the newer callback.
    mCallback.listener = callback;

    if (DownloadManager.getInstance().loadBooks()) {
      DownloadManager.getInstance().addListener(mCallback);
      DownloadManager.getInstance().start();
    } else {
      // With nothing to load, the caller is told of success right away, on the calling thread,
      // before this method returns.
      mCallback.onFinish();
      DownloadManager.getInstance().removeListener(mCallback);
    }
  }

  @Override
  public final String getLocalizationContent(Language language) {
    // Language 2 gives localizations/002.properties, read as text from the app assets.
    String localizationFile = String.format(Locale.ENGLISH, "localizations/%03d.%s", language.getId(), "properties");

    return AssetReader.readAssetText(localizationFile);
  }

  @Override
  public final String getAppDbPath() {
    return getAppDbFileName();
  }

  @Override
  public final String getContentDbPath() {
    return getContentDbFileName();
  }

  @Override
  public final String getMediaDbPath() {
    return getMediaDbFileName();
  }

  @Override
  public final String getLocalizationDbPath() {
    return getLocalizationDbFileName();
  }

  @Override
  public final String getUserDbPath() {
    return getUserDbFileName();
  }

  private static String getUserDbFileName() {
    // USE_USER_DBX selects databases/user.dbx, otherwise databases/user.db; the four helpers below
    // follow the same pattern.
    return DatabaseConfig.USE_USER_DBX ? "databases/user.db" + "x" : "databases/user.db";
  }

  private static String getAppDbFileName() {
    return DatabaseConfig.USE_APP_DBX ? "databases/app.db" + "x" : "databases/app.db";
  }

  private static String getContentDbFileName() {
    return DatabaseConfig.USE_CONTENT_DBX ? "databases/content.db" + "x" : "databases/content.db";
  }

  private static String getMediaDbFileName() {
    return DatabaseConfig.USE_MEDIA_DBX ? "databases/media.db" + "x" : "databases/media.db";
  }

  private static String getLocalizationDbFileName() {
    return DatabaseConfig.USE_LOCALIZATION_DBX ? "databases/localization.db" + "x" : "databases/localization.db";
  }

  public static String getMushafDbPath(Mushaf mushaf) {
    String path = "databases/mushaf-" + String.format(Locale.ENGLISH, "%03d", mushaf.getId()) + ".db";

    // Mushaf 7 gives databases/mushaf-007.db. The x is appended only when USE_MUSHAF_DBX is set
    // and BayanApplication.isEnabled() is false.
    return DatabaseConfig.USE_MUSHAF_DBX && !BayanApplication.isEnabled() ? path + "x" : path;
  }

  /**
   * One SyncCallback per manager is reused by every prepare call. It is registered with the
   * download manager only when prepare starts a download.
   */
  private SyncCallback mCallback = new SyncCallback();

  /**
   * Get font file name from id.
   *
   * @param id id of the font.
   */
  public static String getFontPath(long id) {
    // Unlike the locator's font paths, the id is not padded and there is no per-font folder: id 12
    // gives fonts/12.otf.
    return "fonts/" + id + ".otf";
  }

  /**
   * Forwards the setup result to the waiting callback.
   */
  public final class SyncCallback extends DownloadListenerAdapter {

    VoidCallback listener;

    @Override
    public final void onFinish() {
      // Results that arrive while no listener is set are dropped.
      if (listener != null) {
        listener.onSuccess();
      }
    }

    @Override
    public final void onError(Exception e) {
      if (listener != null) {
        listener.onError(e);
      }
    }
  }
}
