package io.bayan.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {
	
	/**
	 * Bounds are cut to ints, 10.7 becomes 10. Returns null when createBitmap rejects the
	 * rectangle, such as one outside the bitmap or with zero size.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, Bounds rect) {

		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(bitmap, (int) rect.getX(), (int) rect
					.getY(), (int) rect.getWidth(), (int) rect.getHeight());
		} catch (IllegalArgumentException e) {
			Logger.errorException(e);
			if (bitmap != null && rect != null) {
				Logger.error("Can not crop rectangle %s on the bitmap with size (%d, %d)", rect, bitmap.getWidth(), bitmap.getHeight());
			}
		}
		return result;
	}
	
	/**
	 * Renders a triangle filled with specified color
	 * @param size size of the bitmap in pixels
	 * @param color color of triangle
	 * @param type one of the {@link ShapeType} constants
	 * @return bitmap with triangle on it
	 */
	public static Bitmap drawShape(Size size, int color, int type) {

		// A new ARGB_8888 bitmap starts fully transparent, so only the triangle gets color.
		Bitmap bitmap = Bitmap.createBitmap((int) size.getWidth(), (int) size.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);

		Paint p = new Paint();
		p.setAntiAlias(true);
		Point2 p1 = null, p2 = null, p3 = null;

		switch (type) {
			 // y grows downward. For a 40x20 size, RIGHT has its tip at (40, 10) and DOWN at (20,
			 // 20).
			 case ShapeType.TRIANGLE_RIGHT :
				 p1 = new Point2(0.0, 0.0);
				 p2 = new Point2(size.getWidth(), size.getHeight() / 2);
				 p3 = new Point2(0.0, size.getHeight());
				 break;
			 case ShapeType.TRIANGLE_LEFT :
				 p1 = new Point2(0.0, size.getHeight() / 2);
				 p2 = new Point2(size.getWidth(), 0.0);
				 p3 = new Point2(size.getWidth(), size.getHeight());
				 break;
			 case ShapeType.TRIANGLE_UP :
				 p1 = new Point2(size.getWidth() / 2, 0.0);
				 p2 = new Point2(size.getWidth(), size.getHeight());
				 p3 = new Point2(0.0, size.getHeight());
				 break;
			 case ShapeType.TRIANGLE_DOWN :
				 p1 = new Point2(0.0, 0.0);
				 p2 = new Point2(size.getWidth(), 0.0);
				 p3 = new Point2(size.getWidth() / 2, size.getHeight());
				 break;
		}
		Path path = new Path();
		path.moveTo((float)p1.getX(), (float)p1.getY() );
		path.lineTo((float)p2.getX(), (float)p2.getY());
		path.lineTo((float)p3.getX(), (float)p3.getY());
		path.close();
		p.setColor(color);
		c.drawPath(path, p);
		return bitmap;
	}

	/** Returns null when the file is missing or cannot be decoded. */
	public static Bitmap decodeFileBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Decodes a drawable or raw image resource; returns null when it cannot be decoded. */
	public static Bitmap decodeRawBitmap(Context context, int resourceId) {
		return BitmapFactory.decodeResource(context.getResources(), resourceId);
	}

	/** Returns the image file at the path as a drawable, or null when it cannot be decoded. */
	public static BitmapDrawable loadBitmapDrawable(Context context, String path) {
		Bitmap bitmap = decodeFileBitmap(path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Writes the bitmap as a PNG file at the path, replacing any file there.
	 * @return true when the whole image was written
	 */
	public static boolean saveBitmapAsPng(Bitmap bitmap, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Logger.errorException(e);
			return false;
		}
	}

	/**
	 * Deletes a file, or a directory with everything inside it.
	 * @return true when nothing is left at the path
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists())
			return true;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	public final static class ShapeType {
		public static final int TRIANGLE_RIGHT = 1;
		public static final int TRIANGLE_LEFT = 2;
		public static final int TRIANGLE_UP = 3;
		public static final int TRIANGLE_DOWN = 4;
		private static final int[] ALL_TYPES = new int[] {TRIANGLE_RIGHT, TRIANGLE_LEFT, TRIANGLE_UP, TRIANGLE_DOWN};

		/**
		 * A copy is returned so callers cannot change the shared array.
		 */
		public static int[] values() {
			return ALL_TYPES.clone();
		}

		protected ShapeType() {}
	}
}
