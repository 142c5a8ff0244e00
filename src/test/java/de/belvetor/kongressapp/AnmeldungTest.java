/*
 * Robolectric tests for the registration form, which is drawer section 6. They check the mail that
 * the Send button hands to a chooser. Each test gets a fresh activity whose required fields the
 * @Before method has filled in. A test then either sets optional choices and reads the mail text,
 * or checks that nothing starts while the form is incomplete. Fields are always filled through
 * type, which moves the focus first, and send unwraps the mail from the chooser.
 */
package de.belvetor.kongressapp;

import static de.belvetor.kongressapp.Drawer.openSection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnmeldungTest {

	/**
	 * JUnit creates a new instance for every test, so each test gets its own activity and no form
	 * state carries over.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Before
	public void fillInTheForm() {
		// Index 6 is Anmeldung in the drawer order that AppStartTest asserts.
		openSection(activity, 6);
		type(R.id.textfield_lastname, "Meyer");
		type(R.id.textfield_firstname, "Eva");
		type(R.id.textfield_hospital, "Klinikum Kassel");
		type(R.id.textfield_street, "Mönchebergstraße 41");
		type(R.id.textfield_zip, "34125");
		type(R.id.textfield_town, "Kassel");
		type(R.id.textfield_phone, "0561 9800");
		type(R.id.textfield_email, "eva.meyer@klinik.example");
	}

	private void type(int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		// Robolectric's activity reports the focused view only when told.
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	private void tick(int id) {
		((CheckBox) activity.findViewById(id)).setChecked(true);
	}

	/** Taps Send and returns the mail that the chooser offers, or null when nothing is sent. */
	private Intent send() {
		activity.findViewById(R.id.button_send).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the mail intent in EXTRA_INTENT. When nothing was started, the form
		// refused to send.
		return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void filledInFormIsSentByMail() {
		((RadioButton) activity.findViewById(R.id.radio_male)).setChecked(true);
		type(R.id.textfield_function, "IT-Leitung");
		type(R.id.textfield_fax, "0561 9801");
		tick(R.id.checkBox1);
		((RadioButton) activity.findViewById(R.id.evening_eys_plus_one)).setChecked(true);
		((RadioButton) activity.findViewById(R.id.radio_member)).setChecked(true);
		((RadioButton) activity.findViewById(R.id.guest)).setChecked(true);
		((RadioButton) activity.findViewById(R.id.radio_yes)).setChecked(true);
		type(R.id.textfield_add_note, "Vegetarisch");

		Intent mail = send();
		assertEquals("anmeldung@tagung.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Anmeldung zur Frühjahrstagung", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Each line is "label: value" followed by a newline, in form order. checkBox1 yields the
		// single date, and evening_eys_plus_one yields "Ja, mit Begleitung".
		assertEquals("Anrede: Herr\nNachname: Meyer\nVorname: Eva\nKlinik/Firma/Institution: Klinikum Kassel\n"
				+ "Funktion: IT-Leitung\nStraße: Mönchebergstraße 41\nPLZ: 34125\nOrt: Kassel\nTelefon: 0561 9800\n"
				+ "Fax: 0561 9801\nEmail: eva.meyer@klinik.example\nTeilnahme: 15.05.2013\n"
				+ "Abendveranstaltung: Ja, mit Begleitung\nMitglied: Ja\nRolle: Zuhörer\nTeilnehmerliste: Ja\n"
				+ "Nachricht: Vegetarisch\n", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionalGroupsLeftUnsetAddNoLines() {
		// No field holds the focus, as when Send is the first tap on the form.
		shadowOf(activity).setCurrentFocus(null);
		// Ticking both day boxes joins the two dates with "und". With no gender button chosen,
		// Anrede reads Frau.
		tick(R.id.checkBox1);
		tick(R.id.checkBox2);
		// The Funktion, Fax, Abendveranstaltung, Mitglied, Rolle, Teilnehmerliste and Nachricht
		// lines are absent because those inputs stay unset.
		assertEquals("Anrede: Frau\nNachname: Meyer\nVorname: Eva\nKlinik/Firma/Institution: Klinikum Kassel\n"
				+ "Straße: Mönchebergstraße 41\nPLZ: 34125\nOrt: Kassel\nTelefon: 0561 9800\n"
				+ "Email: eva.meyer@klinik.example\nTeilnahme: 15.05.2013 und 16.05.2013\n",
				send().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void nothingIsSentWithoutADayOrWithARequiredFieldEmpty() {
		// No day box is ticked yet, so filled required fields alone do not allow sending.
		assertNull(send());

		tick(R.id.checkBox2);
		// With a day now ticked, emptying one required field blocks sending again.
		type(R.id.textfield_lastname, "");
		assertNull(send());
	}
}
