/*
 * Application subclass that starts the app. onCreate runs initialize, which sets up logging,
 * services, Facebook, the app bootstrap, background font loading, remote config and the locale,
 * and sets the initializing and initialized flags that ensureInitialized and canRegisterPushToken
 * read. It also tracks the current activity and remembers the last MainActivity. Beyond that it is
 * a static hub for build switches, version info, lazily created shared objects (the HTTP client
 * and the main typeface) and small helpers such as folder creation, keyboard hiding and the
 * first-run day count. Most static members reach the running application through
 * BayanApplication.getInstance(), so they need the application object to exist.
 */
package com.teldatec.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.support.multidex.MultiDex;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.common.io.Files;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.okhttp.OkHttpClient;
import com.teldatec.controllers.activities.BaseActivity;
import com.teldatec.controllers.activities.MainActivity;
import com.teldatec.core.security.DeviceGuard;
import com.teldatec.core.ui.UiUtils;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.util.Logger;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppFacadeImpl;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.app.MemoryTrimListener;
import io.bayan.quran.app.PlatformConfig;
import io.bayan.quran.app.RemoteConfig;
import io.bayan.quran.fonts.FontRenderer;
import io.bayan.quran.resource.ResourceLocator;

import java.io.File;
import java.util.Calendar;

public class BayanQuranApplication extends BayanApplication {

  /**
   * Version code that getVersionCode returns when the package lookup throws; it is unboxed on
   * return.
   */
  private static final Integer defaultVersionCode = 60;

  /**
   * Facebook callback manager, which stays null until initialize has run.
   */
  public CallbackManager callbackManager;

  /**
   * Last MainActivity passed to setCurrentActivity. It is null until one has been shown, and it is
   * kept even after another activity becomes current.
   */
  private MainActivity mainActivity;

  public static MainActivity getMainActivity() {
    return ((BayanQuranApplication) BayanApplication.getInstance()).mainActivity;
  }

  public static BayanQuranApplication getQuranApplication() {
    return (BayanQuranApplication) BayanApplication.getInstance();
  }

  public static boolean isDevBuild() {
    return false;
  }

  public static boolean isProdBuild() {
    return true;
  }

  public static boolean isEnabledR() {
    return true;
  }

  public static boolean isEnabledS() {
    return true;
  }

  public static boolean isEnabledT() {
    return false;
  }

  public static String getVersionName() {

    // Kept as the result when the package lookup throws.
    String versionName = "5.6.2";

    try {
      Context context = BayanApplication.getInstance();
      String packageName = context.getPackageName();
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      versionName = packageInfo.versionName;
    } catch (Exception e) {
      // ignored
    }

    return versionName;
  }

  public static int getVersionCode() {

    int versionCode;

    try {
      Context context = BayanApplication.getInstance();
      String packageName = context.getPackageName();
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      versionCode = packageInfo.versionCode;
    } catch (Exception e) {
      versionCode = defaultVersionCode;
    }

    return versionCode;
  }

  public static boolean isFeatureH() {
    return false;
  }

  public static boolean isFeatureI() {
    return false;
  }

  public static boolean isFeatureJ() {
    return false;
  }

  public static boolean isFeatureK() {
    return false;
  }

  public static boolean isFeatureL() {
    return false;
  }

  public static boolean isFeatureM() {
    return false;
  }

  public static boolean isFeatureN() {
    return false;
  }

  public static boolean isFeatureO() {
    return false;
  }


  public static void onStartupComplete() {
  }

  @Override
  public final String getAppId() {
    return "https://link.example/app";
  }




  /**
   * The sign-in screens never replace the activity recorded by the superclass. A MainActivity is
   * stored in mainActivity before the superclass records it.
   */
  @Override
  public final void setCurrentActivity(Activity activity) {

    //ignore Facebook, Account Kit and Google sign-in activities
    if ((activity instanceof FacebookActivity) || (activity instanceof AccountKitActivity) || activity instanceof SignInHubActivity) {
      return;
    }

    if (activity instanceof MainActivity) {
      mainActivity = (MainActivity) activity;
    }

    super.setCurrentActivity(activity);
  }

