package com.drabera;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swiping a row sideways past a quarter of the list width, or flinging it sideways, reports the
 * row through DismissCallbacks.onDismiss. The row itself is not removed: it goes back to its place,
 * and the callback decides what to do. Taps and long presses are left to the ListView.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener
{
	private int mSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private long mAnimationTime;

	private ListView mListView;
	private DismissCallbacks mCallbacks;

	private float mDownX;
	private float mDownY;
	private int mDownPosition;
	private View mDownView;
	private boolean mSwiping;
	private int mSwipingSlop;
	private VelocityTracker mVelocityTracker;
	private boolean mPaused;

	public interface DismissCallbacks
	{
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks)
	{
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		// Sixteen times the system minimum, so only a fast fling dismisses; slower releases fall
		// back to the distance rule.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		mListView = listView;
		mCallbacks = callbacks;
	}

	/**
	 * Swiping is paused while the list is being scrolled by touch.
	 */
	public AbsListView.OnScrollListener makeScrollListener()
	{
		return new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState)
			{
				mPaused = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		{
			// No swipe starts while the list is being scrolled by touch.
			if (mPaused)
			{
				return false;
			}
			// The event is in ListView coordinates, so the row under the finger is found directly.
			int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
			if (position != ListView.INVALID_POSITION && mCallbacks.canDismiss(position))
			{
				mDownPosition = position;
				// Child views are indexed from the first visible row, not from the adapter
				// position.
				mDownView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
				mDownX = event.getX();
				mDownY = event.getY();
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
			}
			// Not consumed, so the ListView still sees the press (click, long click).
			return false;
		}

		case MotionEvent.ACTION_MOVE:
		{
			// No tracker means ACTION_DOWN was not on a row that can be dismissed.
			if (mVelocityTracker == null || mPaused)
			{
				break;
			}
			mVelocityTracker.addMovement(event);
			float deltaX = event.getX() - mDownX;
			float deltaY = event.getY() - mDownY;
			// A swipe starts when the sideways move passes the slop and the vertical move stays
			// under half of it: 20 px sideways needs less than 10 px down.
			if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2)
			{
				mSwiping = true;
				// Taking the slop off makes the row start moving from 0 instead of jumping by the
				// slop.
				mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
				mListView.requestDisallowInterceptTouchEvent(true);

				// Cancels the list's pending press, so no click or long click follows the swipe.
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (mSwiping)
			{
				mDownView.setTranslationX(deltaX - mSwipingSlop);
				// The row fades to 0 at half the list width: width 400 and deltaX 100 give alpha
				// 0.5. Math.max(1, ...) avoids dividing by zero before layout.
				mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / Math.max(1, mListView.getWidth()))));
				return true;
			}
			break;
		}

		case MotionEvent.ACTION_UP:
		{
			if (mVelocityTracker == null)
			{
				break;
			}
			mVelocityTracker.addMovement(event);
			mVelocityTracker.computeCurrentVelocity(1000);
			float deltaX = event.getX() - mDownX;
			float velocityX = mVelocityTracker.getXVelocity();
			float absVelocityX = Math.abs(velocityX);
			float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
			boolean dismiss = false;
			if (mSwiping)
			{
				// Integer quarter of the width: 400 px needs more than 100 px.
				if (Math.abs(deltaX) > mListView.getWidth() / 4)
				{
					dismiss = true;
				}
				else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity && absVelocityY < absVelocityX)
				{
					// A fling counts only in the same direction as the swipe.
					dismiss = (velocityX < 0) == (deltaX < 0);
				}
			}

			// Copied before reset() clears the fields they come from.
			boolean swiped = mSwiping;
			View downView = mDownView;
			int downPosition = mDownPosition;
			reset();

			if (dismiss)
			{
				// The row is put back as it was; the callback asks before anything is deleted.
				downView.setTranslationX(0);
				downView.setAlpha(1f);
				mCallbacks.onDismiss(mListView, new int[] { downPosition });
			}
			else if (swiped)
			{
				downView.animate().translationX(0).alpha(1f).setDuration(mAnimationTime).setListener(null);
			}
			// A plain tap returns false, so its ACTION_UP still reaches the ListView as a click.
			return swiped;
		}

		case MotionEvent.ACTION_CANCEL:
		{
			if (mVelocityTracker == null)
			{
				break;
			}
			if (mSwiping)
			{
				mDownView.animate().translationX(0).alpha(1f).setDuration(mAnimationTime).setListener(null);
			}
			reset();
			break;
		}
		}
		return false;
	}

	private void reset()
	{
		// Called only when mVelocityTracker is set; both callers check it first.
		mVelocityTracker.recycle();
		mVelocityTracker = null;
		mDownView = null;
		mDownPosition = ListView.INVALID_POSITION;
		mSwiping = false;
	}
}
