/*
 * Wraps an Android View as a layout FrameItem, so that frame operations such as attaching,
 * positioning, sizing, animating, background styling and event registration become changes to that
 * view. Nearly every operation is queued as a Runnable on the UI thread through MainThreadExecutor
 * or TaskScheduler, and animation callbacks are then sent back through
 * TaskScheduler.runOnBackground. Snapshots are built as SnapshotAdapter scenes and shown in a
 * popover through PopoverLauncher. PopoverCallback records the popover activity and id on the
 * snapshot, so findHostActivity and performAction can find it later; on dismissal,
 * PopoverDismissTask and the ItemListener are run. Touch gestures come in through LocalHitTester,
 * and size changes through a layout listener; both are sent out as frame events.
 */
package io.bayan.quran.view.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.animation.BoundsAnimator;
import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.ComponentStates;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.FrameItem;
import io.bayan.common.layout.Group;
import io.bayan.common.layout.HitTester;
import io.bayan.common.layout.ItemListener;
import io.bayan.common.layout.Scene;
import io.bayan.common.event2.Phase;
import io.bayan.common.event2.PointEvent;
import io.bayan.common.event2.SizeEvent;
import io.bayan.common.event2.TouchEvent;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Corner;
import io.bayan.common.geometry.Distance;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.Offset;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.linear.Expandable;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.FinishCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.controller.activity.PopoverActivity;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.view.RoundedCornerFrameLayout;
import io.bayan.quran.view.navigation.GestureHandler;

import java.util.List;

/**
 * Presenter whose FrameItem data is the wrapped View. Subclasses set their natural size through
 * createDefaultSize and can react in onPostAttach and onFrameUpdated.
 */
public class BasePresenter extends FrameItem {

  /**
   * Created lazily by addEventListener the first time any non-size Frame.EventType is registered.
   * A single handler then serves every gesture event.
   */
  protected GestureHandler touchHelper;
  /**
   * Set only while this presenter is shown inside a popover activity (see PopoverCallback); null
   * otherwise, in which case findHostActivity looks up the owner chain.
   */
  protected Activity hostActivity;
  /**
   * Popover id recorded by PopoverCallback.onPopoverShown; performAction and PopoverDismissTask
   * use it to close the right popover.
   */
  protected int popoverId;
  protected Resources resources;
  /**
   * Natural size reported by getDefaultWidth and getDefaultHeight, computed once at construction.
   */
  protected Size defaultSize;

  public BasePresenter(View view) {
    super(view);
    // createDefaultSize is overridable and runs from this constructor, so a subclass override
    // executes before that subclass's own field initializers have run.
    this.resources = BayanApplication.getInstance().getResources();
    this.defaultSize = createDefaultSize();
  }

  @Override
  public Object getData() {
    return getView();
  }

  /**
   * Casts the item's data back to the View passed to the constructor; every method below relies on
   * that cast.
   */
  public View getView() {
    return (View) data;
  }

  @Override
  public void attachToScene(final Scene scene) {
    attachTo((ViewGroup) getView(), scene);
  }

