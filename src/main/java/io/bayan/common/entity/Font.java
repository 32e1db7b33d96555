package io.bayan.common.entity;

import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.entity.base.FontEntity;
import io.bayan.common.text.Togglable;

@CacheOptions(size = Integer.MAX_VALUE)
public class Font extends FontEntity implements Togglable {
    /**
     * Active only when the font registry contains the id that the resolver gives for this font.
     */
    @Override
    public final boolean isActive() {
        String fontId = ServiceRegistry.services.getFontResolver().resolve(this);
        return ServiceRegistry.services.getFontRegistry().contains(fontId);
    }
}
