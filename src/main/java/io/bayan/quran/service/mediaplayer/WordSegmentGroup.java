/*
 * A word segment that stands for an ordered run of segments. Start time, end time and recitation
 * come from the first and last added segments, and an empty group yields -1 or null. Segments keep
 * insertion order. Nothing sorts them, so callers must add them in time order.
 */
package io.bayan.quran.service.mediaplayer;

import io.bayan.common.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class WordSegmentGroup extends WordSegment {
    /**
     * Null until the first addSegment.
     */
    public List<WordSegment> segments;

    public final void addSegment(WordSegment segment) {
        if (segments == null)
            segments = new ArrayList<WordSegment>();

        this.segments.add(segment);
    }

    public final WordSegment getFirstSegment() {
        return (ListUtils.isEmpty(segments) ? null : ListUtils.first(segments));
    }

    public final WordSegment getLastSegment() {
        return (ListUtils.isEmpty(segments) ? null : ListUtils.last(segments));
    }

    @Override
    public final long getStartTime() {
        WordSegment firstSegment = getFirstSegment();
        return (firstSegment == null ? -1 : firstSegment.getStartTime());
    }

    @Override
    public final long getEndTime() {
        WordSegment lastSegment = getLastSegment();
        return (lastSegment == null ? -1 : lastSegment.getEndTime());
    }

    @Override
    public final Recitation getRecitation() {
        WordSegment firstSegment = getFirstSegment();
        return (firstSegment == null ? null : firstSegment.getRecitation());
    }

}
