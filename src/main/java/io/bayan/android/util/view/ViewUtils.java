/*
 * Static helpers for Android views: converting between screen coordinates, the Bounds, Point2 and
 * Color2 types and their Android counterparts; building and swapping background drawables; walking
 * a view tree with a ViewVisitor; deferring work until layout; animating a view's height; parsing
 * HTML; and mirroring a layout for right-to-left display by reversing linear children and
 * right-aligning gravities. No method keeps state between calls.
 */
package io.bayan.android.util.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.bayan.common.callback.FinishCallback;
import io.bayan.common.graphics.Color2;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;

import java.util.ArrayList;
import java.util.List;

public final class ViewUtils {

    public interface ViewVisitor {
        void visit(View view);
    }

    /**
     * Shifts a point given in pointView's coordinates into rootView's coordinates by adding the
     * difference of their on-screen origins. For example, with pointView at screen (120, 300) and
     * rootView at (20, 100), the point (5, 5) becomes (105, 205).
     */
    public static Point2 relativePosition(Point2 point, View pointView, View rootView) {
        int[] l1 = new int[2];
        int[] l2 = new int[2];
        pointView.getLocationOnScreen(l1);
        rootView.getLocationOnScreen(l2);
        int dx = l1[0] - l2[0];
        int dy = l1[1] - l2[1];
        return new Point2(dx + point.getX(), dy + point.getY());
    }

