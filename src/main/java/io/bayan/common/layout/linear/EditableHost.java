/*
 * Text host contract adding reset, enabled state, hint, maximum length and a Color2-typed
 * setGravity.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.graphics.Color2;

public interface EditableHost extends LayoutHost {
    void resetState();

    void setEnabledState(boolean z);

    void setHint(String str);

    void setMaxLength(int i);

    void setGravity(Color2 color);
}
