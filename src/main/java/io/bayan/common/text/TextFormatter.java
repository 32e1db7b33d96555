/*
 * Platform-supplied text services: formatting a string chosen by name or by class with entity
 * arguments, formatting a font, loading Pictures by font name, id or path, and fetching a
 * NamedValue by id.
 */
package io.bayan.common.text;

import io.bayan.common.entity.Entity;
import io.bayan.common.entity.Font;
import io.bayan.common.graphics.Picture;

public interface TextFormatter {
    String formatString(String name, Entity... entities);
    String formatClass(Class<?> clazz, Entity... entities);

    String formatFont(Font font);

    Picture getFontByName(String name);

    Picture getFontById(int id);

    Picture getFontByPath(String path);

    NamedValue getEntry(int id);
}
