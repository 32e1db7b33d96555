/*
 * Draws a slider as three child views of a frame: a bar whose background shows the empty track, a
 * filled view inside it whose length follows the current value, and an image view for the thumb.
 * Every change to value, orientation, thickness or thumb, and every layout pass, runs
 * updateLayout. That method turns the view size, the thumb's drawable bounds and the value's
 * fraction of its range into pixel positions. Touches go back through the same geometry to set a
 * value, and an optional listener hears the start, each move and the end of a drag.
 */
package io.bayan.libraries.view.seekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * SeekBar which supports vertical and horizontal orientation.
 */
public class SeekBar extends FrameLayout {
	/**
	 * Each callback runs after the value has been updated from the touch; onSeekStart gets no bar
	 * reference, while the other two get this view.
	 */
	public interface EventListener {
		void onSeekStart();
		void onSeekMove(SeekBar seekBar);
		void onSeekEnd(SeekBar seekBar);
	}

	/**
	 * Contains valid values for seek bar orientation.
	 */
	public static final class Orientation {
		public static final int
				HORIZONTAL = 1,
				VERTICAL = 2;

		private static final int[] ORIENTATIONS = new int[] {
				HORIZONTAL,
				VERTICAL
		};

		protected Orientation() {}
	}

	private int orientation = Orientation.HORIZONTAL;

	/**
	 * Range and current value. Only setValue keeps value inside [minValue, maxValue], so changing
	 * a bound later leaves an out-of-range value as it is, with no relayout.
	 */
	private double minValue = 1, maxValue = 100, value = 50;

	/**
	 * Set on down and move and cleared on up or cancel. While it is true, touches outside the
	 * view's rectangle are still handled, so a drag that leaves the bar keeps moving the thumb.
	 */
	public boolean dragging;

	/**
	 * Field initializers run after the FrameLayout constructor has returned, so getContext()
	 * inside dpToPx is already available here.
	 */
	private int barThickness = (int) dpToPx(2);
	private int barEmptyColor = Color.LTGRAY, barFilledColor = Color.BLACK;
	private int thumbColor = Color.DKGRAY;

	private LinearLayout barLayout;
	private ImageView thumbView;
	private View barFilledView;

	private Drawable thumbDrawable;

	private EventListener eventListener;

	public SeekBar(Context context) {
		this(context, null);
	}

	public SeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The bar is centered in the frame, and its background color marks the empty part of the
		// track.
		barLayout = new LinearLayout(context);
		barLayout.setBackgroundColor(barEmptyColor);

