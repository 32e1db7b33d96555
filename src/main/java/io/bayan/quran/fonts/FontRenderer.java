/*
 * Eagerly created singleton TextRenderer whose static getFontPath hands a Font to the current
 * ResourceLocator's formatFont to get the font file's path.
 */
package io.bayan.quran.fonts;

import io.bayan.android.text.TextRenderer;
import io.bayan.common.entity.Font;
import io.bayan.quran.resource.ResourceLocator;

public final class FontRenderer extends TextRenderer {
  private static FontRenderer mInstance = new FontRenderer();

  public static FontRenderer getInstance() {
    return mInstance;
  }

  private FontRenderer() { }

  public static String getFontPath(Font font) {
    return ResourceLocator.getInstance().formatFont(font);
  }
}
