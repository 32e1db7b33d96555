/*
 * Mushaf entity that gives the current session's mushaf, the list of available mushafs, lazily
 * created page data and a page size derived from the main font. Its file lives at the path
 * ResourceLocator gives, and isActive reports whether that file exists.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.Font;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.text.Togglable;
import io.bayan.common.util.ListUtils;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.quran.entity.base.MushafEntity;
import io.bayan.quran.resource.ResourceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@CacheOptions(size = Integer.MAX_VALUE)
public class Mushaf extends MushafEntity implements Togglable {

    private static final List<Long> excludedIds = Collections.emptyList();

    public static Mushaf getCurrent() {
        Session session = Session.getCurrent();
        // Returns null when there is no current session.
        return session == null ? null : session.getMushaf();
    }

    public static List<Mushaf> getAvailable() {
        List<Mushaf> result = getAll();
        // Mushafs whose id is in excludedIds are left out; while that list is empty, the result of
        // getAll is returned as is.
        if (!ListUtils.isEmpty(excludedIds)) {
            List<Mushaf> newResult = new ArrayList<>();
            for (Mushaf mushaf : result) {
                if (excludedIds.contains(mushaf.getId())) {
                    continue;
                }

                newResult.add(mushaf);
            }

            result = newResult;
        }

        return result;
    }

    private Page pageInfo;

    private int pageCount;

    public final Page getPage() {
        // Created once per Mushaf object and reused afterwards.
        if (pageInfo == null) {
            pageInfo = new Page(this);
        }

        return pageInfo;
    }

    public final int getPageCount() {
        // 0 doubles as "not loaded", so a zero count is requested again on every call.
        if (pageCount == 0) {
            pageCount = Page.count();
        }

        return pageCount;
    }

    public final double getPageWidth() {
        Font mainFont = getMainFont();
        double widthFactor = mainFont.getWidthFactor();
        double baseFontSize = getBaseFontSize();
        // Width is widthFactor times baseFontSize: 0.5 and 40 give 20.
        double pageWidth = widthFactor * baseFontSize;
        return pageWidth;
    }

    public final double getPageHeight() {
        double pageHeight;
        Font mainFont = getMainFont();
        double aspectRatio = mainFont.getAspectRatio();
        double widthFactor = mainFont.getWidthFactor();
        double baseFontSize = getBaseFontSize();
        // Height scales the width by the font's aspect ratio: with the same numbers and an aspect
        // ratio of 1.5, the height is 30.
        pageHeight = aspectRatio * widthFactor * baseFontSize;
        return pageHeight;
    }

    @Override
    public final boolean isActive() {
        return new java.io.File(getFilePath()).exists();
    }

    public final String getFilePath() {
        return ResourceLocator.getInstance().getMushafFile(this);
    }

}
