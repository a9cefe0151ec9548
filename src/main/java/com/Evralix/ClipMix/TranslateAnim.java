package com.Evralix.ClipMix;

import android.view.animation.TranslateAnimation;

/**
 * The preview's timer in NextActivity: one run of this animation per photo.
 */
public class TranslateAnim extends TranslateAnimation {

	public TranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
	}
}
