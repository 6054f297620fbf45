/*
 * Builds a SideTabWidget directly, with no layout. It checks that the tabs stand vertically, and
 * that a child without layout params gets height 0 and weight 1. It also checks that a child's own
 * params are kept and that both children count as tabs.
 */
package asia.hidamari.tukisio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.LinearLayout;

import asia.hidamari.tukisio.widget.SideTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SideTabWidget stacks its tabs and shares its height among them. */
@RunWith(RobolectricTestRunner.class)
public class SideTabWidgetTest {
	@Test
	public void tabsStandOneAboveAnotherAndShareTheHeight() {
		SideTabWidget side = new SideTabWidget(RuntimeEnvironment.getApplication());
		assertEquals(LinearLayout.VERTICAL, side.getOrientation());

		View plain = new View(side.getContext());
		side.addView(plain);
		LinearLayout.LayoutParams shared = (LinearLayout.LayoutParams) plain.getLayoutParams();
		// Height 0 with weight 1 leaves the size to the weights, so three such tabs would each
		// take a third of the height.
		assertEquals(0, shared.height);
		assertEquals(1.0f, shared.weight, 0f);

		View own = new View(side.getContext());
		LinearLayout.LayoutParams given = new LinearLayout.LayoutParams(10, 20);
		own.setLayoutParams(given);
		side.addView(own);
		assertSame(given, own.getLayoutParams());
		assertEquals(2, side.getTabCount());
	}
}
