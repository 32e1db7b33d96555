package com.teldatec.core.process.task;

import io.bayan.common.entity.Font;
import io.bayan.quran.entity.Mushaf;

/**
 * Process task for a mushaf font
 *
 */
public final class MushafFontTask extends ProcessTask {

    /** The mushaf of this process */
    @SuppressWarnings("unused")
    private Mushaf mushaf;
    /** The font of this process */
    @SuppressWarnings("unused")
    private Font font;

    /**
     * Constructs this process
     *
     * @param mushaf The mushaf of this process
     * @param font The font of this process
     */
    public MushafFontTask(final Mushaf mushaf, final Font font) {
        // Uses the base ProcessTask behaviour, so the work always succeeds and listeners get
        // onComplete.
        this.mushaf = mushaf;
        this.font = font;
    }
}
