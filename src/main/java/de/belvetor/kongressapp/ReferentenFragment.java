/*
 * Lists all speakers from the database, sorted by last name, through a ContributorAdapter that
 * refreshList builds anew on every call; MainActivity calls it again after a sync. The reload menu
 * item starts that sync through MainActivity.refreshDatabase. Tapping a speaker opens
 * EventActivity with one of their events.
 */
package de.belvetor.kongressapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.belvetor.sccongress.adapters.ContributorAdapter;
import de.belvetor.sccongress.data.SCCongressDataManager;
import de.belvetor.sccongress.model.Contributor;
import de.belvetor.sccongress.model.ContributorDao;
import de.belvetor.sccongress.model.Event;

import java.util.ArrayList;
import java.util.List;

public class ReferentenFragment extends ListFragment {

	private ContributorAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_referenten, container,
				false);
		// Filled while the view is being built, since getView is not set until onCreateView
		// returns.
		refreshList(v);
		setHasOptionsMenu(true);
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.reload) {
			((MainActivity) getActivity()).refreshDatabase(true);
		}
		// Reports every item as handled, not only reload.
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position,
			long id) {
		Contributor contributor = mAdapter.getItem(position);
		List<Event> events = contributor.getEvents();
		// Speakers with neither events nor talks do nothing when tapped.
		if (events.size() > 0 || contributor.getTalks().size() > 0) {
			// The speaker's first event, or else the event that holds the speaker's first talk.
			Event event = events.size() > 0 ? events.get(0) : contributor.getTalks().get(0).getEvent();
			Intent intent = new Intent(getActivity(), EventActivity.class);
			intent.putExtra("Event", event);
			getActivity().startActivity(intent);
		}
	}
	
	public void refreshList(View v) {
		// A null view means no list to fill, so the database is not queried.
		if (v != null) {
			List<Contributor> contributors = SCCongressDataManager.getInstance().getContributorDao().queryBuilder().orderAsc(ContributorDao.Properties.LastName).list();
			// A new adapter over a copy of the query result is built on each refresh.
			mAdapter = new ContributorAdapter(getActivity(), R.layout.referenten_item, 0, R.id.name, R.id.subtitle, R.id.origin, 0, new ArrayList<Contributor>(contributors));
	
			ListView lv = (ListView) v.findViewById(android.R.id.list);
			lv.setAdapter(mAdapter);	
		}
	}
	
}
