/*
 * Shows the details of one program item passed in the launching intent, and offers navigation,
 * sharing and a calendar entry through the options menu. onCreate reads the Event extra into
 * displayedEvent and fills in the time, the duration, up to two contributors and one of two fixed
 * venues. onOptionsItemSelected then builds intents from the same event. The extra must be
 * present, since onCreate dereferences it without a check.
 */
package de.belvetor.kongressapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.belvetor.sccongress.model.Event;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EventActivity extends Activity {
	/**
	 * Set once in onCreate and read by the menu actions, so they act on the event being shown.
	 */
	private Event displayedEvent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		
		Intent intent = getIntent();
		displayedEvent = (Event) intent.getSerializableExtra("Event");
		TextView tv = (TextView) findViewById(R.id.textView_title);
		tv.setText(displayedEvent.getTitle());
		
		// Start and end are shown as hours and minutes only, in the device's default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		
		String time = dateFormat.format(displayedEvent.getStartDate()) + " - " + dateFormat.format(displayedEvent.getEndDate());
		tv = (TextView) findViewById(R.id.event_time_text);
		tv.setText(time);
		
		// Each millisecond timestamp is cut down to whole minutes before subtracting: start
		// 10:00:30 and end 10:45:10 become minute counts 45 apart, giving "45 Minuten" although 44
		// minutes 40 seconds elapse.
		int result = (int) (displayedEvent.getEndDate().getTime() / 1000 / 60 - displayedEvent.getStartDate().getTime() / 1000 / 60);  
		String duration = result + " Minuten";
		tv = (TextView) findViewById(R.id.event_duration_text);
		tv.setText(duration);
		
		// A first contributor counts only if it exists and has a last name; otherwise the
		// contributor heading and its three text views are hidden entirely.
		if (displayedEvent.getContributors().size() > 0 && displayedEvent.getContributors().get(0).getLastName() != null) {
			tv = (TextView) findViewById(R.id.event_contributor_name_text);
			tv.setText(displayedEvent.getContributors().get(0).getFullName());
			
			tv = (TextView) findViewById(R.id.event_contributor_job_text);
			tv.setText(displayedEvent.getContributors().get(0).getJob());
			
			tv = (TextView) findViewById(R.id.event_contributor_town_text);
			tv.setText(displayedEvent.getContributors().get(0).getOrigin());
		} else {
			findViewById(R.id.event_contributor_title).setVisibility(View.GONE);
			
			tv = (TextView) findViewById(R.id.event_contributor_name_text);
			tv.setVisibility(View.GONE);
			
			tv = (TextView) findViewById(R.id.event_contributor_job_text);
			tv.setVisibility(View.GONE);
			
			tv = (TextView) findViewById(R.id.event_contributor_town_text);
			tv.setVisibility(View.GONE);
		}
		
		// When a second contributor with a last name exists, the first heading switches to the
		// plural label and the second heading is hidden, so both names sit under one title;
		// without one, the whole second block is hidden.
		if (displayedEvent.getContributors().size() > 1 && displayedEvent.getContributors().get(1).getLastName() != null) {
			tv = (TextView) findViewById(R.id.event_contributor_title);
			tv.setText("Referenten");
			
			tv = (TextView) findViewById(R.id.event_snd_contributor_title);
			tv.setVisibility(View.GONE);
			
			tv = (TextView) findViewById(R.id.event_snd_contributor_name_text);
			tv.setText(displayedEvent.getContributors().get(1).getFullName());
			
			tv = (TextView) findViewById(R.id.event_snd_contributor_job_text);
			tv.setText(displayedEvent.getContributors().get(1).getJob());
			
			tv = (TextView) findViewById(R.id.event_snd_contributor_town_text);
			tv.setText(displayedEvent.getContributors().get(1).getOrigin());
		} else {
			findViewById(R.id.event_snd_contributor_title).setVisibility(View.GONE);
			
			tv = (TextView) findViewById(R.id.event_snd_contributor_name_text);
			tv.setVisibility(View.GONE);
			
			tv = (TextView) findViewById(R.id.event_snd_contributor_job_text);
			tv.setVisibility(View.GONE);
			
			tv = (TextView) findViewById(R.id.event_snd_contributor_town_text);
			tv.setVisibility(View.GONE);
		}
		
		// The evening-event flag picks between two hard-coded venues; the venue text never comes
		// from the event itself.
		if (!displayedEvent.getEveningEvent()) {
			tv = (TextView) findViewById(R.id.event_place_title);
			tv.setText("Universitätsmedizin Göttingen");
			
			tv = (TextView) findViewById(R.id.event_place_street);
			tv.setText("Robert-Koch-Straße 40");
			
			tv = (TextView) findViewById(R.id.event_place_town);
			tv.setText("37075 Göttingen");
		} else {
			tv = (TextView) findViewById(R.id.event_place_title);
			tv.setText("Restaurant Ratskeller - Gänseliesel (Bullerjahn)");
			
			tv = (TextView) findViewById(R.id.event_place_street);
			tv.setText("Markt 9");
			
			tv = (TextView) findViewById(R.id.event_place_town);
			tv.setText("37073 Göttingen");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.event, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		
		switch (item.getItemId()) {
		case R.id.event_navigation_item:
			// The geo URI uses fixed coordinates, independent of the venue chosen in onCreate.
			String uri = "geo:51.532675,7.453215";
			intent = new Intent(Intent.ACTION_VIEW, 
			Uri.parse(uri));
			startActivity(intent);
			break;
			
		case R.id.event_share_item:
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, displayedEvent.getTitle());
			// toPrettyPrint supplies the mail body, and a missing email app only produces a toast.
			i.putExtra(android.content.Intent.EXTRA_TEXT, displayedEvent.toPrettyPrint());
			try {
			    startActivity(Intent.createChooser(i, "Email senden…"));
			} catch (ActivityNotFoundException ex) {
			    Toast.makeText(this, "Keine Emailclients installiert…", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.event_calendar_item:
			Calendar beginTime = Calendar.getInstance();
			beginTime.setTime(displayedEvent.getStartDate());
			Calendar endTime = Calendar.getInstance();
			endTime.setTime(displayedEvent.getEndDate());
			// ACTION_EDIT with the event item type opens a calendar editor prefilled with the
			// title and with begin and end in epoch milliseconds.
			intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("beginTime", beginTime.getTimeInMillis());
			intent.putExtra("allDay", false);
			intent.putExtra("endTime", endTime.getTimeInMillis());
			intent.putExtra("title", displayedEvent.getTitle());
			startActivity(intent);
			break;
			
		// The home/up button simply closes this activity, returning to whatever started it.
		case android.R.id.home:
			finish();
			break;
			
		default:
			break;
		}
		
		
		// True is returned for every item, including unmatched ones in the default branch, so no
		// item reaches the superclass handler.
		return true;
	}
}
