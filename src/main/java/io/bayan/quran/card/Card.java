/*
 * Adds display text and an icon to the id, priority, date and action state kept by CardHelper. The
 * setters are protected, so subclasses and classes in this package fill these fields, mostly in
 * constructors.
 */
package io.bayan.quran.card;

import io.bayan.common.graphics.Picture;

public abstract class Card extends CardHelper
{
    protected String mTitle;
    protected String subtitle;
    /**
     * Stays null until setIcon is called; the three-argument constructor assigns only title and
     * subtitle.
     */
    protected Picture icon = null;

    public Card()
    {
    }
    public Card(Picture icon, String title, String subtitle)
    {
        this.mTitle = title;
        this.subtitle = subtitle;
    }
    public final Picture getIcon()
    {
        return icon;
    }
    protected final void setIcon(Picture icon)
    {
        this.icon = icon;
    }
    public final String getTitle()
    {
        return mTitle;
    }
    protected final void setTitle(String title)
    {
        this.mTitle = title;
    }
    public final String getSubtitle()
    {
        return subtitle;
    }
    protected final void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }
}
