/*
 * Lays out the gift-image editing page by sizing a template view to fit the template drawable's
 * aspect inside the space left under the status and action bars, scaling the border and corner
 * pieces to match, and placing the editable text area from the template's first placeholder. An
 * ImageTextWatcher copies text typed there into the host activity's draft on every change, and
 * getMessage copies it again before checking it. The Next menu item runs that check and either
 * shows an incomplete-data dialog or asks the activity for the next page. The activity field is
 * set in onCreateView, so the menu and refresh methods assume the view was created first.
 */
package com.teldatec.controllers.gift;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teldatec.messages.IhdaPageCallback;
import com.teldatec.controllers.activities.IhdaMakerActivity;
import com.teldatec.controllers.activities.IhdaScreenHelper;
import com.teldatec.controllers.menu.IhdaFragmentCallback;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;
import com.teldatec.ui.dialogs.AlertDialogs;
import com.teldatec.views.IhdaaTemplatePageView;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Size;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.ihda.Placeholder;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.ItemCategory;

import java.util.List;

public final class IhdaMakerImageFragment extends BaseFragment implements IhdaPageCallback, IhdaMakerActivity.Refreshable, IhdaFragmentCallback {

    private ViewGroup container;
    /**
     * Public because ImageTextWatcher reaches the draft through this field.
     */
    public IhdaMakerActivity activity;
    public IhdaaTemplatePageView templateView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                default:
                    break;
            }
        }
    };

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        this.container = (ViewGroup) layoutInflater.inflate(R.layout.fragment_ihda_maker_image, null);
        this.activity = (IhdaMakerActivity) getActivity();
        setHasOptionsMenu(true);
        this.templateView = (IhdaaTemplatePageView) this.container.findViewById(R.id.ihdaa_template_page_view_send_ihda);
        // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and
        // allocates no pixels, so the template's size is read without loading the image.
        BitmapFactory.Options bitmapBounds = new BitmapFactory.Options();
        bitmapBounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ihda_template, bitmapBounds);
        double imageWidth = bitmapBounds.outWidth;
        double imageHeight = bitmapBounds.outHeight;
        ViewGroup.LayoutParams decorParams = this.activity.getWindow().getDecorView().getLayoutParams();
        // A MATCH_PARENT or WRAP_CONTENT height is negative (-1 or -2), so subtracting the bars
        // gives a value at or below zero and the screen-size branch below takes over; null params
        // give 0 and end up there too.
        double availableHeight = decorParams == null ? 0 : decorParams.height - UiUtils.getStatusBarHeight() - UiUtils.getActionBarHeight(this.activity);
        double decorHeight = availableHeight;
        double availableWidth = decorParams == null ? 0 : decorParams.width;
        // Decor view not attached (a page restored with its screen) or not measured yet: fall back
        // to the screen size
        if (decorHeight <= 0.0d || availableWidth <= 0.0d) {
            Size screenSize = IhdaScreenHelper.getScreenSize(this.activity);
            availableHeight = screenSize.getHeight() - UiUtils.getStatusBarHeight() - UiUtils.getActionBarHeight(this.activity);
            availableWidth = screenSize.getWidth();
        }
        // The returned rectangle's width, height, left and top become the template view's size and
        // margins, so the template is placed and sized from the fitted area rather than from the
        // layout file.
        Rect computeFitRect = BitmapLoader.computeFitRect(availableWidth, availableHeight, imageWidth, imageHeight);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.templateView.getLayoutParams();
        layoutParams.width = computeFitRect.width();
        layoutParams.height = computeFitRect.height();
        layoutParams.leftMargin = computeFitRect.left;
        layoutParams.topMargin = computeFitRect.top;
        // 51 is Gravity.TOP | Gravity.LEFT (48 | 3), so the left and top margins are measured from
        // the frame's top-left corner.
        layoutParams.gravity = 51;
        this.templateView.setLayoutParams(layoutParams);
        // One scale from the fitted size is shared by every border strip and corner so the frame
        // pieces stay in proportion; top and bottom strips pass true and the side strips pass
        // false.
        float computeBorderSize = IhdaaTemplatePageView.computeScale(computeFitRect.width(), computeFitRect.height());
        this.templateView.resizePageImage(computeBorderSize, R.id.ihdaaBorderTop, true);
        this.templateView.resizePageImage(computeBorderSize, R.id.ihdaaBorderBottom, true);
        this.templateView.resizePageImage(computeBorderSize, R.id.ihdaaBorderLeft, false);
        this.templateView.resizePageImage(computeBorderSize, R.id.ihdaaBorderRight, false);
        this.templateView.resizeCornerImage(computeBorderSize, R.id.ihdaaCornerBottomLeft);
        this.templateView.resizeCornerImage(computeBorderSize, R.id.ihdaaCornerBottomRight);
        this.templateView.resizeCornerImage(computeBorderSize, R.id.ihdaaCornerTopLeft);
        this.templateView.resizeCornerImage(computeBorderSize, R.id.ihdaaCornerTopRight);
        this.templateView.pageImage.setImageResource(R.drawable.ihda_template);
        // Only the first placeholder sets the text region; with none, the error is logged and
        // setTextRegion is skipped, while the text watcher below is still attached.
        List<Placeholder> placeholders = this.activity.draft.image.getTemplate().getPlaceholders(true);
        if (ListUtils.isEmpty(placeholders)) {
            Logger.error("There are no place holders inside ihda image template");
        } else {
            Placeholder placeholder = placeholders.get(0);
            this.templateView.setTextRegion(computeFitRect.width(), computeFitRect.height(), placeholder.region, placeholder.textSizeRatio);
        }
        // Every edit is written straight into the draft.
        this.templateView.getEditTextTemplate().addTextChangedListener(new ImageTextWatcher(this));
        AnalyticsLogger.logViewItemListSimple(ItemCategory.GIFT, AnalyticsListSource.GIFT_IMAGE);
        return this.container;
    }

    @Override
    public final void refresh() {
        // The next item may not exist yet if the menu has not been built, hence the null check;
        // clearing its icon leaves the localized Next title as its label.
        MenuItem nextMenuItem = this.activity.getNextMenuItem();
        if (nextMenuItem != null) {
            nextMenuItem.setIcon(null);
            nextMenuItem.setTitle(StringUtils.decorate(Strings.Common.NEXT.value(), AppBootstrap.getAppLanguage()));
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Runs before super so the shared next item is relabelled for this page each time the
        // options menu is created.
        refresh();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
            case R.id.home:
                this.activity.close();
                return true;
            case R.id.next:
                // A non-null message means validation failed; the dialog is shown and the page
                // does not advance.
                String message = getMessage();
                if (message != null) {
                    AlertDialogs.showInfoDialog(this.activity, Strings.Gift.INCOMPLETE_DATA_TITLE.value(), message);
                    return true;
                }
                this.activity.showNextPage();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final String getMessage() {
        // Writes the text into the draft before validating, so the draft matches the field even
        // when Next is blocked; null or empty text returns the required-text message, anything
        // else returns null.
        String templateText = this.templateView.getTemplateText();
        this.activity.draft.image.setTextTemplateData(templateText);
        if (StringUtils.isNullOrEmpty(templateText)) {
            return Strings.Gift.GIFT_TEXT_REQUIRED_MESSAGE.value();
        }
        return null;
    }

    @Override
    public final void refreshContent() {
        // This can be called before onCreateView has set templateView, in which case nothing is
        // shown.
        if (this.templateView != null) {
            this.templateView.setIhdaText(this.activity.draft.image.getTextTemplateData());
        }
    }

    @Override
    public final boolean isViewReady() {
        if (!super.isViewReady()) {
            return false;
        }
        // The footer is looked up in the activity's layout, not this fragment's; each call that
        // passes super's check fades its background to the secondary light color and reports the
        // view as ready.
        View findViewById = getActivity().findViewById(R.id.relative_layout_send_ihda_footer);
        ViewUtils.crossFadeBackground(findViewById, findViewById.getBackground(), new ColorDrawable(BayanApplication.getColorById(R.color.colorSecondaryLight)), 100);
        return true;
    }
}
