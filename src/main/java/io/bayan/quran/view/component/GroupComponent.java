/*
 * Presents a group as one view plus a list of extra views that are attached to the owner's
 * container beside it, not inside it. Every position, width, color, alpha, visibility, z-order and
 * redraw change is mirrored onto those views, and each setter posts its work to the UI thread
 * through MainThreadExecutor. Vertical moves are applied as a delta, so each child keeps its Y
 * offset from the group, while horizontal moves give every child the group's X. Animation
 * callbacks are passed to TaskScheduler's background runner.
 */
package io.bayan.quran.view.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.bayan.android.util.DimenUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.util.ListUtils;
import io.bayan.common.callback.FinishCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;

public class GroupComponent extends SizedViewPresenter implements ChildViewProvider {
    /**
     * Screen height from DimenUtils, truncated to whole pixels by the int cast and computed once
     * when the class loads.
     */
    protected static final int defaultSize = (int) DimenUtils.getScreenHeight();

    /**
     * Views that are moved, sized and styled together with this component's own view; filled by
     * addChildView and removeChildView, and returned as-is by getChildViews.
     */
    protected List<View> childViews;

    public GroupComponent(View view) {
        super(view);
        this.childViews = new ArrayList<>();
    }

    /**
     * Records the child on the calling thread at once, then attaches it on the UI thread: into the
     * scroll child when the owner is a ScrollViewAdapter, otherwise into the owner's view, which
     * must be a ViewGroup. If there is no owner when the runnable runs, nothing is attached, but
     * the child stays in the list and still follows later setters.
     */
    protected final void addChildView(final View childView) {
        childViews.add(childView);
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                if (getOwner() == null) return;

                ViewGroup group = (ViewGroup) ((BasePresenter) getOwner()).getView();

                // The container is chosen the same way as the add target below, so the parent
                // check compares against the place the view would go.
                Object container = getOwner() instanceof ScrollViewAdapter
                        ? ((ScrollViewAdapter) getOwner()).getScrollChild() : group;
                // Skips the add when the child already sits in this container, so calling this
                // twice for the same view attaches it only once.
                if (!container.equals(childView.getParent())) {
                    if (getOwner() instanceof ScrollViewAdapter) {
                        ((ScrollViewAdapter) getOwner()).getScrollChild().addView(childView);
                    } else {
                        group.addView(childView);
                    }
                }
            }
        });
    }

    /**
     * Drops the child from the list right away. On the UI thread it is removed from the owner's
     * scroll child or the owner's view, chosen as in addChildView. With no owner at that point,
     * the view stays attached but no longer follows this component.
     */
    protected final void removeChildView(final View childView) {
        childViews.remove(childView);
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                if (getOwner() == null) return;

                ViewGroup group = (ViewGroup) ((BasePresenter) getOwner()).getView();

                if (getOwner() instanceof ScrollViewAdapter) {
                    ((ScrollViewAdapter) getOwner()).getScrollChild().removeView(childView);
                } else {
                    group.removeView(childView);
                }
            }
        });
    }

    @Override
    protected final Size createDefaultSize() {
        // A group reports no intrinsic size of its own; its width comes from applyFrame or
        // setSize.
        return Size.ZERO;
    }

    @Override
    public final void applyFrame(Bounds bounds) {
        // The origin goes through setPosition and the width through setWidth, so each posts its
        // own UI runnable and the children follow both.
        setPosition(bounds.getOrigin());
        bounds.getHeight();
        setWidth(bounds.getWidth());
    }

    /*
    ======================================================================
     Translation
    ======================================================================
    */

    @Override
    public final void setPosition(final Point2 point) {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // The vertical move is the target Y minus the current translation Y. Children shift
                // by this same amount, so their offsets relative to the group are kept, while X is
                // copied directly.
                float yAxisDiff = (float) (point.getY() - getView().getTranslationY());

                // The delta above must be read before these two lines write the new translation;
                // read afterwards, it would be zero.
                getView().setTranslationX((float) point.getX());
                getView().setTranslationY((float) point.getY());

                // Example: a group at translationY 100 moving to 150 gives a delta of 50, so a
                // child at 130 ends at 180 and stays 30 below the group.
                for (int i = 0; i < childViews.size(); i++) {
                    View view = childViews.get(i);
                    view.setTranslationX((float) point.getX());
                    // The delta is added to the current translation, so the child lands at its old
                    // position plus the delta.
                    view.setTranslationY(view.getTranslationY() + yAxisDiff);
                }
            }
        });
    }

    /*
    ====================================================================================
     Translation x Size animations
    ====================================================================================
    */

    @Override
    public final void animatePosition(final Point2 point, final long duration, final VoidCallback callback) {
        // Unlike setPosition, this animates the x and y properties, which are the layout position
        // plus translation. Each animator starts from the view's value when the set starts, and
        // all views move together over duration on a decelerating curve.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<Animator> animators = new LinkedList<>();

                animators.add(ObjectAnimator.ofFloat(getView(), "x", (float) point.getX()));
                animators.add(ObjectAnimator.ofFloat(getView(), "y", (float) point.getY()));

                // The delta comes from the group's y before any animator runs, and each child's
                // target is its own current y plus that delta. Example: a group at y 40 moving to
                // 100 gives 60, so a child at y 90 animates to 150.
                float yAxisDiff = (float) (point.getY() - getView().getY());

                for (int i = 0; i < childViews.size(); i++) {
                    View view = childViews.get(i);
                    // Every child gets the group's absolute x, so a horizontal offset between them
                    // is not kept.
                    animators.add(ObjectAnimator.ofFloat(view, "x", (float) point.getX()));
                    animators.add(ObjectAnimator.ofFloat(view, "y", view.getY() + yAxisDiff));
                }

                AnimatorSet animationSet = new AnimatorSet();
                animationSet.setDuration(duration);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Success is reported on a background thread rather than the UI thread the
                        // listener runs on; a null callback is skipped.
                        if (callback != null) {
                            TaskScheduler.runOnBackground(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled set is reported through onError, with an Exception carrying
                        // the message below.
                        if (callback != null) {
                            TaskScheduler.runOnBackground(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(new Exception("Animation Cancelled!"));
                                }
                            });
                        }
                    }
                });

                animationSet.playTogether(animators);
                animationSet.start();
            }
        };

        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(runnable);
    }

    @Override
    public final void setPositionX(final double x) {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // X is absolute here as well: the group and each child get the same translationX.
                getView().setTranslationX((float) x);
                if (!ListUtils.isEmpty(childViews)) {
                    for (int i = 0; i < childViews.size(); i++) {
                        childViews.get(i).setTranslationX((float) x);
                    }
                }
            }
        });
    }

    @Override
    public final void setPositionY(final double y) {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // Uses the same delta scheme as setPosition, taken before the group moves.
                // Example: moving from 20 to 5 gives -15, so a child at 50 goes to 35.
                float yAxisDiff = (float) (y - getView().getTranslationY());

                getView().setTranslationY((float) y);
                if (!ListUtils.isEmpty(childViews)) {
                    for (int i = 0; i < childViews.size(); i++) {
                        View view = childViews.get(i);
                        view.setTranslationY(view.getTranslationY() + yAxisDiff);
                    }
                }
            }
        });
    }

    @Override
    public final void setWidth(final double width) {
        // Writes the width, truncated to int pixels, into the layout params of the group and of
        // each child. Existing params must be FrameLayout.LayoutParams or the cast throws. A view
        // with no params gets new ones with this width and a height of 0, while existing params
        // keep their height.
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getView().getLayoutParams();
                if (lp == null) {
                    lp = new FrameLayout.LayoutParams((int) width, 0);
                } else {
                    lp.width = (int) width;
                }

                // setLayoutParams is called even after an in-place edit, because that call is what
                // requests a new layout.
                getView().setLayoutParams(lp);
                if (!ListUtils.isEmpty(childViews)) {
                    for (int i = 0; i < childViews.size(); i++) {
                        View view = childViews.get(i);
                        lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                        if(lp == null){
                            lp = new FrameLayout.LayoutParams((int) width, 0);
                        } else {
                            lp.width = (int) width;
                        }

                        view.setLayoutParams(lp);
                    }
                }
            }
        });
    }

    /*
    ====================================================================================
     Spacing
    ====================================================================================
    */

    public final void setSpacing(double spacing) {

    }

    /*
     ====================================================================================
     Size
     ====================================================================================
     */

    @Override
    public final void setSize(Size size) {
        // Only the width of size is applied, through setWidth, so it also reaches every child.
        setWidth(size.getWidth());
    }

    /*
    ====================================================================================
     Style
    ====================================================================================
    */

    @Override
    public final void onBackgroundChanged(final Color2 color) {
        Runnable androidBackgroundColorSettingRunnable = new Runnable() {
            @Override
            public void run() {
                // Color2 channels go straight into Color.argb, which packs each one as an 8-bit
                // component, so they are expected in 0 to 255.
                int androidColor = android.graphics.Color.argb(color.alpha,
                        color.red, color.green, color.blue);

                getView().setBackgroundColor(androidColor);
                for (int i = 0; i < childViews.size(); i++) {
                    childViews.get(i).setBackgroundColor(androidColor);
                }
            }
        };

        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(androidBackgroundColorSettingRunnable);
    }

    @Override
    public final void setAlpha(final double alpha) {
        Runnable alphaSettingRunnable = new Runnable() {
            @Override
            public void run() {
                getView().setAlpha((float) alpha);
                for (int i = 0; i < childViews.size(); i++) {
                    childViews.get(i).setAlpha((float) alpha);
                }
            }
        };

        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(alphaSettingRunnable);
    }

    @Override
    public final void animateAlpha(final double alpha, final long duration, final FinishCallback callback) {
        // Each view is switched to a hardware layer before the fade and switched back to no layer
        // in both the end and cancel handlers. Both handlers report onFinish on a background
        // thread, so the callback cannot tell a cancel from a completion.
        Runnable alphaSettingRunnable = new Runnable() {
            @Override
            public void run() {
                List<Animator> animators = new LinkedList<>();

                getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

                animators.add(ObjectAnimator.ofFloat(getView(), "alpha", (float) alpha));

                for (int i = 0; i < childViews.size(); i++) {
                    View view = childViews.get(i);

                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                    animators.add(ObjectAnimator.ofFloat(view, "alpha", (float) alpha));
                }

                AnimatorSet animationSet = new AnimatorSet();
                animationSet.setDuration(duration);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                        // This loop walks childViews as it stands when the animation ends, not the
                        // set of views that were animated.
                        for (int i = 0; i < childViews.size(); i++) {
                            childViews.get(i).setLayerType(View.LAYER_TYPE_NONE, null);
                        }

                        if (callback != null) {
                            TaskScheduler.runOnBackground(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFinish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                        for (int i = 0; i < childViews.size(); i++) {
                            childViews.get(i).setLayerType(View.LAYER_TYPE_NONE, null);
                        }

                        if (callback != null) {
                            TaskScheduler.runOnBackground(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFinish();
                                }
                            });
                        }
                    }
                });

                animationSet.playTogether(animators);
                animationSet.start();
            }
        };

        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(alphaSettingRunnable);
    }

    /*
    ====================================================================================
     Visibility
    ====================================================================================
    */

    @Override
    public final void setHidden(final boolean hidden) {
        Runnable visibilityRunnable = new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE, so hidden views also give up their layout space.
                int visibility = hidden ? View.GONE : View.VISIBLE;

                getView().setVisibility(visibility);

                for (int i = 0; i < childViews.size(); i++) {
                    childViews.get(i).setVisibility(visibility);
                }
            }
        };

        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(visibilityRunnable);
    }

    /*
    ====================================================================================
     Z-Index Re-ordering
    ====================================================================================
    */

    @Override
    public final void moveToBack() {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // Children are moved within the group's parent: the group goes to index 0 and
                // child i to index i + 1. Example: with two children, the bottom of the order
                // becomes group, child 0, child 1. When the group has no parent, nothing moves.
                ViewGroup parent = (ViewGroup) getView().getParent();
                if (parent != null) {
                    // Removing first is required because a view cannot be added while it still has
                    // a parent.
                    parent.removeView(getView());
                    parent.addView(getView(), 0);
                }

                for (int i = 0; i < childViews.size(); i++) {
                    View view = childViews.get(i);
                    if (parent != null) {
                        parent.removeView(view);
                        parent.addView(view, i + 1);
                    }
                }
            }
        });
    }

    @Override
    public final void bringToFront() {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // Each bringToFront puts that view on top of its parent's order, so the last child
                // ends topmost and every child sits above the group.
                getView().bringToFront();
                for (int i = 0; i < childViews.size(); i++) {
                    childViews.get(i).bringToFront();
                }
            }
        });
    }

    /*
    ====================================================================================
     Redrawing
    ====================================================================================
    */

    @Override
    public final void refresh() {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // invalidate only schedules a redraw; no layout is requested.
                getView().invalidate();
                for (int i = 0; i < childViews.size(); i++) {
                    childViews.get(i).invalidate();
                }
            }
        });
    }

    @Override
    public final List<View> getChildViews() {
        // Returns the field itself, not a copy, so changes made by a caller alter what every
        // setter iterates.
        return childViews;
    }
}
