/*
 * Places one TukisioWidget in Robolectric's widget host after a full splash start and checks what
 * it draws. drawn keeps idling the main looper until no work arrives for a while, because the
 * widget's threads post their updates back to it. A redraw on every update means a colour change
 * in settings shows in the next view that getViewFor returns.
 */
package asia.hidamari.tukisio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Date;

/** The home-screen widget, drawn on onUpdate and on the settings' broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ShadowAppWidgetManager widgets;
	private int id;

	@Before
	public void place() throws Exception {
		// The splash runs first, so the database and the preferences exist before the widget reads
		// them.
		AppStart.splash();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// As a home screen that draws the widget afresh from the last views that it was sent.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		// Because createWidget goes through HostShadows.WidgetHost, this manager is recorded and
		// updates by provider reach this widget.
		id = widgets.createWidget(TukisioWidget.class, R.layout.widget);
		drawn();
	}

	/** Runs the updates that the widget's threads post until none comes for 0.5 s; returns its view. */
	private View drawn() throws InterruptedException {
		// quiet counts 10 ms checks in a row that find the looper idle. Any work resets it, so the
		// loop ends after 50 idle checks, about 0.5 s. It has no upper bound while work keeps
		// coming.
		for (int quiet = 0; quiet < 50; quiet++) {
			Thread.sleep(10);
			// idle runs only what is due now, not messages delayed to later.
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = 0;
			}
		}
		return widgets.getViewFor(id);
	}

	private static int textColour(View widget) {
		return ((TextView) widget.findViewById(R.id.widget_geturei)).getCurrentTextColor();
	}

	private static int background(View widget) {
		return ((ColorDrawable) ((ImageView) widget.findViewById(R.id.widgetBg)).getDrawable()).getColor();
	}

	@Test
	public void showsTodayAndOpensTheAppOnATap() {
		// Reading the view directly is enough here, because place already waited for the first
		// drawing.
		View widget = widgets.getViewFor(id);
		// Reads today's row straight from v_geturei, with the null handling the widget is expected
		// to apply, so the test follows the current day.
		Cursor c = new DatabaseHelper(app, false).getReadableDatabase().rawQuery("select Geturei, ifnull(Gensho, ''),"
				+ " ifnull(Biko, ''), Sio, GetureiImg from v_geturei where Ymd = ?", new String[]{Util.dtformat.format(new Date())});
		c.moveToFirst();
		assertEquals("月齢 " + c.getString(0), ((TextView) widget.findViewById(R.id.widget_geturei)).getText());
		assertEquals(c.getString(1) + " " + c.getString(2), ((TextView) widget.findViewById(R.id.widget_gensho)).getText());
		assertEquals(c.getString(3), ((TextView) widget.findViewById(R.id.widget_sio)).getText());
		ImageView moon = widget.findViewById(R.id.widget_icon);
		// The icon is "moon" followed by GetureiImg padded to three digits, so 14 gives moon014.
		assertEquals(String.format("moon%03d", c.getInt(4)), AppStart.imageName(moon));
		assertEquals(0xFFFFFFFF, textColour(widget));
		assertEquals(0xFF000000, background(widget));

		moon.performClick();
		assertEquals(SplashActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsChangeRedrawsItInTheNewColours() throws Exception {
		// Uses the same host and process, so the settings' broadcast reaches the placed widget.
		Activity settings = AppStart.tab(AppStart.tabs(), 2);
		assertEquals(0xFFFFFFFF, textColour(drawn()));

		((Spinner) settings.findViewById(R.id.widget_bg_spinner)).setSelection(2);
		((Spinner) settings.findViewById(R.id.widget_alpha_spinner)).setSelection(2);
		((Spinner) settings.findViewById(R.id.widget_txt_spinner)).setSelection(0);
		// One idle delivers all three selections.
		shadowOf(Looper.getMainLooper()).idle();

		View widget = drawn();
		assertEquals(0xFF000000, textColour(widget));
		assertEquals(0x80FF0000, background(widget));
	}
}
