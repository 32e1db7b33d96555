package io.bayan.common.entity;

import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.entity.base.FontEntity;
import io.bayan.common.text.Togglable;

@CacheOptions(size = Integer.MAX_VALUE)
public class Font extends FontEntity implements Togglable {
    /**
     * Active only when the font file at the path the formatter gives for this font exists.
     */
    @Override
    public final boolean isActive() {
        String fontId = ServiceRegistry.services.getTextFormatter().formatFont(this);
        return ServiceRegistry.services.getTextFormatter().getFontByPath(fontId).exists();
    }
}
