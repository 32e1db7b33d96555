/*
 * Contract each tip fills in: an eligibility check, its text, an optional screen anchor and a
 * persisted shown flag.
 */
package io.bayan.quran.service.tip;

import io.bayan.common.geometry.Bounds;

abstract class Tip {

    public abstract boolean shouldShow();

    public abstract String getText();

    /**
     * With this null default, showTip fails unless the caller supplies an origin.
     */
    public Bounds getOrigin() {
        return null;
    }

    public abstract void setShown(boolean shown);
}
