/*
 * Tab bar laid out vertically: each constructor switches the TabWidget to vertical orientation,
 * and addView gives every child that has no layout params of its own full width and an equal share
 * of the height.
 */
package asia.hidamari.tukisio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

public class SideTabWidget extends TabWidget {
	public SideTabWidget(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public SideTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		 setOrientation(LinearLayout.VERTICAL);
	}
	
	public SideTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		 setOrientation(LinearLayout.VERTICAL);
	}

	/* (非 Javadoc)
	 * @see android.view.ViewGroup#addView(android.view.View)
	 */
	@Override
	public void addView(View child) {
		// Children that bring their own params keep them. Height 0 with weight 1 splits the height
		// evenly, so three tabs in 300 pixels get 100 each, ignoring dividers.
		if (child.getLayoutParams() == null) {
			final LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							0,
							1.0f
					);
			params.setMargins(0, 0, 0, 0);
			child.setLayoutParams(params);
		}
		super.addView(child);
	}
}