    public static void removeFromParent(View view) {
        if (view != null) {
            // The parent is cast to ViewGroup, so a parent that is some other ViewParent throws
            // ClassCastException. A null view or a detached view is left alone.
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    public static RectF toRectF(Bounds bounds) {
        // Bounds holds an origin and a size while RectF holds edges, so right is x + width and
        // bottom is y + height. Bounds (10, 20, 30, 40) become left 10, top 20, right 40, bottom
        // 60.
        return new RectF((float)bounds.getX(), (float)bounds.getY(), (float)(bounds.getX() + bounds.getWidth()), (float)(bounds.getY() + bounds.getHeight()));
    }

    public static int toColorInt(Color2 c) {
        // Color2 components pass straight through with no range check, and Color.argb packs them
        // into one int.
        return Color.argb(c.alpha, c.red, c.green, c.blue);
    }

    public static Color2 fromColorInt(int c) {
        int a = Color.alpha(c);
        int r = Color.red(c);
        int gr = Color.green(c);
        int b = Color.blue(c);
        // Color2 takes red, green and blue first and alpha last, unlike the alpha-first order of
        // the Android helpers.
        return new Color2(r, gr, b, a);
    }

    public static Point2 getScreenLocation(View view) {
        int[] l1 = new int[2];
        view.getLocationOnScreen(l1);
        return new Point2(l1[0], l1[1]);
    }

    public static Bounds getScreenBounds(View view) {
        int[] l1 = new int[2];
        view.getLocationOnScreen(l1);
        Point2 p = new Point2(l1[0], l1[1]);
        // The size comes from getWidth and getHeight, which are zero before the view has been laid
        // out.
        return new Bounds(p, new Size(view.getWidth(), view.getHeight()));
    }

    public static void disableClipping(View v, boolean withParents) {
        View current = v;
        // Clipping is always cleared on v itself when v is a ViewGroup. With withParents it keeps
        // climbing while each parent is a View and stops at the first parent that is not.
        while (current != null){
            if (current instanceof ViewGroup) {
                ((ViewGroup)current).setClipChildren(false);
                ((ViewGroup)current).setClipToPadding(false);
            }
            if (current.getParent() != null && withParents && current.getParent() instanceof View){
                current = (View) current.getParent();
            } else {
                break;
            }
        }
    }

    public static GradientDrawable createRoundedDrawable(float tlr, float trr, float brr, float blr, int fillColor, double strokeWidth, int strokeColor) {
        GradientDrawable background = new GradientDrawable();
        // GradientDrawable expects eight values, an x and a y radius for each corner clockwise
        // from top-left, so each radius is given twice to make circular corners.
        background.setCornerRadii(new float[]{tlr, tlr, trr, trr, brr, brr, blr, blr});
        background.setColor(fillColor);
        // The stroke width is truncated to whole pixels, so 1.9 becomes 1.
        background.setStroke((int) strokeWidth, strokeColor);
        return background;
    }

    public static void crossFadeBackground(View view, Drawable actual, Drawable targetDrawable, int startPhase) {
        Drawable[] arrayDrawable = new Drawable[]{actual, targetDrawable};
        TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);

        // The 100 ms transition from the actual drawable to the target starts before the drawable
        // is installed as the background.
        transitionDrawable.startTransition(100);
        view.setBackground(transitionDrawable);

    }

    /**
     * Visits in pre-order, depth first: the view itself, then each child subtree in index order. A
     * null visitor still walks the tree but does nothing.
     */
    public static void visitViews(View view, ViewVisitor visitor) {
        if (visitor != null) visitor.visit(view);
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View child = g.getChildAt(i);
                visitViews(child, visitor);
            }
        }
    }

    public static void runWhenLaidOut(final View view, final Runnable action) {
        // The listener removes itself on its first callback, so the action is scheduled only once
        // even though global layout fires repeatedly.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16, so older releases use the
                // deprecated spelling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // If the view still has zero width or height, the action is posted to the view's
                // message queue instead of running now.
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    action.run();
                } else {
                    view.post(action);
                }
            }
        });
    }

    public static void animateHeight(final View view, float start, float end, long animationDuration,
                                     FinishCallback finishCallback) {
        // The cast requires MarginLayoutParams. The same params object is changed and reassigned
        // on each frame, so every frame requests a new layout.
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Animated values are truncated to whole pixels, so 99.7 gives a height of 99.
                layoutParams.height = (int) value;
                view.setLayoutParams(layoutParams);
            }
        });
        // The end listener calls back through this local, and the duration below overrides the
        // animationDuration argument.
        final FinishCallback finishCallback1 = finishCallback;
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also reports a cancel as an end, so the callback runs after a
                // cancel too.
                if (finishCallback1 != null) {
                    finishCallback1.onFinish();
                }
            }
        });
        valueAnimator.setDuration(150);
        valueAnimator.start();
    }

    public static Spanned fromHtml(String text) {
        // API 24 added the overload that takes flags, and legacy mode keeps the parsing behaviour
        // of the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * Adapts a view tree for right-to-left display in place. Calling it twice restores the order
     * of linear children, but the gravities stay right-aligned.
     */
    public static void mirrorLayout(View view) {
        if (null == view) return;

        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;

            if (view instanceof RelativeLayout) {
                ((RelativeLayout) view).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }

            // A LinearLayout with two or more children has them removed and re-added in reverse
            // index order, so children A, B and C become C, B and A. The same view objects are
            // re-added.
            if (view instanceof LinearLayout && g.getChildCount() > 1) {
                List<View> temp = new ArrayList<View>();

                for (int i = 0; i < g.getChildCount(); i++) {
                    View child = g.getChildAt(i);
                    temp.add(child);
                }

                g.removeAllViews();

                for (int i = temp.size() - 1; i >= 0; i--) {
                    g.addView(temp.get(i));
                }
            }

            // Children are mirrored after any reordering, so the recursion sees them in their new
            // order.
            for (int i = 0; i < g.getChildCount(); i++) {
                mirrorLayout(g.getChildAt(i));
            }

        } else {
            // Leaf views are aligned by the type of their layout params. A TextView in a
            // RelativeLayout gets right gravity for its text, and a child of a LinearLayout gets
            // right gravity for its own placement.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                if (view instanceof TextView) {
                    ((TextView) view).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }

            } else {
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                }
            }

            // Reassigning the params makes a changed gravity take effect by requesting a new
            // layout.
            view.setLayoutParams(params);
        }
    }

}
