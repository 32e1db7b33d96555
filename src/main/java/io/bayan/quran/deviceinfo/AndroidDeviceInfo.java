/*
 * Answers the shared DeviceInfo questions on Android by reading Build constants, the application's
 * current Configuration and context, and helper classes for ids, screen metrics and version data.
 * A single eagerly created instance is exposed through getInstance. It holds no state, so every
 * getter reads fresh values on each call and nothing is cached.
 */
package io.bayan.quran.deviceinfo;

import android.content.res.Configuration;
import android.os.Build;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.security.DeviceGuard;
import com.teldatec.core.ui.UiUtils;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.DimenUtils;
import io.bayan.common.device.DeviceInfo;
import io.bayan.common.device.DeviceType;
import io.bayan.common.device.Orientation;
import io.bayan.common.device.Platform;
import io.bayan.common.geometry.Size;

public final class AndroidDeviceInfo implements DeviceInfo {
  private static AndroidDeviceInfo mInstance = new AndroidDeviceInfo();

  public static AndroidDeviceInfo getInstance() {
    return mInstance;
  }

  private AndroidDeviceInfo() { }

  @Override
  public final String getDeviceId() {
    return DeviceGuard.getInstance().getDeviceId();
  }

  @Override
  public final String getModel() {
    return android.os.Build.MODEL;
  }

  @Override
  public final DeviceType getType() {
    // Anything the handset check rejects is reported as TABLET; there is no third category.
    return UiUtils.isHandset() ? DeviceType.HANDSET : DeviceType.TABLET;
  }

  @Override
  public final String getOsVersion() {
    return DimenUtils.getOsVersion();
  }

  @Override
  public final Size getDensity() {
    // The one density value is used for both axes, so the returned Size is always square.
    return new Size(DimenUtils.getDensity(), DimenUtils.getDensity());
  }

  @Override
  public final Size getScreenSize() {
    return DimenUtils.getScreenSizeInches();
  }

  @Override
  public final Orientation getLocaleInfo() {
    // Read from the live configuration on each call, so it follows rotation. Every value other
    // than landscape, including undefined, maps to PORTRAIT.
    return BayanApplication.getAppResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
  }

  @Override
  public final Platform getPlatform() {
    return Platform.ANDROID;
  }

  public final String getOsRelease() {
    // String.valueOf turns a null release field into the text "null" instead of returning null.
    return String.valueOf(android.os.Build.VERSION.RELEASE);
  }

  @Override
  public final String getAppVersion() {
    return BayanQuranApplication.getVersionName();
  }

  @Override
  public final String getAppName() {
    return BayanApplication.getAppContext().getPackageName();
  }

  @Override
  public final String getBuildNumber() {
    return BayanQuranApplication.getBuildNumber();
  }

  @Override
  public final boolean isTablet() {
    return BayanQuranApplication.isTablet();
  }
}
