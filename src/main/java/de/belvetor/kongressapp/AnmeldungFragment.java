/*
 * Turns the on-screen registration form into the body of an email and hands it to an email app.
 * onCreateView only wires the send button to this fragment. onClick then reads every field through
 * the hosting activity and appends labelled lines in a fixed order, stopping without sending at
 * the first empty required field. Optional text fields and unselected radio groups add nothing,
 * and the finished text goes into an ACTION_SEND intent offered through a chooser.
 */
package de.belvetor.kongressapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

public class AnmeldungFragment extends Fragment implements View.OnClickListener {

    @SuppressWarnings("deprecation")
    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_anmeldung, container,
                false);

        // The fragment registers itself as the listener, so clicks on the send button land in
        // onClick below.
        Button btn = (Button) v.findViewById(R.id.button_send);
        btn.setOnClickListener(this);

        return v;
    }

    @SuppressLint("CutPasteId")
    @Override
    public void onClick(View v) {
        // Hides the keyboard first, through the button's window, which holds the focused field
        // if there is one.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Lines are appended to body in form order; each early return drops everything gathered so
        // far and sends nothing, with no message shown to the user.
        String body = "";

        Activity activity = getActivity();

        // Fields are looked up in the activity rather than in the clicked view, because v here is
        // only the button, not the form layout.
        RadioGroup group_sex = (RadioGroup) activity
                .findViewById(R.id.radioGroup_sex);
        // Any id other than the male button falls to the default, so an unselected group (id -1)
        // also yields the female salutation.
        switch (group_sex.getCheckedRadioButtonId()) {
            case R.id.radio_male:
                body += "Anrede: Herr\n";
                break;

            default:
                body += "Anrede: Frau\n";
                break;
        }

        EditText et_last_name = (EditText) activity
                .findViewById(R.id.textfield_lastname);
        // Last name, first name, institution, street, zip, town, phone and email are required this
        // way; an empty one ends the method at once.
        if (et_last_name.getText().length() != 0) {
            body += "Nachname: " + et_last_name.getText().toString() + "\n";
        } else {
            return;
        }

        EditText et_first_name = (EditText) activity
                .findViewById(R.id.textfield_firstname);
        if (et_first_name.getText().length() != 0) {
            body += "Vorname: " + et_first_name.getText().toString() + "\n";
        } else {
            return;
        }

        EditText et_hospital = (EditText) activity
                .findViewById(R.id.textfield_hospital);
        if (et_hospital.getText().length() != 0) {
            body += "Klinik/Firma/Institution: "
                    + et_hospital.getText().toString() + "\n";
        } else {
            return;
        }

        EditText et_function = (EditText) activity
                .findViewById(R.id.textfield_function);
        // Function, fax and the note are optional: an empty value just leaves out its line.
        if (et_function.getText().length() != 0) {
            body += "Funktion: " + et_function.getText().toString() + "\n";
        }

        EditText et_street = (EditText) activity
                .findViewById(R.id.textfield_street);
        if (et_street.getText().length() != 0) {
            body += "Stra\u00dfe: " + et_street.getText().toString() + "\n";
        } else {
            return;
        }

        EditText et_zip = (EditText) activity.findViewById(R.id.textfield_zip);
        if (et_zip.getText().length() != 0) {
            body += "PLZ: " + et_zip.getText().toString() + "\n";
        } else {
            return;
        }

        EditText et_town = (EditText) activity
                .findViewById(R.id.textfield_town);
        if (et_town.getText().length() != 0) {
            body += "Ort: " + et_town.getText().toString() + "\n";
        } else {
            return;
        }

        EditText et_phone = (EditText) activity
                .findViewById(R.id.textfield_phone);
        if (et_phone.getText().length() != 0) {
            body += "Telefon: " + et_phone.getText().toString() + "\n";
        } else {
            return;
        }

        EditText et_fax = (EditText) activity.findViewById(R.id.textfield_fax);
        if (et_fax.getText().length() != 0) {
            body += "Fax: " + et_fax.getText().toString() + "\n";
        }

        EditText et_email = (EditText) activity
                .findViewById(R.id.textfield_email);
        if (et_email.getText().length() != 0) {
            body += "Email: " + et_email.getText().toString() + "\n";
        } else { //auch verpflichtend
            return;
        }

        // The label is written before the days are checked; if neither box is ticked the method
        // returns, so a sent body never ends with a bare label.
        body += "Teilnahme: ";

        CheckBox day1 = (CheckBox) activity.findViewById(R.id.checkBox1);
        CheckBox day2 = (CheckBox) activity.findViewById(R.id.checkBox2);
        // Both boxes ticked give one line naming both days, exactly one gives that day, and
        // neither ends without sending.
        if (day1.isChecked() && day2.isChecked()) {
            body += "15.05.2013 und 16.05.2013\n";
        } else {
            if (day1.isChecked()) {
                body += "15.05.2013\n";
            } else {
                if (day2.isChecked()) {
                    body += "16.05.2013\n";
                } else {
                    return;
                }
            }
        }

        RadioGroup group_evening_event = (RadioGroup) activity
                .findViewById(R.id.radioGroup_evening_event);
        // With no button checked the id is -1, which matches no case, so the evening line is
        // omitted; the member, role and list groups below behave the same way.
        switch (group_evening_event.getCheckedRadioButtonId()) {
            case R.id.evening_yes:
                body += "Abendveranstaltung: Ja, Barzahlung gegen Quittung\n";
                break;
            case R.id.evening_no:
                body += "Abenveranstaltung: Nein\n";
                break;
            case R.id.evening_eys_plus_one:
                body += "Abendveranstaltung: Ja, mit Begleitung\n";
                break;
            default:
                break;
        }

        RadioGroup group_member = (RadioGroup) activity
                .findViewById(R.id.radioGroup_member);
        switch (group_member.getCheckedRadioButtonId()) {
            case R.id.radio_member:
                body += "Mitglied: Ja\n";
                break;
            case R.id.radio_no_member:
                body += "Mitglied: Nein\n";
                break;
            default:
                break;
        }

        RadioGroup group_attendance_type = (RadioGroup) activity
                .findViewById(R.id.radioGroup_attendance_type);
        switch (group_attendance_type.getCheckedRadioButtonId()) {
            case R.id.radio_speaker:
                body += "Rolle: Referent\n";
                break;
            case R.id.guest:
                body += "Rolle: Zuh\u00f6rer\n";
                break;
        }

        RadioGroup group_attendance_add_to_list = (RadioGroup) activity
                .findViewById(R.id.radioGroup_attendance_add_to_list);
        switch (group_attendance_add_to_list.getCheckedRadioButtonId()) {
            case R.id.radio_yes:
                body += "Teilnehmerliste: Ja\n";
                break;
            case R.id.radio_no:
                body += "Teilnehmerliste. Nein\n";
                break;
        }

        EditText et_note = (EditText) activity
                .findViewById(R.id.textfield_add_note);
        if (et_note.getText().length() != 0) {
            body += "Nachricht: " + et_note.getText().toString() + "\n";
        }

        // The message/rfc822 type narrows the chooser to apps that handle email, and EXTRA_EMAIL
        // pre-fills the fixed recipient as a one-element array.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, "Anmeldung zur Fr\u00fchjahrstagung");
        i.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"anmeldung@tagung.example"});
        i.putExtra(Intent.EXTRA_TEXT, body);
        i.setType("message/rfc822");
        // If no activity can handle the chooser, startActivity throws ActivityNotFoundException
        // and a short toast reports that no email account is set up.
        try {
            startActivity(Intent.createChooser(i, "Sende Email..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Kein Emailaccount hinterlegt.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
