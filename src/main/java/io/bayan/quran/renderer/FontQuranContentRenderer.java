/*
 * Draws an ayah's glyph items into a bitmap through a native library, one font at a time. render
 * first fills the ayah's font list once, then for each font gathers that font's items and gets a
 * native font id from loadFont. It then passes glyph indices, positions, size and color to
 * renderGlyphs. loadFont reads the font file, passes its bytes with the key through p.b.a.b_2,
 * registers the result natively and caches the id per path in fontIds.
 */
package io.bayan.quran.renderer;

import android.graphics.Bitmap;

import com.google.common.io.Files;

import app.security.keys.font.provider.FontKeyProvider;
import common.util.ListUtils;
import io.bayan.common.entity.Font;
import io.bayan.common.entity.base.FontEntity;
import io.bayan.quran.entity.Mushaf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import shared.core.common.logging.Logger;
import shared.core.common.model.geometry.Point;
import shared.core.common.model.graphics.Color;
import shared.core.quran.content.RenderSettings;
import shared.core.quran.content.audio.AudioItem;
import shared.core.quran.content.item.ContentItem;
import shared.core.quran.content.item.Glyph;
import shared.core.quran.content.item.GlyphItem;
import shared.core.quran.content.layout.AyahLayout;
import shared.core.quran.renderer.ContentRenderer;
import shared.core.quran.storage.FontStorage;

import org.cryptonode.jncryptor.CryptorException;

public class FontQuranContentRenderer extends ContentRenderer {

    public final native void renderGlyphs(int[] glyphIds, float[][] offsets, int fontId, int textSize, float[] color, Bitmap bitmap);

    public final native int addFontData(byte[] fontData);

    /**
     * Native font ids keyed by font file path, shared by all instances so a file is registered
     * once per process; failed loads are not stored and are retried on the next call.
     */
    public static Map<String, Integer> fontIds = new TreeMap();

    static {
        // Loads the native library when the class initializes, before renderGlyphs or addFontData
        // can be called.
        System.loadLibrary("glyphs_renderer");
    }

    @Override
    public void render(AyahLayout ayah, Color color, Bitmap bitmap) throws Exception {
        // The passed color wins; the ayah's own color is used only when none is passed.
        if (color == null && ayah.color != null) {
            color = ayah.color;
        }

        List<Font> fontsVersions;
        // Locking on the ayah's font list lets one thread build it; later calls find it non-empty
        // and skip the scan.
        synchronized (ayah.fonts) {
            if (ayah.fonts.isEmpty()) {
                List<Font> list = new LinkedList<>();
                // Glyph fonts are loaded only for mushafs that use them; otherwise an empty list
                // is passed to getItems.
                if (ayah.settings.mushaf.usesGlyphFonts()) {
                    FontEntity.loadFonts();
                    list = FontEntity.fonts;
                }
                for (ContentItem entity : ayah.getItems(list)) {
                    if (entity instanceof GlyphItem) {
                        Font f = ((GlyphItem) entity).getFont();
                        // Keeps each font once even when many items share it.
                        if (!ayah.fonts.contains(f)) {
                            ayah.fonts.add(f);
                        }
                    }
                }
            }
            fontsVersions = ayah.fonts;
        }
        for (Font font : fontsVersions) {
            List<Font> fonts = new ArrayList<>();
            fonts.add(font);
            // Items are fetched per font so each native call uses a single font id.
            List<ContentItem> items = ayah.getItems(fonts);
            if (ListUtils.isNullOrEmpty(items)) {
                continue;
            }
            String fontKey;

            String fontPath = FontStorage.getInstance().getFontPath(font);
            File file = new File(fontPath);
            // A missing font file is logged and aborts the whole render rather than skipping this
            // font.
            if (!file.exists()) {
                String msg = String.format(Locale.ENGLISH, "Font file not found in path %s", fontPath);
                Logger.error(null, msg);
                throw new Exception(msg);
            }
            fontKey = new String(FontKeyProvider.getKey());

            Integer fontId = loadFont(fontPath, fontKey);
            if (fontId == null) {
                String msg = String.format(Locale.ENGLISH, "Font file %s wasn't loaded", fontPath);
                Logger.error(null, msg);
                throw new Exception(msg);
            }

            RenderSettings settings = ayah.settings;

            double scale = settings.getScale();
            // Fractional sizes are truncated: font size 15 at scale 1.1 gives 16.5, stored as 16.
            int textSize = (int) (settings.getFontSize() * scale);
            synchronized (renderLock) {
                LinkedList<ContentItem> itemObject = (LinkedList<ContentItem>) items;
                int[] glyphIds = new int[itemObject.size()];
                // Row 0 holds x and row 1 holds y for each glyph, in glyphIds order.
                float[][] offsets = new float[2][itemObject.size()];
                for (int i = 0; i < itemObject.size(); i++) {
                    ContentItem item = itemObject.get(i);
                    int baseId = (int) ((GlyphItem) item).getFont().getLongAttribute("baseGlyphIndex", 0L).longValue();
                    int currentId = ((Glyph) ((GlyphItem) item).glyph).code;
                    // Glyph codes become relative to the font's baseGlyphIndex, which defaults to
                    // 0: code 65 with base 60 gives index 5.
                    int glyphId = currentId - baseId;
                    glyphIds[i] = glyphId;
                    Point position = item.getFrame(ayah).getOrigin();
                    offsets[0][i] = (float) position.x;
                    offsets[1][i] = (float) (position.y + item.line * Mushaf.getCurrent().getLineSpacing());
                }
                try {
                    // Channels are scaled from 0..255 to 0..1 for the native side, so 255 becomes
                    // 1.0 and 51 becomes 0.2.
                    float[] colorValues = {color.red / 255f, color.green / 255f, color.blue / 255f, color.alpha / 255f};
                    renderGlyphs(glyphIds, offsets, fontId, textSize, colorValues, bitmap);
                } catch (Exception e) {
                    String msg = "Error while rendering glyphs into bitmap!";
                    Logger.error(null, msg);
                    throw e;
                }
            }
        }
    }

    public Integer loadFont(String fontPath, String fontKey) {
        // A path loaded before returns its cached id without reading the file again.
        if (fontIds.containsKey(fontPath)) {
            return fontIds.get(fontPath);
        }
        Exception exception;
        try {
            byte[] data = Files.toByteArray(new File(fontPath));
            {
                Logger.debug("Start decrypting font file %s", fontPath);
                p.b.a.b_2 decryptor = new p.b.a.b_2();

                data = decryptor.b(data, fontKey.toCharArray());

            }
            // Registration and caching run under renderLock so they never overlap a renderGlyphs
            // call.
            synchronized (renderLock) {
                System.loadLibrary("glyphs_renderer");
                int fontId = addFontData(data);
                fontIds.put(fontPath, fontId);
                return fontId;
            }
        } catch (final IOException e) {
            exception = e;
        } catch (final CryptorException e) {
            exception = e;
        }
        // IOException and CryptorException are logged and reported as null, which render turns
        // into an exception.
        Logger.exception(exception);
        return null;
    }

    /**
     * Intentionally empty: nothing is drawn for audio items here.
     */
    @Override
    public void renderBlank(AudioItem audioItem, Color color, boolean isContinuous, Bitmap bitmap) throws Exception {

    }
}
