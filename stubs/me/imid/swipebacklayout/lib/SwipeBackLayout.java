// Stand-in for SwipeBackLayout's layout (not served here): a drag from the left edge slides the activity away and finishes it.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    /** Released past this share of the width (or flung right), the activity is finished. */
    private static final float SCROLL_THRESHOLD = 0.3f;
    private static final int MIN_FLING_VELOCITY = 400; // dp per second

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View content;
    private boolean enable = true;
    private int contentLeft;
    private float scrollPercent;
    private boolean overThresholdArmed;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only the left edge starts a swipe here. The library can also track the right and bottom
        // edges through its setEdgeTrackingEnabled, which this stub does not offer.
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Moves the activity's decor content into this layout and puts this layout in its place. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enable || content == null) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // ViewDragHelper can lose track of a pointer on multi-touch.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable || content == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (content != null) {
            content.offsetLeftAndRight(contentLeft - content.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean edgeTouched = dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            if (edgeTouched) {
                overThresholdArmed = true;
                for (SwipeListener listener : listeners) {
                    listener.onEdgeTouch(ViewDragHelper.EDGE_LEFT);
                }
            }
            return child == content && edgeTouched;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            scrollPercent = Math.abs((float) left / changedView.getWidth());
            // Only the moved content is redrawn. The library also paints a shadow beside the
            // sliding content and a dark scrim over the area it uncovers, and this stub draws
            // neither.
            invalidate();
            if (scrollPercent < SCROLL_THRESHOLD) {
                overThresholdArmed = true;
            } else if (overThresholdArmed && dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                overThresholdArmed = false;
                for (SwipeListener listener : listeners) {
                    listener.onScrollOverThreshold();
                }
            }
            if (scrollPercent >= 1 && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean away = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD);
            // Settling at exactly the width makes scrollPercent reach 1 in onViewPositionChanged,
            // which finishes the activity. The library settles a little further, past the width
            // plus its shadow.
            dragHelper.settleCapturedViewAt(away ? releasedChild.getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : listeners) {
                listener.onScrollStateChange(state, scrollPercent);
            }
        }
    }

    public interface SwipeListener {
        /** state is a ViewDragHelper STATE_* value. */
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }
}
