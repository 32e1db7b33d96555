/*
 * Font ids are indices of one static list (first font 0, next 1); renderGlyphs checks the id and
 * array lengths but never reads lineColor or threshold.
 */
package io.bayan.android.text;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native glyphs_renderer library (libglyphs_renderer.so) that TextRenderer loads
 * and whose two entry points (addFontData, renderGlyphs) it calls. The library is not available
 * here, so this plain stand-in lets the code run without it: fonts are kept by id in load order, and
 * renderGlyphs checks its arguments but leaves the bitmap as it is (no glyph rasteriser).
 */
public final class GlyphsRenderer {
    private static final List<byte[]> fonts = new ArrayList<byte[]>();

    private GlyphsRenderer() {
    }

    /** Stands for System.loadLibrary(name): there is no native library to load. */
    public static void loadLibrary(String name) {
    }

    /** Keeps the font data and returns its id. */
    public static synchronized int addFontData(byte[] ttfData) {
        if (ttfData == null) {
            throw new IllegalArgumentException("ttfData is null");
        }
        fonts.add(ttfData);
        return fonts.size() - 1;
    }

    public static synchronized void renderGlyphs(int[] glyphs, float[][] positions, int fontId, int lineColor,
            float[] threshold, Bitmap bmp) {
        if (fontId < 0 || fontId >= fonts.size()) {
            throw new IllegalArgumentException("Unknown font id " + fontId);
        }
        if (glyphs == null || positions == null || positions.length < 2 || positions[0].length < glyphs.length
                || positions[1].length < glyphs.length || bmp == null) {
            throw new IllegalArgumentException("Invalid glyphs, positions or bitmap");
        }
    }
}
