/*
 * Robolectric tests for the Vorstand and Impressum sections, reached through the drawer. They
 * check the member rows, the detail screen that a tap brings up, and the call, mail and navigation
 * intents started from it. They also check the map with one marker per member and the link button
 * in the Impressum layout. shown always returns whatever fragment currently fills content_frame,
 * so it must be read only after the main looper has run the switch.
 */
package de.belvetor.kongressapp;

import static de.belvetor.kongressapp.Drawer.openSection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	/**
	 * A fresh activity per test instance, so a section opened in one test never carries into the
	 * next.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void vorstandListsMembersAndTappingOneShowsItsDetails() {
		openSection(activity, 4);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The adapter reports 5 rows, while the map below gets 4 markers. Member rows are read at
		// positions 1 to 4.
		assertEquals(5, list.getAdapter().getCount());
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("Anna Berger", text(first, R.id.name));
		assertEquals("Vorsitzende", text(first, R.id.subtitle));
		assertEquals("Universitätsmedizin Göttingen", text(first, R.id.subtitle2));
		// Only the drawable type is checked, not which picture it shows.
		assertTrue(((ImageView) first.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);

		// The click goes through the list's item-click listener. Idling lets the detail fragment
		// take content_frame before shown() reads it.
		shadowOf(list).performItemClick(4);
		shadowOf(Looper.getMainLooper()).idle();
		View detail = shown().getView();
		assertEquals("Markus Wolf", text(detail, R.id.name));
		assertEquals("Am Markt 7, 50667 Köln", text(detail, R.id.subtitle));
		assertEquals("Kein Telefon", text(detail, R.id.phone));
		assertEquals("m.wolf@vorstand.example", text(detail, R.id.email));
		// The detail screen sets its own action bar title in place of the section name.
		assertEquals("Vorstandsmitglied", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void memberDetailCallsMailsAndNavigates() {
		openSection(activity, 4);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		View detail = shown().getView();
		assertEquals("0551 3900001", text(detail, R.id.fax));

		detail.findViewById(R.id.call).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number is placed in the tel: URI as stored, spaces included.
		assertEquals("tel:0551 3900000", call.getDataString());

		detail.findViewById(R.id.mail).performClick();
		// Mail also goes through a chooser, so the address is in the wrapped intent.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("a.berger@vorstand.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		detail.findViewById(R.id.navigate).performClick();
		// The navigation URL joins street, zip and town with bare commas. getAddress instead uses
		// a comma and space, then a space.
		assertEquals("http://maps.google.com/maps?daddr=Robert-Koch-Straße 40,37075,Göttingen",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void mapButtonShowsOneMarkerPerMember() {
		openSection(activity, 4);
		activity.findViewById(R.id.map_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shown() instanceof NavigationFragment);
		List<String> markers = new ArrayList<String>();
		for (Overlay overlay : ((MapView) shown().getView()).getOverlays()) {
			// The cast holds only while the map has no overlays other than the member markers.
			Marker marker = (Marker) overlay;
			markers.add(marker.getTitle() + " | " + marker.getSnippet() + " | " + marker.getPosition().getLatitude());
		}
		assertEquals(4, markers.size());
		// Index 2 is the third marker in member order. Its latitude prints as the double 48.1372.
		assertEquals("Claudia Neumann | Lindenallee 3, 80331 München | 48.1372", markers.get(2));
	}

	@Test
	public void impressumAndTheMakersLinkFromTheDrawer() {
		openSection(activity, 5);
		assertTrue(shown() instanceof ImpressumFragment);
		assertEquals("Impressum", activity.getSupportActionBar().getTitle());

		activity.findViewById(R.id.button_maker).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// ImpressumFragment sets no click listener, so this intent comes from how the activity or
		// layout handles button_maker.
		assertEquals("http://www.maker.example", browser.getDataString());
	}
}
