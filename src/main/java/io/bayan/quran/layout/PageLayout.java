/*
 * Derives the pixel geometry of one mushaf page from the view frame, margins, the mushaf's metrics
 * and the page's line count. The constructor does all the work in one pass. It sets the content
 * area, and narrows and centres it when the page would be too wide. It then derives the scale from
 * content units to pixels and spreads the leftover height as a gap between lines. The getters turn
 * these content-unit values into pixel offsets, so they rely on unitScale being set.
 */
package io.bayan.quran.layout;

import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Insets;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Page;

public final class PageLayout {
    public Size frame;
    private final Insets margins;
    public double scale;

	public boolean enlarged;
    private Page page;

	/**
	 * Left edge of the narrowed area, set only when the page is too wide; otherwise 0.
	 */
	private double offsetX;
    public Mushaf mushaf;
    private double gap;
    public Insets padding;
    public double lineHeight;

    public MutableContentBox contentArea;

    public double lineSpacing;
    public double unitScale;
    public double fitScale;

    public PageLayout(Size frame, Insets margins, Mushaf mushaf, Page page, double scale) {
        this(frame, margins, mushaf, page, scale, false);
    }

    public PageLayout(Size frame, Insets margins, Mushaf mushaf, Page page, double scale, boolean enlarged) {
        super();
        this.frame = frame;
        this.margins = margins;

        this.scale = scale;
		this.enlarged = enlarged;
        this.mushaf = mushaf;
        this.page = page;
        this.padding = new Insets(0, 0);

        this.lineHeight = this.mushaf.getPageWidth();
        // The content area is the frame minus the padding and margin spans across, and minus only
        // the margin span down.
        double width = this.frame.getWidth() - padding.getHorizontalSpan() - this.margins.getHorizontalSpan();
        double x = padding.left + this.margins.left;
        double  y = this.margins.top;
        double  height = this.frame.getHeight() - margins.getVerticalSpan();
        this.contentArea = new MutableContentBox(x, y, width, height);
        lineSpacing = this.mushaf.getBaseFontSize();

        double lineCount = page.getLineCount();
        // Height over width, scaled by the mushaf's default line count against this page's: an 800
        // by 500 area with 15 lines against a default of 15 gives 1.6.
        double pageAspectRatio = (contentArea.getHeight() / contentArea.getWidth())
                * ((double) mushaf.getDefaultPageLineCount() / lineCount);
        // Too wide for the line count: narrow the content area and center it horizontally
        if (pageAspectRatio < this.mushaf.getMinimumPageAspectRatio()) {
            // Width that gives exactly the minimum ratio at the current height; offsetX places it
            // half the leftover frame width in from the left.
            double minWidth = this.contentArea.getHeight() / this.mushaf.getMinimumPageAspectRatio();
            offsetX = ((this.frame.getWidth() - padding.getHorizontalSpan()) - minWidth)
                    / 2;
            this.contentArea.setOriginX(offsetX + padding.left
                    + this.margins.left);
            this.contentArea.setWidth(minWidth
                    - this.margins.getHorizontalSpan());
        }

        // Widest line in content units plus the minimum whitespace share; pages narrower than the
        // mushaf limit are sized as if at the limit, which caps the scale.
        double contentWidth = page.getMinimumWidth() * (1 + mushaf.getMinimumWhitespacesPerLine());
        if (page.getMinimumWidth() < mushaf.getPagesMinimumWidthLimit())
            contentWidth = mushaf.getPagesMinimumWidthLimit() * (1 + mushaf.getMinimumWhitespacesPerLine());
        // Pixels per content unit: a 500-pixel area over 1000 units gives 0.5.
        double contentUnitScale = this.contentArea.getWidth() / contentWidth;
        fitScale = contentUnitScale;
        double finalHeight = this.contentArea.getHeight() / contentUnitScale;
        double contentHeight = lineCount * lineSpacing;

        // Leftover height per line in content units: at 0.5, 800 pixels are 1600 units; 15 lines
        // of spacing 100 take 1500, so gap is 100 / 15, about 6.67, and half of it becomes top and
        // bottom padding.
        gap = (finalHeight - contentHeight) / lineCount;

        padding.top = gap / 2;
        padding.bottom = gap / 2;

        unitScale = contentUnitScale * scale;
		if (enlarged) {
			lineHeight *= 5;
			// Must follow unitScale, which cancels out, leaving a gap of three line spacings.
			gap = getLineSpacingScaled() * 3 / unitScale;
		}
    }

    public final double getOffsetY() {
        // The margin is already in pixels; only the padding is in content units.
        return margins.top + padding.top
                * unitScale;
    }

    public final double getGapHeight() {
        return gap * unitScale;
    }

    public final double getLineSpacingScaled() {
        return lineSpacing * unitScale;
    }

    public final double getLineTop(int index) {
        // With gap 6.67, spacing 100 and unitScale 0.5, index 2 sits 106.67 pixels past the
        // margins' vertical span.
        return margins.getVerticalSpan()
                + (gap + lineSpacing)
                * index * unitScale;
    }

	public final double getAvailableHeight() {
        return frame.getHeight() - getOffsetY()*2;
    }
}
