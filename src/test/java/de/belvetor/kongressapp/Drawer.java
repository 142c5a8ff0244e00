/*
 * A static helper for the tests. It clicks a drawer row by position, then idles the main looper so
 * the section switch is done before the caller looks.
 */
package de.belvetor.kongressapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

/** Test helper: taps a section of MainActivity's drawer and lets the switch to it run. */
final class Drawer {

	private Drawer() {
	}

	static void openSection(MainActivity activity, int position) {
		shadowOf((ListView) activity.findViewById(R.id.navigation_list)).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
