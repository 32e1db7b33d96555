package io.bayan.android.text;

import android.graphics.Bitmap;

import com.google.common.io.Files;

import io.bayan.common.hittest.FontPoint;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

/**
 * Renderer whose font ids and drawing live in the glyphs_renderer native library, which is loaded
 * once when the class is first used.
 */
public abstract class TextRenderer {

	private static Map<String, Integer> fontCache = new TreeMap<String, Integer>();
	private final Object fontLock = new Object();

	static {
		GlyphsRenderer.loadLibrary("glyphs_renderer"); // name of the native library
												// without lib in the begin and
												// .so in the end
	}

	protected TextRenderer() {
	}

	/**
	 * load the font data into memory
	 * 
	 * @return int id of the font data inside ndk, or null if loading failed
	 */
	public final Integer loadFont(String fontPath, String fontKey) {

		// The cache is keyed by path only, so a later call with another key returns the first id
		// without reading the file again.
		if (fontCache.containsKey(fontPath))
			return fontCache.get(fontPath);

		try {
			byte[] rawData = Files.toByteArray(new File(fontPath));
			Logger.debug("Start decrypting font file %s", fontPath);
			// The file bytes and the key characters go through AES256JNCryptor.decryptData, and its result is what
			// addFontData receives.
			AES256JNCryptor codec = new AES256JNCryptor();
			byte[] ttfData = codec.decryptData(rawData, fontKey.toCharArray());
			synchronized (fontLock) {
				int id = addFontData(ttfData);
				fontCache.put(fontPath, id);
				return id;
			}
		} catch (IOException e) {
			Logger.errorException(e);
		} catch (CryptorException e) {
			Logger.errorException(e);
		}
		return null;
	}

	public final void drawText(List<FontPoint> fontPoints, double baseline, String fontPath, String fontKey, int lineColor,
			float[] threshold, Bitmap bmp) {
		synchronized (fontLock) {
			// An empty or null list returns before any font is loaded.
			if (ListUtils.isEmpty(fontPoints))
				return;

			Integer fontId = this.loadFont(fontPath, fontKey);
			if (fontId == null) {
				Logger.error("File %s didn't loaded!", fontPath);
				return;
			}

			int[] glyphsIndex = new int[fontPoints.size()];
			// Row 0 holds x and row 1 holds y, one column per point. Example: bitmap height 500, y
			// 100, baseline 20 gives 380.
			float[][] glyphsPositions = new float[2][fontPoints.size()];

			for (int i = 0; i < glyphsIndex.length; i++) {
				FontPoint fp = fontPoints.get(i);
				int index = fp.point.getIndex();
				// Example: index 1200 with glyph offset 1000 gives native glyph 200.
				glyphsIndex[i] = index - (int) fp.findFont().getBaseGlyphIndex();
				glyphsPositions[0][i] = (float) fp.x;

				// y is measured from the bottom of the bitmap
				glyphsPositions[1][i] = (float) ((float) bmp.getHeight() - (fp.y + baseline));
			}

			this.renderGlyphs(glyphsIndex, glyphsPositions, fontId, lineColor, threshold, bmp);
		}
	}

	private int addFontData(byte[] ttfData) { return GlyphsRenderer.addFontData(ttfData); }

	private void renderGlyphs(int[] glyphs, float[][] positions, int fontId, int lineColor, float[] threshold, Bitmap bmp) { GlyphsRenderer.renderGlyphs(glyphs, positions, fontId, lineColor, threshold, bmp); }

}