  /**
   * initialize runs right after the superclass setup, once the platform creates the application.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    initialize();
  }

  /**
   * initializing is set before anything else, so a nested ensureInitialized call during startup
   * does not start it again. initialized is set only at the very end, so canRegisterPushToken
   * stays false until every step below has finished.
   */
  @Override
  public final void initialize() {
    initializing = true;
    super.initialize();

    // A missing class is ignored and startup continues.
    try {
      // Make sure the AsyncTask class is loaded
      Class.forName("android.os.AsyncTask");
    } catch (ClassNotFoundException exception) {
    }

    // Logger output is switched off for the whole app.
    Logger.setEnabled(false);
    // The MemoryTrimListener singleton receives the platform's component callbacks from here on.
    registerComponentCallbacks(MemoryTrimListener.getInstance());

    // When BayanApplication.isEnabled() is false, the platform config and the AppFacadeImpl
    // component are installed here, before AppBootstrap.initializeApp runs.
    if (!BayanApplication.isEnabled()) {
      ServiceRegistry.services = new PlatformConfig();
      AppBootstrap.setAppComponent(new AppFacadeImpl());
    }

    FacebookSdk.sdkInitialize(getApplicationContext());
    AppBootstrap.initializeApp();


    // Loading all mushaf fonts in a background thread
    ResourceLocator.getInstance();
    // Walks the fonts folder and all its subfolders in pre-order. Each .otf or .ttf file gets its
    // own background task, which passes the file path and the one shared DeviceGuard key to
    // FontRenderer, so initialize does not wait for the fonts to load.
    final File file = new File(ResourceLocator.getMushafFontsDir());
    final String key = new String(DeviceGuard.getInstance().getKeyBytes());
    for (final File subFile : Files.fileTreeTraverser().preOrderTraversal(file)) {
      final String absolutePath = subFile.getAbsolutePath();
      if (absolutePath.endsWith(".otf") || absolutePath.endsWith(".ttf")) {
        TaskScheduler.runOnBackground(new Runnable() {
          @Override
          public void run() {
            FontRenderer.getInstance().loadFont(absolutePath, key);
          }
        });
      }
    }


    // The settings are applied to the Firebase instance before RemoteConfig asks for a fetch.
    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
        .setDeveloperModeEnabled(false)
        .build();
    FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);
    RemoteConfig.getInstance().fetchConfig();

    callbackManager = new CallbackManagerImpl();

