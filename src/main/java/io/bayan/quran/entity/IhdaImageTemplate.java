/*
 * Reads a stored image template and turns its JSON text into Placeholder objects. findFirst
 * returns the first stored template. getPlaceholders parses the textTemplate field, descends into
 * the phone section and builds one Placeholder per entry from its bounds, font size, name and
 * type.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.storage.StorageException;
import io.bayan.quran.entity.base.IhdaImageTemplateEntity;
import io.bayan.quran.ihda.Placeholder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IhdaImageTemplate extends IhdaImageTemplateEntity {

    public static IhdaImageTemplate findFirst() {
        List<IhdaImageTemplate> ihdaImageTemplateList = EntityStore.getInstance().findAll(IhdaImageTemplate.class);
        // Returns null when the store holds no templates.
        if (ListUtils.isEmpty(ihdaImageTemplateList)) {
            return null;
        }

        return ihdaImageTemplateList.get(0);
    }

    public final List<Placeholder> getPlaceholders(boolean replaceValues) {
        List<Placeholder> placeholders = null;
        String templateData = getTextTemplate();
        if (StringUtils.isNullOrEmpty(templateData)) {
            // Returns null, not an empty list, for an empty template, a parse error or an empty
            // placeholder array.
            return null;
        }

        Map<String, Object> data;
        try {
            data = (Map<String, Object>) ServiceRegistry.services.getJsonCodec().parseMap(templateData);
        } catch (StorageException e) {
            Logger.errorException(e);
            return null;
        }

        // The JSON must contain a "phone" object holding a "placeholders" array. Each entry needs
        // bounds, fontSize, name and type.
        Map<String, Object> phone = (Map<String, Object>) data.get("phone");
        List<Map<String, Object>> phonePlaceholders = (List<Map<String, Object>>) phone.get("placeholders");

        if (ListUtils.isEmpty(phonePlaceholders)) {
            Logger.error("There is no place holders inside ihda template data.");
            return null;
        }

        placeholders = new ArrayList<>();
        for (int i = 0; i < phonePlaceholders.size(); i++) {
            Map<String, Object> phonePlaceHolder = phonePlaceholders.get(i);
            Map<String, Object> bounds = (Map<String, Object>) phonePlaceHolder.get("bounds");
            // Each value goes through toString before parsing, so a number and a numeric string
            // both work: a width of 120 or "120" gives 120.0f. pixelWidth and pixelHeight go
            // through Integer.valueOf, so "320" parses but "320.0" throws NumberFormatException.
            float height = Float.valueOf(bounds.get("height").toString());
            float width = Float.valueOf(bounds.get("width").toString());
            float x = Float.valueOf(bounds.get("x").toString());
            float y = Float.valueOf(bounds.get("y").toString());
            int pixelWidth = Integer.valueOf(bounds.get("pixelWidth").toString());
            int pixelHeight = Integer.valueOf(bounds.get("pixelHeight").toString());
            float fontSize = Float.valueOf(phonePlaceHolder.get("fontSize").toString());

            String name = phonePlaceHolder.get("name").toString();
            String type = phonePlaceHolder.get("type").toString();

            Placeholder.Bounds bound = new Placeholder.Bounds(x, y, width, height, pixelWidth, pixelHeight);
            Placeholder placeholder = new Placeholder(bound, fontSize, type, name);
            placeholders.add(placeholder);
        }

        return placeholders;
    }

}
