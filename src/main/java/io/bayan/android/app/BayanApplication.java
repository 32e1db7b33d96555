/*
 * An abstract Application subclass that stores itself in a static field when it is constructed, so
 * static helpers can reach resources, system services and a Context without being passed one.
 * initialize registers the instance as its own activity lifecycle callback. After that, the
 * created, started and resumed events record the activity as the current one, while the other
 * events only log. getDefaultRegion prefers the network country reported by the telephony service
 * and falls back to the locale captured in the constructor.
 */
package io.bayan.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;

import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;

import java.util.Locale;

/**
 * Base application that gives the rest of the app static access to Android platform features
 * and keeps track of the current activity.
 */
public abstract class BayanApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * The flag is protected and static, so subclasses can set it; until one does, it keeps the
     * Java default of false.
     */
    public static boolean isEnabled()
    {
        return enabled;
    }

    public abstract String getAppId();

    protected static boolean enabled;
    protected static BayanApplication instance;

    /**
     * Publishing this object to the static instance field is what every static helper below
     * depends on; calling any of them before the application object exists dereferences a null
     * instance.
     */
    public BayanApplication() {
        instance = this;

        // The locale is taken once, here. getDefaultRegion keeps using this value even if the
        // default locale changes later.
        locale = Locale.getDefault();


    }

    /**
     * Activity tracking starts only once this runs; until then currentActivity stays null.
     */
    public void initialize()
    {
        registerActivityLifecycleCallbacks(this);
    }

    public static LayoutInflater getLayoutInflater()
    {
        // The service is looked up again on each call rather than cached.
        LayoutInflater layoutInflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater;
    }

    public static void logNullClass(Class clazz)
    {
        // Only the simple name is logged, so String.class produces "String is null!".
        Logger.error("%s is null!", clazz.getSimpleName());
    }


    //// region< ActivityLifecycleCallbacks >
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Created, started and resumed each overwrite currentActivity, so it holds whichever
        // activity last reached one of these events. Pause, stop and destroy only log and never
        // clear it.
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug("onActivityPaused called for %s", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug("onActivityStopped called for %s", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.debug("onActivitySaveInstanceState called for %s", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug("onActivityDestroyed called for %s", activity);
    }
    //// endregion< ActivityLifecycleCallbacks >

    public static void killApp() {
        // The process is killed by its own pid, ending it at once rather than finishing activities
        // one by one.
        Process.killProcess(Process.myPid());
    }


    //region Application utility methods

    public static Resources getAppResources() {
        return instance.getResources();
    }
    public static BayanApplication getInstance() {
        return instance;
    }
    public static String getStringById(int resourceId) {
        return instance.getResources().getString(resourceId);
    }

    public static int getColorById(int resourceId) {
        return ContextCompat.getColor(instance, resourceId);
    }

    public static Drawable getDrawableById(int resourceId) {
        return ContextCompat.getDrawable(instance, resourceId);
    }

    public static float getDimensionById(int resourceId) {
        return instance.getResources().getDimension(resourceId);
    }

    // The same lookups under the names their callers use.

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static String getStringResource(int resourceId) {
        return getStringById(resourceId);
    }

    public static int resolveColor(int resourceId) {
        return getColorById(resourceId);
    }

    public static int getResourceColor(int resourceId) {
        return getColorById(resourceId);
    }

    public static int getAppColor(int resourceId) {
        return getColorById(resourceId);
    }

    public static int dw(int resourceId) {
        return getColorById(resourceId);
    }

    public static float getDimension(int resourceId) {
        return getDimensionById(resourceId);
    }

    public static float resolveDimension(int resourceId) {
        return getDimensionById(resourceId);
    }

    /**
     * Starts the activity from the application, so in a new task.
     */
    public static void startActivity(Class<? extends Activity> activityClass) {
        // The flag is needed because the application context is not an activity, and Android
        // requires a new task when starting an activity from such a context.
        Intent intent = new Intent(instance, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
    }

    //endregion Application utility methods

    //region< Application State >

    protected Activity currentActivity;

    /**
     * Set once in the constructor; getDefaultRegion reads it as the fallback country.
     */
    public Locale locale;

    //endregion< Application State >

    //region Convenience Attributes

    public final Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * On a non-CDMA phone attached to a network in Germany this returns the telephony value "de".
     * Without a telephony service, on a CDMA phone, or when the network country is empty, it
     * returns the locale country instead, e.g. "US" for en_US. The two sources can therefore
     * differ in letter case, and the result is empty when the locale has no country.
     */
    public static String getDefaultRegion() {

        String countryCode = null;

        // This can be null on devices without telephony, which the check below allows for.
        TelephonyManager telephonyManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);

        // CDMA phones do not report a reliable network country
        if (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            countryCode = telephonyManager.getNetworkCountryIso();
        }

        if (StringUtils.isNullOrEmpty(countryCode)) {
            countryCode = instance.locale.getCountry();
        }

        return countryCode;
    }


}
