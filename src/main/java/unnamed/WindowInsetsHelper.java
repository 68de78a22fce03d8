/*
 * Applies window insets to a view through its tagged insets listener by briefly installing a
 * capturing listener, dispatching, recording what the real listener or the view's own
 * onApplyWindowInsets returned, and restoring a listener afterwards. When the recorded insets are
 * not consumed and the view is a ViewGroup, each child receives them recursively. Two small
 * getters expose a ViewGroup's layout mode and transition-group flag.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper
{
	public static final WindowInsets EMPTY_INSETS = InsetTypes.b.E();
	public static boolean dispatchEnabled = false;
	
	public static int getLayoutModeOf(ViewGroup vg)
	{
		int layoutMode;
		layoutMode = vg.getLayoutMode();
		return layoutMode;
	}
	public static boolean isTransitionGroupOf(ViewGroup vg)
	{
		boolean groupTransition;
		groupTransition = vg.isTransitionGroup();
		return groupTransition;
	}
	/**
	* Dispatches the insets to the view through its tagged listener, then recursively
	* to the children of a view group as long as the result is not consumed.
	*/
	public static WindowInsets dispatchInsets(final View host,
	                                          final WindowInsets insets)
	{
		final Object listenerTag = host.getTag(ai6.M);
		final Object fallbackTag = host.getTag(ai6.S);
		
		// The ai6.M tag is preferred, then ai6.S; with neither, the view's own onApplyWindowInsets
		// is used.
		final View.OnApplyWindowInsetsListener listener = listenerTag instanceof View.OnApplyWindowInsetsListener
			?
			(View.OnApplyWindowInsetsListener) listenerTag
			:
			(fallbackTag instanceof View.OnApplyWindowInsetsListener
				?
				(View.OnApplyWindowInsetsListener) fallbackTag
				:
				null
			);
		
		// A one-slot array lets the lambda hand back a result; it starts as EMPTY_INSETS in case
		// the listener is never called.
		final WindowInsets[] outWinInsets = new WindowInsets[]{EMPTY_INSETS};
		host.setOnApplyWindowInsetsListener(
			(v,
			 w) ->
						{
							outWinInsets[0] = listener != null ? listener.onApplyWindowInsets(
								v,
								w
							) : v.onApplyWindowInsets(w);
							// The framework gets EMPTY_INSETS while the real result is kept in
							// outWinInsets.
							return EMPTY_INSETS;
						}
		);
		host.dispatchApplyWindowInsets(insets);
		
		// Restore the tagged listener, or the one found above when none is tagged
		final Object previousTag = host.getTag(ai6.L);
		final View.OnApplyWindowInsetsListener restoredListener = previousTag instanceof View.OnApplyWindowInsetsListener
			?
			(View.OnApplyWindowInsetsListener) previousTag
			:
			listener;
		
		// Without this step the capturing lambda would stay installed on the view.
		host.setOnApplyWindowInsetsListener(restoredListener);
		
		// Every child gets the same recorded insets, and the value returned is the host's result,
		// not anything the children return.
		if (outWinInsets[0] != null && !outWinInsets[0].isConsumed() && host instanceof ViewGroup)
		{
			final ViewGroup vg = (ViewGroup) host;
			for (int i = 0, count = vg.getChildCount(); i < count; i++)
			{
				dispatchInsets(vg.getChildAt(i),outWinInsets[0]);
			}
		}
		
		return outWinInsets[0] != null ? outWinInsets[0] : EMPTY_INSETS;
	}
}
