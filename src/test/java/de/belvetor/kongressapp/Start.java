package de.belvetor.kongressapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/**
 * Starts the app under Robolectric as a phone would: the application and the launcher activity
 * named in the manifest, with the stand-in servers of stubs/ running. Prints what each section of
 * the drawer shows. Not part of the test run; start it with {@code mvn test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The server is started before the activity is built, because setup already begins the
		// download. It is stopped in finally so that port 80 is freed even when a later step
		// throws.
		HttpServer server = StubServer.start(Paths.get("stubs"), 80);
		try {
			Application app = RuntimeEnvironment.getApplication();
			// getLaunchIntentForPackage gives the MAIN/LAUNCHER intent from the manifest, or null
			// if there is none; in that case the next line throws a NullPointerException.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() runs the activity through create, start, postCreate, resume and visible, as
			// a real launch would.
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// The first launch downloads the program in the background behind a progress dialog.
			for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
				// The sleep gives the background download real time to run, and idling the main
				// looper then runs whatever it posted. The loop stops once no dialog is showing or
				// after 200 rounds of 50 ms, about ten seconds, and goes on even if the dialog is
				// still up.
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Started " + app.getClass().getSimpleName() + " and " + launcher.getSimpleName());
			ListView drawer = (ListView) activity.findViewById(R.id.navigation_list);
			for (int position = 0; position < drawer.getAdapter().getCount(); position++) {
				// The first idle runs the work the click posted. The 300 ms pause lets background
				// loads progress, and the second idle delivers their results before the frame is
				// printed.
				shadowOf(drawer).performItemClick(position);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(300);
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("\n== " + drawer.getAdapter().getItem(position));
				print(activity.findViewById(R.id.content_frame));
			}
			System.out.println("\nDrawer status: " + ((TextView) activity.findViewById(R.id.textview_status)).getText());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * A view that is not VISIBLE is skipped together with its whole subtree. A TextView prints its
	 * text, or its hint in brackets when the text is empty. Buttons and edit fields are TextViews
	 * too, so they print the same way.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getHint() != null) {
			System.out.println("  [" + ((TextView) view).getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
