/*
 * Animates a view's layout height between zero and its unconstrained measured height. The
 * constructor measures once and, for type 0, sets the height to zero and makes the view visible
 * before the first frame. Each frame then sets the height from the interpolated time and asks for
 * a new layout.
 */
package com.Evralix.ClipMix;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Type 0 shows the view and grows it to its full height; type 1 shrinks it to nothing and leaves
 * it GONE.
 */
public class ExpandCollapseAnimation extends Animation {

	View mAnimatedView;
	int mEndHeight;
	int mType;

	public ExpandCollapseAnimation(View view, int duration, int type) {
		setDuration(duration);
		mAnimatedView = view;
		mType = type;
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mEndHeight = view.getMeasuredHeight();
		if (type == 0) {
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = mAnimatedView.getLayoutParams();
		if (interpolatedTime < 1.0f) {
			int grown = (int) (mEndHeight * interpolatedTime);
			// With an end height of 200 at time 0.25, grown is 50: type 0 sets 50, any other type
			// sets 150.
			params.height = mType == 0 ? grown : mEndHeight - grown;
		} else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (mType == 1)
				mAnimatedView.setVisibility(View.GONE);
		}
		mAnimatedView.requestLayout();
	}
}
