/*
 * A ViewPager that decides, for each touch event, whether paging may handle it, based on the state
 * of the current TouchImageView. handleMotionEvent records where the first pointer went down. On a
 * move or release it returns the displacement from that point. Both touch handlers combine that
 * displacement with the image's edge flags to pass the event to the base pager or refuse it.
 */
package com.selbelio.mHospitality.gallery;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {
	/**
	 * Image shown on the current page; it must be assigned before touches arrive, since both
	 * handlers read it.
	 */
	public TouchImageView mCurrentView;
	/**
	 * First-pointer position at the latest ACTION_DOWN, the origin for displacements.
	 */
	PointF last;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns {dx, dy} from the down point; down at (100,50) then move to (70,52) gives {-30, 2}.
	 * Returns null for down and for any other action.
	 */
	private float[] handleMotionEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			last = new PointF(ev.getX(0), ev.getY(0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			PointF curr = new PointF(ev.getX(0), ev.getY(0));
			return new float[] { curr.x - last.x, curr.y - last.y };
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// On release the base pager receives the event here whatever the checks below decide.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
			super.onTouchEvent(ev);
		float[] diff = handleMotionEvent(ev);
		// Paging takes the event when the image allows scrolling, at the right edge with a
		// leftward move (dx < 0), or at the left edge with a rightward move. With no displacement,
		// either edge flag is enough; otherwise the event is refused.
		if (mCurrentView.pagerCanScroll())
			return super.onTouchEvent(ev);
		else if (diff != null && mCurrentView.onRightSide && diff[0] < 0f)
			return super.onTouchEvent(ev);
		else if (diff != null && mCurrentView.onLeftSide && diff[0] > 0f)
			return super.onTouchEvent(ev);
		else if (diff == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
			return super.onTouchEvent(ev);
		else
			return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
			super.onInterceptTouchEvent(ev);
		float[] diff = handleMotionEvent(ev);
		if (mCurrentView.pagerCanScroll()) {
			// Any exception from the base intercept counts as no interception.
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (Exception ignored) {
				return false;
			}
		}
		else if (diff != null && mCurrentView.onRightSide && diff[0] < 0f)
			return super.onInterceptTouchEvent(ev);
		else if (diff != null && mCurrentView.onLeftSide && diff[0] > 0f)
			return super.onInterceptTouchEvent(ev);
		else if (diff == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
			return super.onInterceptTouchEvent(ev);
		else
			return false;
	}
}