  /**
   * The child is only added if it still has an owner when the UI runnable actually runs, so a
   * scene detached in the meantime is not re-added. Extra views from a ChildViewProvider are added
   * next to it as siblings, and views already in this container are skipped so they are never
   * added twice. onPostAttach runs only after all of the views are in place.
   */
  protected final void attachTo(final ViewGroup container, final Scene scene) {
    final BasePresenter child = (BasePresenter) scene;
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            if (child.getOwner() != null) {
              container.addView(child.getView());
              if (scene instanceof ChildViewProvider) {
                List<? extends View> childViews = ((ChildViewProvider) scene).getChildViews();
                if (!ListUtils.isEmpty(childViews)) {
                  for (View childView : childViews) {
                    if (!container.equals(childView.getParent())) {
                      container.addView(childView);
                      childView.invalidate();
                    }
                  }
                }
              }
              child.onPostAttach();
            }
          }
        }
    );
  }

  /**
   * Hook run on the UI thread once this presenter's view and any provided child views are in the
   * container.
   */
  protected void onPostAttach() {}

  @Override
  public void detachFromScene(final Scene scene) {
    detachFrom((ViewGroup) getView(), scene);
  }

  /**
   * Sets both child clipping and padding clipping together; a view that is not a ViewGroup is left
   * untouched.
   */
  @Override
  public final void setClipping(final boolean clip) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            View view = getView();
            if (view instanceof ViewGroup) {
              ((ViewGroup) view).setClipChildren(clip);
              ((ViewGroup) view).setClipToPadding(clip);
            }
          }
        }
    );
  }

  /**
   * Mirror of attachTo, but with no owner check: it removes the scene's view and any provided
   * child views from the container whenever the runnable runs.
   */
  protected final void detachFrom(final ViewGroup container, final Scene scene) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            container.removeView(((BasePresenter) scene).getView());
            if (scene instanceof ChildViewProvider) {
              List<? extends View> childViews = ((ChildViewProvider) scene).getChildViews();
              if (!ListUtils.isEmpty(childViews)) {
                for (View childView : childViews) {
                  container.removeView(childView);
                }
              }
            }
          }
        }
    );
  }

  /**
   * Removing the view and re-adding it at index 0 puts it first in drawing order, so it renders
   * behind its siblings.
   */
  @Override
  public void moveToBack() {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            ViewGroup container = (ViewGroup) getView().getParent();
            if (container != null) {
              container.removeView(getView());
              container.addView(getView(), 0);
            }
          }
        }
    );
  }

  @Override
  public void bringToFront() {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            getView().bringToFront();
          }
        }
    );
  }

  /**
   * Position goes into translation and size goes into layout params. The bounds are copied first
   * so that later changes the caller makes to its object cannot reach the deferred UI update. When
   * the view has no params yet, plain ViewGroup.LayoutParams are created.
   */
  @Override
  public void applyFrame(final Bounds bounds) {
    final Bounds copy = bounds.copyRect();
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            getView().setTranslationX((float) copy.getX());
            getView().setTranslationY((float) copy.getY());

            ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
            if (layoutParams != null) {
              layoutParams.width = (int) copy.getWidth();
              layoutParams.height = (int) copy.getHeight();
            } else {
              layoutParams = new ViewGroup.LayoutParams(
                  (int) copy.getWidth(), (int) copy.getHeight()
              );
            }
            getView().setLayoutParams(layoutParams);
          }
        }
    );
  }

  /**
   * A zero duration applies the frame at once and reports success on a background thread.
   * Otherwise each animation step calls applyFrame and onFrameUpdated. An end reports onSuccess
   * and a cancel reports onError, both on a background thread.
   */
  @Override
  public final void animateFrame(final Bounds bounds, final long duration
      , final VoidCallback callback) {
    if (duration == 0) {
      applyFrame(bounds);
      if (callback != null) {
        TaskScheduler.runOnBackground(
            new Runnable() {
              @Override
              public void run() {
                callback.onSuccess();
              }
            }
        );
      }
    } else {
      final Bounds targetBounds = bounds.copyRect();
      TaskScheduler.runOnUi(
          new Runnable() {
            @Override
            public void run() {
              ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
              // The starting box is the view's current x/y and measured size; the size is then
              // replaced by the layout-param size, since applyFrame writes the size there.
              MutableContentBox currentBounds = new MutableContentBox(getView().getX()
                  , getView().getY(), getView().getWidth(), getView().getHeight());

              if (layoutParams != null) {
                currentBounds.setSize(layoutParams.width, layoutParams.height);
              }

              BoundsAnimator animator = new BoundsAnimator(currentBounds, targetBounds);
              // The animated value runs from 0 to the duration, so for a 300 ms animation each
              // update passes a value between 0 and 300, after the deceleration curve, to
              // BoundsAnimator.interpolate.
              animator.setIntValues(0, (int) duration);
              animator.setDuration(duration);
              animator.setInterpolator(new DecelerateInterpolator());
              animator.addUpdateListener(
                  new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public synchronized void onAnimationUpdate(ValueAnimator valueAnimator) {
                      BoundsAnimator animator = (BoundsAnimator) valueAnimator;
                      Bounds currentFrame = animator
                          .interpolate((Integer) valueAnimator.getAnimatedValue());
                      applyFrame(currentFrame);
                      onFrameUpdated();
                    }
                  }
              );

              animator.addListener(
                  new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                      if (callback != null) {
                        TaskScheduler.runOnBackground(
                            new Runnable() {
                              @Override
                              public void run() {
                                callback.onSuccess();
                              }
                            }
                        );
                      }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                      if (callback != null) {
                        TaskScheduler.runOnBackground(
                            new Runnable() {
                              @Override
                              public void run() {
                                callback
                                    .onError(new Exception("Animation Cancelled!"));
                              }
                            }
                        );
                      }
                    }
                  }
              );

              animator.start();
            }
          }
      );
    }
  }

  protected void resetPadding() {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            getView().setPadding(0, 0, 0, 0);
          }
        }
    );
  }

  @Override
  public void setPosition(final Point2 point2) {
    final Point2 copy = point2.copyPoint();
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            getView().setTranslationX((float) copy.getX());
            getView().setTranslationY((float) copy.getY());
          }
        }
    );
  }

  /**
   * A zero duration goes through setPosition and reports success at once. Otherwise the view
   * property animator moves x/y; these are the view's left edge plus translation, not the raw
   * translation that setPosition writes.
   */
  @Override
  public void animatePosition(final Point2 point2, final long duration
      , final VoidCallback callback) {
    if (duration == 0) {
      setPosition(point2);
      if (callback != null) {
        TaskScheduler.runOnBackground(
            new Runnable() {
              @Override
              public void run() {
                callback.onSuccess();
              }
            }
        );
      }
    } else {
      final Point2 copy = point2.copyPoint();
      TaskScheduler.runOnUi(
          new Runnable() {
            @Override
            public void run() {
              // A factor of 4 gives a much sharper slow-down near the end than the default
              // DecelerateInterpolator used by animateFrame.
              final DecelerateInterpolator interpolator = new DecelerateInterpolator(4f);
              getView().animate().setDuration(duration).setInterpolator(interpolator)
                  .x((float) copy.getX()).y((float) copy.getY())
                  .setListener(
                      new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                          if (callback != null) {
                            TaskScheduler.runOnBackground(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    callback.onSuccess();
                                  }
                                }
                            );
                          }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                          if (callback != null) {
                            TaskScheduler.runOnBackground(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    callback
                                        .onError(new Exception("Animation Cancelled!"));
                                  }
                                }
                            );
                          }
                        }
                      }
                  ).start();
            }
          }
      );
    }
  }

  @Override
  public final void setScale(final double value) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            getView().setScaleX((float) value);
            getView().setScaleY((float) value);
          }
        }
    );
  }

  /**
   * Unlike animateFrame and animatePosition, there is no zero-duration shortcut: the property
   * animator always runs, with linear timing, scaling x and y equally.
   */
  @Override
  public final void animateScale(final double value, final long duration, final VoidCallback callback) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        getView().animate().setDuration(duration).setInterpolator(new LinearInterpolator())
            .scaleX((float) value).scaleY((float) value)
            .setListener(
                new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    if (callback != null) {
                      TaskScheduler.runOnBackground(
                          new Runnable() {
                            @Override
                            public void run() {
                              callback.onSuccess();
                            }
                          }
                      );
                    }
                  }

                  @Override
                  public void onAnimationCancel(Animator animation) {
                    if (callback != null) {
                      TaskScheduler.runOnBackground(
                          new Runnable() {
                            @Override
                            public void run() {
                              callback
                                  .onError(new Exception("Animation Cancelled!"));
                            }
                          }
                      );
                    }
                  }
                }
            ).start();
      }
    };

    MainThreadExecutor.getInstance().executeOnUi(runnable);
  }

  /**
   * View.setX adjusts translation so that the view's left plus translation equals the value,
   * making this an absolute placement within the parent.
   */
  @Override
  public void setPositionX(final double value) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            getView().setX((float) value);
          }
        }
    );
  }

  @Override
  public void setPositionY(final double value) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            getView().setY((float) value);
          }
        }
    );
  }

  /**
   * Adds the view's on-screen origin, the gap between the frame offset and the view's x/y, and the
   * local point. For example, screen location (100, 200), offsetX 30 against view x 10 and offsetY
   * 0 against view y 0, with point (5, 5), gives (125, 205).
   */
  @Override
  public final Point2 toAbsolutePosition(Point2 point2) {
    int[] location = new int[2];
    getView().getLocationOnScreen(location);

    double x = getOffsetX() - getView().getX();
    double y = getOffsetY() - getView().getY();
    Distance distance = new Distance(x, y);

    double posX = location[0] + distance.distanceX + point2.getX();
    double posY = location[1] + distance.distanceY + point2.getY();
    return new Point2(posX, posY);
  }

  @Override
  public double getDefaultWidth() {
    return defaultSize.getWidth();
  }

  @Override
  public double getDefaultHeight() {
    return defaultSize.getHeight();
  }

  /**
   * When the view has no layout params yet, the height is taken from the frame's current bounds so
   * the other dimension is not lost.
   */
  @Override
  public void setWidth(final double width) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
            if (layoutParams != null) {
              layoutParams.width = (int) width;
            } else {
              layoutParams = new ViewGroup.LayoutParams(
                  (int) width, (int) getFrame().getHeight()
              );
            }
            getView().setLayoutParams(layoutParams);
          }
        }
    );
  }

  /**
   * Same as setWidth with the axes swapped; a missing layout param takes its width from the frame
   * bounds.
   */
  @Override
  public void setHeight(final double height) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
            if (layoutParams != null) {
              layoutParams.height = (int) height;
            } else {
              layoutParams = new ViewGroup.LayoutParams(
                  (int) getFrame().getWidth(), (int) height
              );
            }
            getView().setLayoutParams(layoutParams);
          }
        }
    );
  }

  @Override
  public void setSize(final Size size) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
            if (layoutParams != null) {
              layoutParams.width = (int) size.getWidth();
              layoutParams.height = (int) size.getHeight();
            } else {
              layoutParams = new ViewGroup.LayoutParams(
                  (int) size.getWidth(), (int) size.getHeight()
              );
            }
            getView().setLayoutParams(layoutParams);
          }
        }
    );
  }

  @Override
  public void onFrameUpdated() {}

  /**
   * Only a plain ColorDrawable yields its colour; any other background, including the
   * GradientDrawable installed by updateBackground, reports WHITE.
   */
  @Override
  public Color2 getBackgroundColor() {
    Drawable background = getView().getBackground();
    if (background instanceof ColorDrawable) {
      return ViewUtils.fromColorInt(
          ((ColorDrawable) background).getColor()
      );
    }

    return Color2.WHITE;
  }

  @Override
  public void onBackgroundChanged(Color2 color) {
    updateBackground();
  }

  @Override
  public void setAlpha(final double value) {
    Runnable runnable =
        new Runnable() {
          @Override
          public void run() {
            getView().setAlpha((float) value);
          }
        };
    MainThreadExecutor.getInstance().executeOnUi(runnable);
  }

  /**
   * The view is put on a hardware layer for the fade and returned to no layer on end or cancel.
   * The FinishCallback gets onFinish in both cases, so it cannot tell completion from
   * cancellation.
   */
  @Override
  public void animateAlpha(final double alpha, final long duration
      , final FinishCallback callback) {
    Runnable runnable =
        new Runnable() {
          @Override
          public void run() {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            getView().animate().setDuration(duration).alpha((float) alpha)
                .setListener(
                    new AnimatorListenerAdapter() {
                      @Override
                      public void onAnimationEnd(Animator animation) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                        if (callback != null) {
                          TaskScheduler.runOnBackground(
                              new Runnable() {
                                @Override
                                public void run() {
                                  callback.onFinish();
                                }
                              }
                          );
                        }
                      }

                      @Override
                      public void onAnimationCancel(Animator animation) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                        if (callback != null) {
                          TaskScheduler.runOnBackground(
                              new Runnable() {
                                @Override
                                public void run() {
                                  callback.onFinish();
                                }
                              }
                          );
                        }
                      }
                    }
                ).start();
          }
        };
    MainThreadExecutor.getInstance().executeOnUi(runnable);
  }

  @Override
  public void setEnabled(final boolean value) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            getView().setEnabled(value);
          }
        }
    );
  }

  /**
   * Hidden maps to GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
   */
  @Override
  public void setHidden(final boolean value) {
    Runnable runnable =
        new Runnable() {
          @Override
          public void run() {
            int visibility = value ? View.GONE : View.VISIBLE;
            getView().setVisibility(visibility);
          }
        };
    MainThreadExecutor.getInstance().executeOnUi(runnable);
  }

  /**
   * Corners, shadow and border all go into the single background drawable, so each refresh
   * rebuilds the whole background.
   */
  @Override
  public final void refreshCorners() {
    updateBackground();
  }

  @Override
  public final void refreshShadow() {
    updateBackground();
  }

  @Override
  public final void refreshBorder() {
    updateBackground();
  }

  @Override
  public final void applyElevation() {
    // The shadow size is read on the calling thread; elevation is applied only on Lollipop and
    // later, and older devices ignore it.
    final float shadowSize = (float) getFrame().getShadowSize();
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              getView().setElevation(shadowSize);
            }
          }
        }
    );
  }

  /**
   * Depends on the SnapshotAdapter built by createSnapshotView implementing Expandable; otherwise
   * this cast throws.
   */
  @Override
  public final Expandable createSnapshot(Bounds bounds) {
    return (Expandable) createSnapshotView(bounds, null);
  }

  @Override
  public final Scene createSnapshotView(Bounds initialBounds, String popoverName) {
    // The snapshot gets a freshly inflated container with no parent; the adapter is given this
    // presenter's view as the content to capture.
    FrameLayout container = (FrameLayout) BayanApplication.getLayoutInflater()
        .inflate(R.layout.snapshot_view, null);
    return new SnapshotAdapter(container, getView(), initialBounds, popoverName);
  }

  /**
   * The scene must be a BasePresenter whose frame bounds give the popover size. The
   * PopoverCallback links the shown popover back to that snapshot and to the caller's
   * ItemListener.
   */
  @Override
  public final void performTransition(final Scene scene, final Group popoverGroup, final boolean animate
      , final ItemListener callback) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            BasePresenter snapshotAdapter = (BasePresenter) scene;
            View contentView = snapshotAdapter.getView();
            Size size = snapshotAdapter.getFrame().getBoundsRect().getSize();
            PopoverLauncher.showPopover(findHostActivity(), contentView
                , snapshotAdapter, popoverGroup, size, animate
                , new PopoverCallback(snapshotAdapter, callback));
          }
        }
    );
  }

  @Override
  public final void attachSnapshotSize(final Scene scene, final Size size) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            PopoverLauncher.setPopoverPosition((View) scene.getData(), size);
          }
        }
    );
  }

  @Override
  public final void detachSnapshotSize(final Scene scene, final Size size) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            PopoverLauncher.updatePopoverPosition((View) scene.getData(), size);
          }
        }
    );
  }

  @Override
  public final void performAction(final Scene scene, final boolean animate, final Object data) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            BasePresenter snapshot = (BasePresenter) scene;

            // In PRESENTING or DISMISSING mode the popover is closed by the id recorded when it
            // was shown. In IDLE mode the activity owning the snapshot's view is finished, if its
            // context is an Activity. Any other mode does nothing.
            switch (snapshot.getFrame().getLayerMode()) {
              case ComponentStates.STATE_PRESENTING:
              case ComponentStates.STATE_DISMISSING:
                PopoverLauncher.finishPopover(findHostActivity()
                    , snapshot.getPopoverId(), animate, data);
                break;

              case ComponentStates.STATE_IDLE:
                final Context context = snapshot.getView().getContext();
                if (context instanceof Activity) {
                  ((Activity) context).finish();
                }
                break;
            }
          }
        }
    );
  }

  /**
   * Each SIZE_CHANGE registration adds another layout listener, so registering twice sends each
   * change twice.
   */
  @Override
  public void addEventListener(final EventBus.EventKey eventKey) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            if (eventKey.equals(Frame.EventType.SIZE_CHANGE)) {
              getView().addOnLayoutChangeListener(
                  new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                      int width = right - left;
                      int height = bottom - top;
                      final Bounds bounds = getFrame().getBoundsRect();
                      // Sizes are compared after truncating the frame bounds to ints. For example,
                      // a frame width of 100.6 against a laid-out width of 100 counts as unchanged
                      // and sends no event.
                      boolean widthChanged = (int) (bounds.getWidth()) != width;
                      boolean heightChanged = (int) (bounds.getHeight()) != height;
                      if (widthChanged || heightChanged) {
                        dispatchEvent(Frame.EventType.SIZE_CHANGE, new SizeEvent(new Size(width, height)));
                      }
                    }
                  }
              );
            } else if (touchHelper == null && eventKey instanceof Frame.EventType) {
              touchHelper = new GestureHandler(getView());
              touchHelper.listener = new LocalHitTester();
            }
          }
        }
    );
  }

  @Override
  public final void setViewTag(final int cursorId) {
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            getView().setTag(R.id.common_view_tag_id, cursorId);
          }
        }
    );
  }

  /**
   * The colours, corner radii and border are read from the frame on the calling thread, and only
   * the finished drawable is handed to the UI thread.
   */
  private void updateBackground() {
    // Cursor
    int cursor = ViewUtils.toColorInt(getFrame().getCursor());

    // Corners
    final float r = (float) getFrame().getCornerRadius();
    // Each corner gets the shared radius only if its flag is set, so a frame flagged TOP_LEFT
    // alone with radius 8 gets radii 8, 0, 0, 0.
    final float tl = getFrame().getCornerFlags().contains(Corner.TOP_LEFT) ? r : 0;
    final float tr = getFrame().getCornerFlags().contains(Corner.TOP_RIGHT) ? r : 0;
    final float br = getFrame().getCornerFlags().contains(Corner.BOTTOM_RIGHT) ? r : 0;
    final float bl = getFrame().getCornerFlags().contains(Corner.BOTTOM_LEFT) ? r : 0;

    // Border
    double border = getFrame().getBorderWidth();
    Color2 borderStyle = getFrame().getBorderStyle();
    // A TRANSPARENT border style, matched by identity, falls back to the cursor colour, so the
    // border blends into the fill instead of vanishing.
    if (borderStyle == Color2.TRANSPARENT) {
      borderStyle = getFrame().getCursor();
    }
    int borderColor = ViewUtils.toColorInt(borderStyle);

    final GradientDrawable drawable = ViewUtils.createRoundedDrawable(tl, tr, br, bl, cursor
        , border, borderColor);
    MainThreadExecutor.getInstance().executeOnUi(
        new Runnable() {
          @Override
          public void run() {
            getView().setBackground(drawable);
            // Only touchable RoundedCornerFrameLayout views also get the radius set on the layout
            // itself.
            if ((getView() instanceof RoundedCornerFrameLayout) && (getFrame().isTouchable())) {
              ((RoundedCornerFrameLayout) getView()).setCornerRadius(r);
            }
          }
        }
    );
  }

  /**
   * Walks up the owner chain to the nearest presenter holding a host activity, and falls back to
   * the main activity at the root. Every owner on the way must be a BasePresenter.
   */
  private Activity findHostActivity() {
    BasePresenter parent = this;
    while (parent.hostActivity == null) {
      parent = (BasePresenter) parent.getOwner();
      if (parent == null) {
        return BayanQuranApplication.getMainActivity();
      }
    }

    return parent.hostActivity;
  }

  public final void setHostActivity(Activity activity) {
    this.hostActivity = activity;
  }

  public final int getPopoverId() {
    return popoverId;
  }

  public final void setPopoverId(int id) {
    this.popoverId = id;
  }

  /**
   * Default sizing gives the view zero-by-zero FrameLayout params and reports Size.ZERO;
   * subclasses with content override this, typically through measureContent.
   */
  protected Size createDefaultSize() {
    getView().setLayoutParams(new FrameLayout.LayoutParams(0, 0));
    return Size.ZERO;
  }

  /**
   * Switches the view to WRAP_CONTENT and measures it with zero specs, which are UNSPECIFIED, so
   * the view reports its natural size. If measuring throws, the error is logged and whatever
   * measured size the view last held is returned.
   */
  protected final Size measureContent() {
    getView().setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    ));

    try {
      getView().measure(0, 0);
    } catch (Exception e) {
      Logger.errorException(e);
    }

    int width = getView().getMeasuredWidth();
    int height = getView().getMeasuredHeight();

    return new Size(width, height);
  }

  /**
   * Turns GestureHandler callbacks into frame events. Each result is whether a listener handled
   * the event; swipe and pinch are never dispatched and always report unhandled.
   */
  private final class LocalHitTester implements HitTester {

    @Override
    public boolean onTap(Point2 locationInView) {
      return dispatchEvent(Frame.EventType.TAP, new PointEvent(locationInView));
    }

    @Override
    public boolean onDoubleTap(Point2 locationInView) {
      return dispatchEvent(Frame.EventType.DOUBLE_TAP, new PointEvent(locationInView));
    }

    @Override
    public boolean onLongPress(final Point2 startingLocation) {
      return dispatchEvent(Frame.EventType.LONG_PRESS, new PointEvent(startingLocation));
    }

    @Override
    public boolean onSwipe(final Point2 velocity) {
      return false;
    }

    @Override
    public boolean onDragStart(Point2 startingLocation) {
      // Drag start, move and end are sent as the same DRAG event with phases STATE_1, STATE_2 and
      // STATE_3. The start carries no offset or movement.
      return dispatchEvent(Frame.EventType.DRAG, Phase.STATE_1
          , new TouchEvent(startingLocation, null, null));
    }

    @Override
    public boolean onDrag(Point2 currentPos, Distance offset, Offset movement) {
      return dispatchEvent(Frame.EventType.DRAG, Phase.STATE_2
          , new TouchEvent(currentPos, offset, movement));
    }

    @Override
    public boolean onDragEnd(Point2 currentPos, Distance offset, Offset movement) {
      return dispatchEvent(Frame.EventType.DRAG, Phase.STATE_3
          , new TouchEvent(currentPos, offset, movement));
    }

    @Override
    public boolean onPinch(Point2 localCenter, double globalScaleFactor) {
      return false;
    }

    @Override
    public boolean isEnabled() {
      return false;
    }
  }

  /**
   * Bridges popover lifecycle callbacks to the snapshot presenter (owner) and to the caller's
   * ItemListener.
   */
  private final class PopoverCallback implements PopoverActivity.PopoverDismissListener {

    private final BasePresenter owner;
    private final ItemListener callback;

    public PopoverCallback(final BasePresenter owner, final ItemListener callback) {
      this.owner = owner;
      this.callback = callback;
    }

    @Override
    public final void onPopoverDismissed(PopoverActivity.PopoverRequest request) {
      // The dismiss task is queued first, so it sees the outer presenter's layer mode and the
      // snapshot's popover id; the host activity is cleared only after the listener has been
      // notified.
      MainThreadExecutor.getInstance().executeOnUi(new PopoverDismissTask(BasePresenter.this, owner));
      if (callback != null) {
        // The flag is the one the content closed the popover with (false with its result, e.g. a
        // new or deleted session), or true when it was closed without one.
        callback.onItemEvent(owner.getFrame(), request.canceled, request.result);
      }
      owner.setHostActivity(null);
    }

    @Override
    public final void onPopoverShown(PopoverActivity activity) {
      // Recording the activity and its popover id here is what lets findHostActivity,
      // performAction and PopoverDismissTask reach this popover later.
      owner.setHostActivity(activity);
      owner.setPopoverId(activity.popoverId);
    }
  }

}
