/*
 * Draws progress as a ring: a full grey circle for the track, then an arc starting at twelve
 * o'clock whose sweep is mProgress percent of 360 degrees, and two centred lines of text. The
 * setters only store a value and call invalidate, so each change shows on the next onDraw.
 * mProgress changes only through animateProgressTo, whose ValueAnimator steps it from one value to
 * another over 1500 ms, redraws on every frame and passes start, each value and the end on to the
 * caller's listener.
 */
package cpm.ringreminder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing a progress of 0 to 100 as an arc over a grey track, with a title and a subtitle in
 * its middle.
 */
public class CircularProgressBar extends View {
	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSubTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private String mTitle = "";
	private String mSubTitle = "";
	/**
	 * Starts at 0, so until an animation runs the progress arc has no sweep.
	 */
	private int mProgress;

	public interface ProgressAnimationListener {
		void onAnimationStart();
		void onAnimationProgress(int progress);
		void onAnimationFinish();
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are given in dp and multiplied by the screen density, e.g. a 12 dp stroke is 24 px
		// at density 2.
		float density = getResources().getDisplayMetrics().density;
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(12 * density);
		mTrackPaint.setColor(0xffdddddd);
		// Copying the track paint first gives the progress arc the same stroke style and width;
		// only its colour differs.
		mProgressPaint.set(mTrackPaint);
		mProgressPaint.setColor(0xffd81b60);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mTitlePaint.setTextSize(26 * density);
		mTitlePaint.setColor(0xff333333);
		// The subtitle inherits the title's centre alignment and colour and only takes a smaller
		// text size.
		mSubTitlePaint.set(mTitlePaint);
		mSubTitlePaint.setTextSize(13 * density);
	}

	public void setProgressColor(int color) {
		mProgressPaint.setColor(color);
		invalidate();
	}

	public void setTitle(String title) {
		mTitle = title;
		invalidate();
	}

	public void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
		invalidate();
	}

	/**
	 * The listener is called without a null check, so callers must pass one; the animation starts
	 * from the given from value, not from the current mProgress.
	 */
	public void animateProgressTo(int from, int to, final ProgressAnimationListener listener) {
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(1500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofInt yields Integer values; the field is set before the listener hears the
				// value, so a listener reading the view sees the same progress.
				mProgress = (Integer) animation.getAnimatedValue();
				listener.onAnimationProgress(mProgress);
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationFinish();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Pulling the oval in by half the stroke width keeps the stroke, which is centred on the
		// oval's edge, inside the view instead of clipped.
		float inset = mTrackPaint.getStrokeWidth() / 2;
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
		// Start angle -90 is the top of the circle; progress 43 gives 360 * 43 / 100 = 154.8
		// degrees clockwise.
		canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mProgressPaint);
		canvas.drawText(mTitle, getWidth() / 2f, getHeight() / 2f, mTitlePaint);
		// The title's baseline sits at the vertical centre and the subtitle's 1.5 subtitle text
		// heights below it.
		canvas.drawText(mSubTitle, getWidth() / 2f, getHeight() / 2f + mSubTitlePaint.getTextSize() * 1.5f, mSubTitlePaint);
	}
}
