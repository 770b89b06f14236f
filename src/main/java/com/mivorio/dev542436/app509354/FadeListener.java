/*
 * Animation listener for a SlidingPanel fade-out; only the end event matters, and the start and
 * repeat events are ignored.
 */
package com.mivorio.dev542436.app509354;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the panel once it has faded out.
 */
final class FadeListener implements Animation.AnimationListener
{
	private final SlidingPanel panel;

	FadeListener(SlidingPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// INVISIBLE keeps the panel's space in the layout, unlike GONE.
		panel.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}
}
