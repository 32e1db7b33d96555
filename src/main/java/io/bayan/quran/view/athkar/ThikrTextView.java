/*
 * Shows one thikr's text as HTML in a tooltip view that fills this frame. The constructor prepends
 * a fixed style block to the thikr's text and hands the combined markup to the view once. Each
 * layout pass resizes the view to the content frame after the superclass pass.
 */
package io.bayan.quran.view.athkar;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.linear.TooltipView;
import io.bayan.quran.entity.Thikr;
import io.bayan.quran.view.color.ColorPalette;

public final class ThikrTextView extends Frame {
    private Thikr thikr;

    public ThikrTextView(Thikr thikr) {
        this.thikr = thikr;
        setTitle("");
        setCursor(ColorPalette.primaryColor);
        textView = ThemeFactory.createTooltipView();
        textView.setCursor(ColorPalette.primaryColor);

        // The style block sets right-to-left body direction, fonts, colours and heading sizes. It
        // declares the same Kufi font family twice, first from an Android asset URL and then from
        // a plain relative file name.
        String html = "<style>" +
            "    @font-face {" + "        font-family: 'Droid Arabic Kufi';" + "        src: url('file:///android_asset/fonts/DroidKufi-Bold.ttf');" + "        src: url('file:///android_asset/fonts/DroidKufi-Regular.ttf');" + "    }" + "    @font-face {" + "        font-family: 'Droid Arabic Kufi';" + "        src: url('DroidKufi-Bold.ttf');" + "        src: url('DroidKufi-Regular.ttf');" + "    }" + "    body {" + "        direction: rtl;" + "        padding: 0;" + "        color: #333;" + "        font-family: 'Open Sans', 'Droid Arabic Kufi', arial, verdana, sans;" + "        font-size: 11pt;" + "        font-weight: 300;" + "        overflow-y: scroll;" + "        margin: 0.5em 1em;" + "    }" + "    html[lang='ar'] body {" + "        font-family: 'Droid Arabic Kufi', sans;" + "    }" + "    a, a:link, a:hover, a:active {" + "        color: #8498AC;" + "        text-decoration: none;" + "    }" + "    h1, h2, h3, h4 {" + "        font-family: Lato, sans;" + "        color: #1d5b2e;" + "    }" + "    html[lang='ar'] h1, html[lang='ar'] h2, html[lang='ar'] h3, html[lang='ar'] h4 {" + "        font-family: 'Droid Arabic Kufi', sans;" + "    }" + "    h3 {" + "        margin-top: 2em;" + "        font-size: 14pt;" + "        text-align: center;" + "    }" + "    h4 {" + "        color: #975F18;" + "    }" + "    html[lang='ar'] #content {" + "        direction: rtl;" + "    }" + "    span {" + "        font-family: Lato, sans;" + "        color: #1d5b2e;" + "        font-weight: bold;" + "        font-size: 11pt;" + "    }" + "    .left {" + "        display: block;" + "        height: 1px;" + "        text-align: right;" + "        color: #cfb364;" + "        font-family: 'Droid Arabic Kufi', sans;" + "    }" + "</style>";
        // The thikr text is appended unchanged after the style block, so it is displayed as part
        // of the same HTML document and styled by those rules.
        html += this.thikr.getText();

        textView.show(html, null);
        addChild(textView);
    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();
        // Sizing runs after super.bringToFront2, so the text view always ends up covering the
        // content frame from the latest pass.
        textView.setFrame(getContentFrame());
    }

    /**
     * Declared here but assigned at the start of the constructor, before show and addChild use it.
     */
    private TooltipView textView;
}
