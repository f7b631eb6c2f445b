/*
 * Resizes the activity's first content child as the soft keyboard appears or goes. attach builds
 * an instance that records the initial visible width and registers a layout listener, then stores
 * the activity in a static field; each later layout pass calls adjustForKeyboard, which compares
 * the visible frame with the root height and sets the child's layout height. The activity and the
 * last width are static, shared by every instance.
 */
package com.calvitec.twonav.app;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class KeyboardResizer {
	private View		contentView;
	private int			lastHeight = 0;
	private static int	lastWidth;
	private FrameLayout.LayoutParams contentParams;
	private boolean		keyboardVisible = false;
	private static TwoNavActivity	activity;
	
	private KeyboardResizer (Activity owner) {
		FrameLayout _content = (FrameLayout)owner.findViewById (android.R.id.content);
		contentView = _content.getChildAt(0);
		Rect	rect = new Rect ();
		contentView.getWindowVisibleDisplayFrame (rect);
		lastWidth = rect.right - rect.left;
		contentView.getViewTreeObserver().addOnGlobalLayoutListener (new KeyboardLayoutListener (this));
		contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
	}

	final void adjustForKeyboard () {
		Rect	screenSize = new Rect (), visibleSize = new Rect ();
		contentView.getWindowVisibleDisplayFrame (screenSize);
		int screenHeight = screenSize.bottom - screenSize.top;

		
		// Reads the same visible frame again, so screenHeight and screenWidth both come from the
		// visible display frame.
		contentView.getWindowVisibleDisplayFrame (visibleSize);
		int screenWidth = visibleSize.right - visibleSize.left;

		int height = contentView.getRootView().getHeight();

		boolean showIme = keyboardVisible;
		if (activity.keyboardRequested || keyboardVisible)
			showIme = true;
		// Acts only when the visible height differs from the last recorded one, which starts at 0,
		// and the keyboard is requested or already marked visible.
		if (
				screenHeight != lastHeight 					// smth has changed
				&&
				showIme						// keyboard requested or still shown
			) {

			if (activity.keyboardRequested) {
				keyboardVisible = true;
			}
			else if (screenWidth != lastWidth || screenHeight < height)
				keyboardVisible = true;
			else
				keyboardVisible = false;
			
			// With unchanged width and no keyboard, the child goes back to filling its parent;
			// lastHeight is not updated on this path.
			if (screenWidth == lastWidth && !keyboardVisible) {
				contentParams.height = FrameLayout.LayoutParams.FILL_PARENT;
				contentParams.width = FrameLayout.LayoutParams.FILL_PARENT;
				contentView.requestLayout ();
			}
			else {
				// Example: root height 1920 and visible 1000 give a difference of 920, more than
				// 480, so the height becomes 1000; visible 1800 gives 120, so the height stays the
				// full 1920.
				if (height - screenHeight  > height/4) {
					contentParams.height = height - (height - screenHeight);
				}
				else
					contentParams.height = height;
				contentView.requestLayout ();
				lastHeight = screenHeight;
				lastWidth = screenWidth;
			}
		}
	}

	static public void attach (Activity owner) {
		new KeyboardResizer (owner);
		activity = (TwoNavActivity)owner;
	}
}
