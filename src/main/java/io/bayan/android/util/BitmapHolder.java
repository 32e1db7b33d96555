/*
 * Holds a bitmap with the Resources passed alongside it, its pixel width and height, and two
 * integer lists that start empty for callers to fill.
 */
package io.bayan.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;

public final class BitmapHolder {
		/** width of the image **/
    	public int width, height;
    	public Bitmap mBitmap;
    	public ArrayList<Integer> indexList   = new ArrayList<Integer>();
    	public ArrayList<Integer> positionList   = new ArrayList<Integer>();
    	public Resources resources;
    	
    	/**
    	 * Width and height are copied once here, so they no longer match if mBitmap is later
    	 * replaced.
    	 */
    	public BitmapHolder(Resources res,Bitmap bitmap) {
    		this.width  = bitmap.getWidth();
    		this.height = bitmap.getHeight();
    		this.mBitmap = bitmap;
    		this.resources = res;
    	}
}
