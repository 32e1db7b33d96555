/*
 * A coloured badge with one centered white text label that names a hizb, the start of a juz, or a
 * sajdah. setHizb and setSajdah store the entity and, when it is non-null, set the badge colour
 * and the label text. bringToFront2 stretches the label over the whole badge. The instance
 * registers with ListenerRegistry, and onChanged replays both setters so the text is rebuilt from
 * the stored entities, with the hizb applied last.
 */
package io.bayan.quran.view.page;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Scene;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.service.listener.ListenerRegistry;
import io.bayan.common.util.Units;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Hizb;
import io.bayan.quran.entity.Juz;
import io.bayan.quran.entity.KhatimProgress;
import io.bayan.quran.entity.Sajdah;
import io.bayan.quran.layout.word.WordLayout;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.content.QuranContentView;

public final class HizbSajdahLabel extends Frame {

    private Hizb hizb;

    private Sajdah sajdah;

    /**
     * Juz starts and other hizbs both use pine green at alpha 230, while a sajdah uses the dark
     * blue below.
     */
    private Color2 hizbHighlightColor = Color2.PINE_GREEN.withAlpha(230);

    private Color2 hizbNormalColor = Color2.PINE_GREEN.withAlpha(230); //Green

    private Color2 sajdahColor = new Color2(22, 60, 80, 230); //Dark blue

    private BoundedView label;

    /**
     * Public and never assigned here; hasContent treats the badge as empty until a caller sets it.
     */
    public WordLayout controller;

    public QuranContentView panel;

    public HizbSajdahLabel() {
        this(ThemeFactory.getSceneFactory());
    }

    private HizbSajdahLabel(Scene sceneFactory) {
        super(sceneFactory);

        label = ThemeFactory.createTextStyle();
        label.setAlignment(ModeFlags.MODE_TWO);
        label.setStyle(Color2.WHITE);
        label.setCursor(Color2.TRANSPARENT);
        label.setTextSize(Units.scale(Device.isPhone() ? 12.0 : 16.0));
        addChild(label);

        // Registration comes after the label exists, because onChanged writes to the label.
        ListenerRegistry.INSTANCE.addListener(this);
    }

    /**
     * Keeps the label covering the whole badge each time the base class runs this pass.
     */
    @Override
    public final void bringToFront2() {
        super.bringToFront2();
        label.setFrame(getSizeRect());
    }

    public final void setHizb(final Hizb hizb) {
        this.hizb = hizb;
        // A null hizb is stored, but the previous text and colour stay on screen.
        if (this.hizb != null) {
            final String text;
            final Color2 color;
            // A hizb counts as a juz start only when its number is odd and its type is BEGINNING.
            // For example, hizb 3 at BEGINNING shows the juz label, while hizb 4, or hizb 3 of
            // another type, shows its own display name.
            final boolean isJuz = hizb.getNumber() % 2 == 1 && hizb.getHizbType() == KhatimProgress.BEGINNING;
            if (isJuz) {
                final Juz juz = hizb.getJuz();
                // The juz number comes from the hizb's juz and is written in the app language's
                // digits after the localized juz word.
                text = String.format("%s %s", Strings.Quran.JUZ.value(), AppBootstrap.getAppLanguage().localizeNumber(juz.getNumber()));
                color = hizbHighlightColor;
            } else {
                text = hizb.getDisplayName();
                color = hizbNormalColor;
            }

            setCursor(color);
            label.setText(text);
        }
    }

    /**
     * As in setHizb, a null value only clears the field; otherwise the sajdah name and the dark
     * blue colour replace whatever was shown.
     */
    public final void setSajdah(final Sajdah sajdah) {
        this.sajdah = sajdah;
        if (this.sajdah != null) {
            setCursor(sajdahColor);
            label.setText(Sajdah.getName());
        }
    }

    /**
     * True only once controller is assigned and at least one of hizb or sajdah is held.
     */
    public final boolean hasContent() {
        return controller != null && (hizb != null || sajdah != null);
    }

    /**
     * The sajdah is applied first and the hizb second, so when both are set the hizb's text and
     * colour are what remain.
     */
    @Override
    public final void onChanged() {
        setSajdah(sajdah);
        setHizb(hizb);
    }
}
