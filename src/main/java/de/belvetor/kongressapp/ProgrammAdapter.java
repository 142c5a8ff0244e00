/*
 * Binds congress events to the programm_item row layout by giving EventAdapter the ids of its
 * title, contributor, time and icon views.
 */
package de.belvetor.kongressapp;

import android.content.Context;

import de.belvetor.sccongress.adapters.EventAdapter;
import de.belvetor.sccongress.model.Event;

import java.util.List;

public class ProgrammAdapter extends EventAdapter {

	public ProgrammAdapter(Context context, List<Event> events) {
		super(context, R.layout.programm_item, R.id.event_titleView, R.id.event_contributorView, R.id.event_timeView, R.id.event_contributor_icon, 0, 0, events, 0, false);
	}
}
