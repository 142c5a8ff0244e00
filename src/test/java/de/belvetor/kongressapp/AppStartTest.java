/*
 * Checks the state MainActivity starts in: the action bar title, the seven drawer sections in
 * order, the status text before any update, and the first content fragment. Also checks that the
 * chosen section comes back after the activity is recreated.
 */
package de.belvetor.kongressapp;

import static de.belvetor.kongressapp.Drawer.openSection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsWithAllgemeinesAndDrawer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Allgemeines", activity.getSupportActionBar().getTitle());
		ListView list = (ListView) activity.findViewById(R.id.navigation_list);
		List<Object> sections = new ArrayList<Object>();
		// Collects the adapter items, not the rendered rows, so the check does not depend on how
		// many rows are laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) sections.add(list.getAdapter().getItem(i));
		assertEquals(List.of("Allgemeines", "Newsticker", "Programm", "Referenten", "Vorstand", "Impressum", "Anmeldung"), sections);
		assertEquals("Noch nicht aktualisiert", ((TextView) activity.findViewById(R.id.textview_status)).getText().toString());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AllgemeinFragment);
	}

	@Test
	public void theChosenSectionStaysWhenTheActivityIsRecreated() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Position 5 is Impressum in the section list asserted above.
		openSection(controller.get(), 5);

		controller.recreate();
		// Recreation posts fragment work to the main looper. Idling runs it before content_frame
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ImpressumFragment);
	}
}
