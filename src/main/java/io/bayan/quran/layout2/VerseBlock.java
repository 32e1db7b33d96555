/*
 * Hit-tests a verse against the word layouts it spans. accept merges the words' bounds into one
 * box per line. When a point lands on any merged box, the words get the first chance to claim it,
 * and otherwise the verse itself is returned. toLayout gives the bounding box of all the words.
 */
package io.bayan.quran.layout2;

import io.bayan.common.hittest.Placement;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.Point2;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.layout.word.WordLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * describes a verse and the involed words in it.
 */
public final class VerseBlock extends Placement{

    /**
     * The verse these words belong to; set once, in the constructor.
     */
    final Verse verse;       // the verse itself


    /**
     * Word layouts of the verse, filled in by callers; their order decides which word wins in
     * accept.
     */
    public List<WordLayout> words;

    public VerseBlock(Verse v)
    {
        verse = v;
        words = new ArrayList<WordLayout>();
    }

    @Override
    public final Placement accept(Point2 pt)
    {
        // merge the bounds of the words per line
        Map<Long, MutableContentBox> lineBounds = new HashMap<Long, MutableContentBox>();
        for (WordLayout wl : words) {
            MutableContentBox bln;
            Bounds bnds;

            // Words are grouped into lines by the integer part of their layout Y, so words on one
            // line share a key.
            bln = lineBounds.get((long) (wl.toLayout().getY()));
            bnds = wl.toLayout();
            if (bln == null) {
                bln = new MutableContentBox(bnds);
                lineBounds.put((long) (wl.toLayout().getY()), bln);
            }
            bln.union(bnds);
        }

        // Every merged line box is tested, and the point hits the verse if any of them contains
        // it.
        boolean b = false;
        List<Bounds> bs = new LinkedList<Bounds>(lineBounds.values());
        for (Bounds ln : bs) {
            b = ln.contains(pt) == true || b;
        }

        if (b) {
            for (WordLayout l : words) {
                Placement b2 = l.accept(pt);
                if (b2 != null) {
                    return b2;
                }
            }
            return this;
        }

        return null;
    }

    @Override
    public final Bounds toLayout()
    {
        // Minimum and maximum edges over all the words; the minimums start at the largest double.
        double maxY = 0, minY = java.lang.Double.MAX_VALUE, maxX = 0, minX = java.lang.Double.MAX_VALUE;
        for (WordLayout wl : words) {
            if (wl.toLayout().getX() < minX)
                minX = wl.toLayout().getX();
            if (wl.toLayout().getY() < minY)
                minY = wl.toLayout().getY();

            if (wl.toLayout().getRight() > maxX)
                maxX = wl.toLayout().getRight();
            if (wl.toLayout().getBottom() > maxY)
                maxY = wl.toLayout().getBottom();
        }
        return new Bounds(minX, minY, maxX - minX, maxY - minY);
    }

};
