/*
 * Shows an image of a region of another view and can split that image into top and bottom parts. A
 * full snapshot draws its source view into a bitmap the size of its frame, shifted so the frame's
 * corner lands at 0,0. A part instead crops its parent's bitmap with its own frame, so the parent
 * must have drawn first. refresh does this work on the UI thread, sizes the image view and the
 * root view to the frame, and may save the image under text.
 */
package io.bayan.quran.view.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.bayan.android.util.BitmapUtils;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.BitmapUtils;
import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.layout.linear.Expandable;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MathUtils;

import java.util.Arrays;
import java.util.List;

public final class SnapshotAdapter extends BasePresenter implements Expandable {
    //region Components

    private Bitmap bitmap;
    private Bounds frame;
    private View contentView;
    private ImageView imageView;
    private String text;
    private boolean isPart;
    private SnapshotAdapter parent;
    /**
     * Set from the result of saveBitmapAsPng, so the save is tried again on each refresh until it
     * reports success.
     */
    private boolean matched;

    //endregion

    //region Code Behind

    public SnapshotAdapter(View snapshotView, View sourceView, Bounds frame, String text) {
        super(snapshotView);

        this.contentView = sourceView;
        this.frame = frame;
        this.isPart = false;
        this.text = text;

        bindImageView();
    }

    /**
     * Part constructor: text stays null, so parts are never saved, and frame is given in the
     * parent's coordinates.
     */
    private SnapshotAdapter(View snapshotView, SnapshotAdapter parent, Bounds frame, boolean isPart) {
        super(snapshotView);
        this.frame = frame;
        this.parent = parent;
        this.contentView = (FrameLayout) this.parent.getView();
        this.isPart = true;

        bindImageView();
    }

    @Override
    public final Object getData() {
        return (FrameLayout) super.getView();
    }

    private void bindImageView() {
        this.imageView = (ImageView) ((FrameLayout) getView()).findViewById(R.id.image_view_snapshot);

        // Binding ends with refresh, so each adapter draws once when it is created.
        refresh();
    }

    @Override
    public final double getDefaultWidth() {
        return frame.getWidth();
    }

    @Override
    public final double getDefaultHeight() {
        return frame.getHeight();
    }

    //endregion

    @Override
    public final void refresh() {
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                int width = (int) frame.getWidth();
                int height = (int) frame.getHeight();

                // A part reads parent.bitmap when the posted task runs, not when the part is
                // created.
                if (isPart) {
                    //draw part of snapshot

                    bitmap = BitmapUtils.cropBitmap(parent.bitmap, frame);
                } else {
                    //draw full snapshot

                    ViewUtils.visitViews(contentView, new ViewUtils.ViewVisitor() {
                        @Override
                        public void visit(View child) {
                            return;
                        }
                    });

                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    // Example: a frame at (40, 200) shifts drawing left by 40 and up by 200, so
                    // that region fills the bitmap.
                    canvas.translate(-(float) frame.getX(), -(float) frame.getY());
                    contentView.draw(canvas);
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

                imageView.setLayoutParams(params);
                ((FrameLayout) getView()).setLayoutParams(params);

                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }

                if (text != null && !matched) {
                    matched = BitmapUtils.saveBitmapAsPng(bitmap, text);
                }
            }
        });
    }

    @Override
    public final List<Expandable> getChildrenAt(double height) {
        // Splits at the given height into a top part of that height and a bottom part that starts
        // there. Example: a 300-high snapshot split at 120 gives a top from 0 to 120 and a bottom
        // at 120 with height 180.
        final Bounds snapFrame = getFrame().getSizeRect();

        MutableContentBox topRect = snapFrame.toMutable();
        topRect.setHeight(height);

        Expandable topSnapshot = createPart(topRect);

        MutableContentBox bottomRect = snapFrame.toMutable();
        bottomRect.setHeight(bottomRect.getHeight() - height);

        // Splitting at the full height would leave an empty bottom, so the bottom is forced to 1
        // pixel; for a 300-high snapshot it sits at y 299. The top part was already created and
        // keeps the full 300.
        if(MathUtils.equalsApprox(height, snapFrame.getHeight())){
            Logger.warn("The height of the bottom part of the split action on the snap show is 1!");

            height -= 1;
            bottomRect.setHeight(1);
        }

        bottomRect.setOriginY(height);

        Expandable bottomSnapshot = createPart(bottomRect);

        List<Expandable> snapshots = Arrays.asList(topSnapshot, bottomSnapshot);
        return snapshots;
    }

    private Expandable createPart(Bounds frame) {
        // Each part gets its own view, inflated from snapshot_view with no parent.
        FrameLayout layoutView = (FrameLayout) BayanApplication.getLayoutInflater().inflate(R.layout.snapshot_view, null);

        SnapshotAdapter adapter = new SnapshotAdapter(layoutView, this, frame, true);

        return adapter;
    }
}