		addView(barLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// As the first child of the linear bar, the filled view starts at the bar's left or top
		// edge, so its length alone shows progress.
		barFilledView = new View(context);
		barFilledView.setBackgroundColor(barFilledColor);

		barLayout.addView(barFilledView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// The default thumb is a 10 dp oval tinted with thumbColor. It stays a ShapeDrawable until
		// replaced, so setThumbColor can repaint it.
		ShapeDrawable thumbDrawable = new ShapeDrawable(new OvalShape());
		thumbDrawable.setIntrinsicWidth((int) dpToPx(10));
		thumbDrawable.setIntrinsicHeight((int) dpToPx(10));
		thumbDrawable.getPaint().setColor(thumbColor);

		this.thumbDrawable = thumbDrawable;

		thumbView = new ImageView(context);
		thumbView.setImageDrawable(this.thumbDrawable);

		// Added last so the thumb draws over the bar; in horizontal mode updateLayout replaces its
		// gravity and left margin.
		addView(thumbView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;

		updateLayout();
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getValue() {
		return value;
	}

	/**
	 * Fraction of the range that value covers. For example, min 1, max 100 and value 50 give 49 /
	 * 99 ≈ 0.495.
	 */
	public double getPercentValue() {
		return (value - minValue) / (maxValue - minValue);
	}

	/**
	 * Clamps before storing and then repositions the views. For example, with range 1..100 an
	 * input of 150 is stored as 100 and -3 as 1.
	 */
	public void setValue(double value) {
		value = Math.max(value, minValue);
		value = Math.min(value, maxValue);

		this.value = value;
		updateLayout();
	}

	public int getBarThickness() {
		return barThickness;
	}

	public void setBarThickness(int barThickness) {
		this.barThickness = barThickness;

		updateLayout();
	}

	public int getBarEmptyColor() {
		return barEmptyColor;
	}

	public void setBarEmptyColor(int barEmptyColor) {
		this.barEmptyColor = barEmptyColor;

		barLayout.setBackgroundColor(barEmptyColor);
	}

	public int getBarFilledColor() {
		return barFilledColor;
	}

	public void setBarFilledColor(int barFilledColor) {
		this.barFilledColor = barFilledColor;

		barFilledView.setBackgroundColor(barFilledColor);
	}

	public int getThumbColor() {
		return thumbColor;
	}

	/**
	 * The color is stored for any thumb, but only a ShapeDrawable thumb is repainted; other
	 * drawables keep their own colors.
	 */
	public void setThumbColor(int thumbColor) {
		this.thumbColor = thumbColor;

		if (thumbDrawable instanceof ShapeDrawable) {
			((ShapeDrawable) thumbDrawable).getPaint().setColor(thumbColor);
		}
	}

	public Drawable getThumbDrawable() {
		return thumbDrawable;
	}

	public void setThumbDrawable(Drawable thumbDrawable) {
		this.thumbDrawable = thumbDrawable;
		thumbView.setImageDrawable(thumbDrawable);

		updateLayout();
	}

	/**
	 * Center in this view's coordinates, from the thumb's current position and size; integer
	 * halving rounds down.
	 */
	public Point getThumbCenter() {
		return new Point((int) (thumbView.getX() + thumbView.getWidth() / 2), (int) (thumbView.getY() + thumbView.getHeight() / 2));
	}

	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The frame's own placement runs first, so the positions that updateLayout sets win for
		// this pass.
		super.onLayout(changed, left, top, right, bottom);
		updateLayout();
	}

	/**
	 * Recomputes the bar, the filled part and the thumb from the current size and value. In
	 * vertical mode it places children directly with layout(); in horizontal mode it edits layout
	 * params and leaves final placement to the next layout pass.
	 */
	private void updateLayout() {
		int barDimension = getBarDimension();

		if (isVertical()) {
			barLayout.setOrientation(LinearLayout.VERTICAL);

			// Bar layout
			int barLayoutX = (int) ((getWidth() - barThickness) * 0.5f);
			int barLayoutY = barLayout.getTop();

			// The bar keeps its current top, is centered across the width, and is as long as
			// getBarDimension: the view height less the thumb's height.
			barLayout.layout(barLayoutX, barLayoutY, barLayoutX + barThickness, (int) Math.ceil(barLayoutY + barDimension));

			// Bar filled view
			int barFilledViewX = 0;
			int barFilledViewY = barFilledView.getTop();
			int barFilledViewWidth = barFilledViewX + barThickness;
			int barFilledViewHeight = (int) Math.ceil(barFilledViewY + getFilledBarDimension() + Math.abs(thumbView.getWidth() / 2));

			barFilledView.layout(barFilledViewX, barFilledViewY, barFilledViewWidth, barFilledViewHeight);

			// Thumb view
			int thumbViewX = (int) ((getWidth() - thumbView.getWidth()) * 0.5f);
			// getThumbPosition sets the thumb's top so that its center falls where the filled part
			// ends.
			int thumbViewY = getThumbPosition();

			thumbView.layout(thumbViewX, (int) Math.floor(thumbViewY), thumbViewX + thumbView.getWidth(), (int) Math.ceil(thumbViewY + thumbView.getHeight()));
		} else {
			barLayout.setOrientation(LinearLayout.HORIZONTAL);
			ViewGroup.LayoutParams barLayoutParameters = barLayout.getLayoutParams();
			// The bar length is the view width less one thumb width, so half a thumb can overhang
			// each end without leaving the view.
			barLayoutParameters.width = barDimension;
			barLayoutParameters.height = barThickness;

			barLayout.setLayoutParams(barLayoutParameters);

			// Bar filled view
			ViewGroup.LayoutParams barFilledViewParameters = barFilledView.getLayoutParams();
			barFilledViewParameters.width = getFilledBarDimension();
			barFilledViewParameters.height = LinearLayout.LayoutParams.MATCH_PARENT;

			barFilledView.setLayoutParams(barFilledViewParameters);

			// Thumb view
			FrameLayout.LayoutParams thumbViewParameters = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
			thumbViewParameters.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			// The left margin puts the thumb's center exactly where the filled part ends.
			thumbViewParameters.leftMargin = getThumbPosition();

			thumbView.setLayoutParams(thumbViewParameters);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		// Touches are ignored and not consumed while the view is disabled or while this view or
		// its parent is fully transparent. The cast requires the parent to be a View.
		if (isEnabled() && getAlpha() != 0 && ((View) getParent()).getAlpha() != 0) {
			Rect r = new Rect(0, 0, getWidth(), getHeight());

			// Returning true for the down event is what makes the later move and up events of the
			// gesture reach this view.
			if (r.contains((int) event.getX(), (int) event.getY()) || dragging) {
				result = true;

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						dragging = true;
						handleTouch(event);
						if (eventListener != null) eventListener.onSeekStart();
						break;

					case MotionEvent.ACTION_MOVE:
						dragging = true;
						handleTouch(event);
						if (eventListener != null) eventListener.onSeekMove(this);
						break;

					// The last position is applied before onSeekEnd, so the listener sees the
					// final value.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						dragging = false;
						handleTouch(event);
						if (eventListener != null) eventListener.onSeekEnd(this);
						break;
				}
			}
		}

		return result;
	}

	/**
	 * Maps the finger's position on the active axis to a value. Example: width 210 px and a 10 px
	 * thumb give a 200 px bar and a 5 px inset; x = 105 gives (105 - 5) / 200 = 0.5, which on
	 * range 1..100 yields 50.5. Points past either end give fractions outside 0..1, and setValue
	 * clamps them.
	 */
	private void handleTouch(MotionEvent event) {
		float location = isVertical() ? event.getY() : event.getX();
		double result = (location - getBarInset()) / getBarDimension();

		setValue(result * (maxValue - minValue) + minValue);
	}

	private int getDimension() {
		return isVertical() ? getHeight() : getWidth();
	}

	/**
	 * Measures the drawable's current bounds on the active axis, not its intrinsic size; a null
	 * drawable counts as zero.
	 */
	private double getThumbDimension() {
		if (thumbDrawable != null) {
			double width = isVertical() ? thumbDrawable.getBounds().height() : thumbDrawable.getBounds().width();

			return width;
		} else {
			return 0;
		}
	}

	/**
	 * Leading edge of the thumb: inset plus filled length minus half a thumb. With the numbers
	 * above, 5 + 100 - 5 = 100, so the thumb spans 100..110 and its center, 105, matches the
	 * touch.
	 */
	private int getThumbPosition() {
		return (int) (getBarInset() + getFilledBarDimension() - (getThumbDimension() / 2));
	}

	private int getBarDimension() {
		return (int) (getDimension() - getThumbDimension());
	}

	private int getFilledBarDimension() {
		return (int) (getBarDimension() * getPercentValue());
	}

	/**
	 * Half a thumb at each end lets the thumb's center reach both ends of the bar.
	 */
	private double getBarInset() {
		return getThumbDimension() / 2;
	}

	private boolean isVertical() {
		return orientation == Orientation.VERTICAL;
	}

	private float dpToPx(float dpValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());
	}
}
