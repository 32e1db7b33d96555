/*
 * Answers screen size, density and unit questions from the application's DisplayMetrics, which are
 * read once when the class loads. Pixels relate to dp through the density value, and to inches and
 * points (1/72 inch) through the xdpi and ydpi values.
 */
package io.bayan.android.util;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.geometry.Size;

public final class DimenUtils {
	/**
	 * The metrics are captured when the class loads, so BayanApplication.getInstance() must
	 * already return an instance by then.
	 */
	private static DisplayMetrics displayMetrics = BayanApplication.getInstance().getResources().getDisplayMetrics();

	public static float getScreenWidth() {
		return displayMetrics.widthPixels;
	}

	public static float getScreenHeight() {
		return displayMetrics.heightPixels;
	}

	public static float getDensity() {
		return displayMetrics.density;
	}

	/** The Android release name, such as "14". */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static float getDefaultScale() {
		return 2.0f;
	}

	public static String getDensityQualifier() {
		return getDensityBucket().mValue;
	}

	/**
	 * Each bucket is chosen by its upper bound. For example, a density of 2.625 is above 2.5 but
	 * not above 3.5, so it gives XXHDPI. Any density above 5.0 gives XXXXHDPI.
	 */
	public static DensityBucket getDensityBucket() {
		float density = displayMetrics.density;
		if (density <= 0.875) {
			return DensityBucket.LDPI;
		} else if (density <= 1.25) {
			return DensityBucket.MDPI;
		} else if (density <= 1.75) {
			return DensityBucket.HDPI;
		} else if (density <= 2.5) {
			return DensityBucket.XHDPI;
		} else if (density <= 3.5) {
			return DensityBucket.XXHDPI;
		} else if (density <= 5.0) {
			return DensityBucket.XXXHDPI;
		}
		return DensityBucket.XXXXHDPI;
	}

	public static double getScreenDiagonalInches() {
		return diagonalInches(new Size(displayMetrics.widthPixels, displayMetrics.heightPixels));
	}

	public static Size getScreenSizeInches() {
		return new Size(displayMetrics.widthPixels / displayMetrics.xdpi,
				displayMetrics.heightPixels / displayMetrics.ydpi);
	}

	/**
	 * For example, 1080 by 1920 px at 420 dpi on both axes gives about 2.571 by 4.571 inches, and
	 * a diagonal of about 5.25 inches.
	 */
	public static double diagonalInches(Size pixDimens) {
		double x = pixDimens.getWidth() / displayMetrics.xdpi;
		double y = pixDimens.getHeight() / displayMetrics.ydpi;
		return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}

	public static double dpToPx(double dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, displayMetrics);
    }

    public static double pxToDp(double px) {
        // For example, 480 px at densityDpi 320 gives 480 / 2 = 240 dp.
        return px / (displayMetrics.densityDpi / 160d);
    }

	public static float pointsToPixelsX( float points ) {
		// For example, 72 points at an xdpi of 400 gives 400 pixels, which is one inch.
		return points / 72.0f * displayMetrics.xdpi;
	}
	
	public static float pixelsToPointsX( float points ) {
		return 72.0f * points / displayMetrics.xdpi;
	}
	
  public static float pixelsToPointsY( float points ) {
		return (float)( 72.0 * points / displayMetrics.ydpi );
	}
	
	public static float pointsToPixelsY( float points ) {
		return points / 72.0f * displayMetrics.ydpi;
	}
	
  
}
