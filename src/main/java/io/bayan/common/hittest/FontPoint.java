/*
 * A zero-size placement at x, y that also carries an IndexedPoint, and picks the font whose id is
 * the largest at or below that point's index.
 */
package io.bayan.common.hittest;

import io.bayan.common.entity.Font;
import io.bayan.common.geometry.Bounds;

import java.util.TreeMap;

public final class FontPoint extends Placement {
    public IndexedPoint point;
    public double x;
    public double y;

    /**
     * x and y start at 0.0 and are separate from the point's own coordinates; callers set them
     * directly.
     */
    public FontPoint(IndexedPoint point) {
        this.point = point;
    }

    @Override
    public final Bounds toLayout() {
        return new Bounds(x, y, 0.0, 0.0);
    }

    public final Font findFont() {
        // The map is rebuilt from all fonts on every call, with ids cast to int and a later font
        // replacing an earlier one of the same id; e.g. ids 1, 5, 9 with index 7 pick id 5, and
        // index 9 picks id 9.
        TreeMap<Integer, Font> map = new TreeMap<>();
        for (Font font : Font.getAllFonts()) {
            map.put((int) font.getId(), font);
        }
        // floorKey returns null when every font id exceeds the index, so null is returned then.
        Integer key = map.floorKey(point.getIndex());
        return key == null ? null : map.get(key);
    }
}
