/*
 * Shows the events of one congress day, chosen by an integer identifier that newInstance stores in
 * the arguments. Both onCreateView and the refresh path from ProgramRootFragment go through
 * refreshContents, which looks up the day in the database, sorts its events by start time and
 * binds them through ProgrammAdapter, or shows a placeholder footer when no day matches. Tapping
 * an event opens EventActivity, but only for events with contributors or talks.
 */
package de.belvetor.kongressapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.belvetor.sccongress.data.SCCongressDataManager;
import de.belvetor.sccongress.model.Day;
import de.belvetor.sccongress.model.DayDao;
import de.belvetor.sccongress.model.Event;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProgramFragment extends ListFragment {
	
	/**
	 * Rebuilt on every refresh that finds events; null until one has.
	 */
	private ProgrammAdapter mAdapter;
	/**
	 * Placeholder footer, added when no day matches and removed by the next refresh that finds
	 * one.
	 */
	private LinearLayout mFooter;

	public ProgramFragment() {
		
	}
	
	/**
	 * ProgramRootFragment passes the pager position, so the identifiers in use are 0 and 1.
	 */
	public static ProgramFragment newInstance(Integer dayIdentifier) {
		ProgramFragment fragment = new ProgramFragment();
		Bundle args = new Bundle(1);
		args.putInt("dayIdentifier", dayIdentifier);
		fragment.setArguments(args);
		return fragment;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_program, container, false);
		// A fragment made with the empty constructor has no arguments and keeps an empty list.
		if (getArguments() != null) {
			int identifier = getArguments().getInt("dayIdentifier");
			refreshContents(v, identifier);
		}
		return v;
	}
	
	public void refreshContents (View v, int identifier) {
		// Falls back to the current view; before onCreateView returns or after the view is
		// destroyed that is null too, and nothing happens.
		if (v == null) v = getView();
		if (v != null) {
			ListView lv = (ListView) v.findViewById(android.R.id.list);
			// limit(1) with unique yields at most one day, or null when the identifier has no
			// match.
			Day day = SCCongressDataManager.getInstance().getDayDao().queryBuilder().where(DayDao.Properties.Identifier.eq(identifier))	.limit(1).unique();
			if (day != null) {
				lv.removeFooterView(mFooter);
				// The cached list may lack the children of recursive events, which the parser gives
				// the same day; reading it again shows what the database holds.
				day.resetEvents();
				List<Event> events = day.getEvents();
				// Sorts in place by ascending start date.
				Collections.sort(events, new EventStartDateComparator());
				
				// With no events the previous adapter, if any, stays in place.
				if (events.size() > 0) {
					mAdapter = new ProgrammAdapter(getActivity(), events);
					lv.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
			} else if (lv.getFooterViewsCount() == 0) {
				// The footer appears only when no day matches the identifier, once per list. A list
				// draws its footers only through an adapter.
				mFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_program_footer, null);
				lv.addFooterView(mFooter, null, false);
				lv.setAdapter(null);
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Event event = mAdapter.getItem(position);
		// Events with neither contributors nor talks have no detail screen; the event travels as
		// an intent extra, so its class must be serializable or parcelable.
		if (event.getContributors().size() > 0 || event.getTalks().size() > 0) {
			Intent intent = new Intent(getActivity(), EventActivity.class);
			intent.putExtra("Event", event);
			getActivity().startActivity(intent);				
		}
	}
	
	private class EventStartDateComparator implements Comparator<Event>{
	    @Override
	    public int compare(Event e1, Event e2) {
	        return e1.getStartDate().compareTo(e2.getStartDate());
	    }
	}

}
