/*
 * Text host contract: measure text against a double, set plain or HTML text, and set gravity, font
 * style and type, line limit, color and size.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.Scene;

public interface LayoutHost extends Scene {
    Size measureText2(double d);

    void setText2(String str);

    void setHtmlText(String str);

    void setGravity2(int i);

    void setFontStyle(int i);

    void setFontType(int i);

    void setMaxLines2(int i);

    void setTextColor2(Color2 color2);

    void setTextSize2(double d);
}