    // Apply the app language
    LocaleUpdater.applyLocale(AppSettings.getInstance().getAppLanguage());
    initialized = true;
  }

  /**
   * initializing turns true when initialize starts and initialized when it ends; nothing here sets
   * either back to false.
   */
  private static boolean initializing;
  private static boolean initialized;

  /**
   * Runs initialize() when the platform has created the application but it has not run yet.
   */
  public static void ensureInitialized() {
    // Checks initializing rather than initialized, so a call made while initialize is still
    // running returns at once without waiting for it to finish.
    if (!initializing) {
      getQuranApplication().initialize();
    }
  }

  /**
   * The strings are loaded by the start (AppBootstrap.initializeApp sets the app language).
   */
  public static void ensureStringsLoaded() {
    ensureInitialized();
  }

  /**
   * Creates the app's storage folders: the StoragePaths ones when it loads, and the data root.
   */
  public static void ensureStorageReady() {
    // mkdirs also creates missing parent folders, does nothing if the folder already exists, and
    // its false result is ignored.
    StoragePaths.getBasePath();
    new File(StoragePaths.getBackupPath()).mkdirs();
  }

  /**
   * Creates the folder the mushaf databases are downloaded into.
   */
  public static void prepareMushafSetup() {
    // The subpath is appended directly to the database path string, so that path must end with a
    // separator.
    new File(ServiceRegistry.services.getDatabasePath() + "mushafData/mushafs/").mkdirs();
  }

  /**
   * Creates the folder the mushaf fonts are downloaded into.
   */
  public static void prepareFontSetup() {
    new File(ResourceLocator.getMushafFontsDir()).mkdirs();
  }

  /**
   * A push token is registered only once the start has finished.
   */
  public static boolean canRegisterPushToken() {
    return initialized;
  }

  /**
   * API responses are mocked only outside production builds.
   */
  public static boolean isTestMode() {
    // isProdBuild always returns true, so this always returns false.
    return !isProdBuild();
  }

  /**
   * Notification sounds stay off while the device is silent or on vibrate.
   */
  public static boolean isNotificationSoundDisabled() {
    // Returns false when no AudioManager is available; silent and vibrate, the non-normal ringer
    // modes, give true.
    AudioManager audioManager = (AudioManager) BayanApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
  }

  public static String getBuildNumber() {
    // The version code as text, e.g. "60" when the package lookup fails.
    return String.valueOf(getVersionCode());
  }

  public static boolean isTablet() {
    return UiUtils.isTablet();
  }

  public static BayanQuranApplication getQuranInstance() {
    return getQuranApplication();
  }

  public static Drawable getAppDrawable(int resourceId) {
    return BayanApplication.getDrawableById(resourceId);
  }

  /**
   * Created on first use by getHttpClient and then shared for the life of the process.
   */
  private static OkHttpClient httpClient;

  /**
   * The HTTP client shared by the downloads.
   */
  public static synchronized OkHttpClient getHttpClient() {
    // The synchronized method makes the null check and the creation one step, so concurrent first
    // callers all get the same client.
    if (httpClient == null) {
      httpClient = new OkHttpClient();
    }
    return httpClient;
  }

  /**
   * The Quran content view draws surah names and symbols with the app's main font.
   */
  public static Typeface getQuranTypeface() {
    return getTypeface();
  }

  /**
   * For example, "q.db" resolves inside the default database folder, while "/data/q.db" is opened
   * exactly as given.
   */
  @Override
  public File getDatabasePath(String s) {
    // Relative names use the default database folder, absolute paths are used as given
    final boolean relative = s.charAt(0) != '/';
    return relative ? super.getDatabasePath(s) : new File(s);
  }

  /**
   * Only held for sharing; null until setGoogleApiClient is called.
   */
  private static GoogleApiClient googleApiClient;

  public static GoogleApiClient getGoogleApiClient() {
    return googleApiClient;
  }

  public static void setGoogleApiClient(GoogleApiClient client) {
    googleApiClient = client;
  }

  public static Context getContext() {
    return BayanApplication.getInstance();
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex is installed right after the base context is attached and before onCreate, so
    // classes in secondary dex files can be loaded during startup.
    MultiDex.install(this);
  }

  private static Typeface fontTypeface;

  // Get the app main font
  public static synchronized Typeface getTypeface() {
    // Loaded once from the app assets under the class lock and then reused; getQuranTypeface
    // returns this same object.
    if (fontTypeface == null) {
      fontTypeface = Typeface.createFromAsset(BayanApplication.getInstance().getAssets(), "fonts/BSML.otf");
    }
    return fontTypeface;
  }

  /**
   * A process-wide switch with a plain getter and setter; it starts as false in each new process.
   */
  private static boolean flagSet = false;

  public static boolean isFlagSet() {
    return flagSet;
  }

  public static void setFlagSet(boolean flagSet) {
    BayanQuranApplication.flagSet = flagSet;
  }

  /**
   * Returns false when there is no current activity or it is not a BaseActivity; otherwise returns
   * that activity's flagged field.
   */
  public static boolean isCurrentActivityFlagged() {
    Activity activity = BayanApplication.getInstance().getCurrentActivity();
    if (activity == null)
      return false;
    if (!(activity instanceof BaseActivity))
      return false;
    return ((BaseActivity) activity).flagged;
  }


  /**
   * Does nothing for a null activity.
   */
  public static void hideKeyboard(Activity activity) {
    if (activity != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
      // After hiding the keyboard with the root view's window token, the window is set to keep it
      // hidden when it gets focus again.
      activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
  }
  /**
   * Stores a rough day count once: year*360 + zero-based month*30 + day of month, counting every
   * month as 30 days. It is written only while the key reads 0, which getInt returns for an absent
   * key, so later runs keep the first value.
   */
  public static void initFirstRunDate() {
    if (PrefsHelper.getInt("QWApplicationFirstRunDays", 0) == 0) {
      PrefsHelper.putInt("QWApplicationFirstRunDays", Calendar.getInstance().get(Calendar.YEAR) * 12 * 30 + Calendar.getInstance().get(Calendar.MONTH) * 30 + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }
  }
}
