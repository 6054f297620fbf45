/*
 * Starts the app, opens tab 3 and clicks link_pomotaka. It then expects the application's next
 * started activity to be an ACTION_VIEW of the web page.
 */
package asia.hidamari.tukisio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The info tab's link. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
	@Test
	public void linkOpensTheWebPage() throws Exception {
		AppStart.tab(AppStart.tabs(), 3).findViewById(R.id.link_pomotaka).performClick();

		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://appmaker.example/", view.getDataString());
	}
}
