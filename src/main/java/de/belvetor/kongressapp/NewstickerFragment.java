/*
 * Shows news grouped by day in an endless list, starting with today and going one day further back
 * each time the user scrolls to the end. Each day is loaded by a new SCMedinfowebParser, whose
 * status is checked against AsyncTask states and which fills the EntryAdapter the list shows, so
 * days accumulate. lastParsedDate holds the day requested last and moves back one day per load;
 * onPause cancels a load in flight and steps the date forward again. Tapping a row that carries a
 * link opens it in a browser.
 */
package de.belvetor.kongressapp;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import de.belvetor.kongressapp.model.EntryAdapter;
import de.belvetor.kongressapp.model.EntryItem;
import de.belvetor.kongressapp.model.Item;
import de.belvetor.medinfoweb_parser.MedinfowebNewsDay;
import de.belvetor.medinfoweb_parser.SCMedinfowebParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewstickerFragment extends ListFragment implements AbsListView.OnScrollListener {
	/**
	 * Shared by the list and every parser instance, so results of each day are appended to the
	 * same rows.
	 */
	private EntryAdapter adapter;
	/**
	 * Replaced by a new instance for every day, since a task can execute only once.
	 */
	private SCMedinfowebParser parser = null;
	private Date lastParsedDate;

	public NewstickerFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ArrayList<MedinfowebNewsDay> dayArray = new ArrayList<MedinfowebNewsDay>();
		
		// Starts empty; the parser adds days as they load.
		adapter = new EntryAdapter(getActivity(), dayArray);
		parser = new SCMedinfowebParser(getActivity(), adapter);
		
		setListAdapter(adapter);
		
		ListView ls = getListView();
		// Scroll callbacks come to this fragment, which loads older days from there.
		ls.setOnScrollListener(this);
		
		// Every opening starts with today's news.
		this.startLoadingArticles();
	}
	
	public void startLoadingArticles() {
		// Resets the date to now, so each call begins with today's news.
		lastParsedDate = new Date();
		
		// Builds an adapter and parser only when none exist yet.
		if (parser == null || adapter == null) {
			ArrayList<MedinfowebNewsDay> dayArray = new ArrayList<MedinfowebNewsDay>();
			adapter = new EntryAdapter(getActivity(), dayArray);
			parser = new SCMedinfowebParser(getActivity(), adapter);
		}
		parser.execute(lastParsedDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A ListFragment with its own layout needs a ListView with the id android.R.id.list in it.
		return inflater.inflate(R.layout.fragment_newsticker, container, false);
	}
	
	@Override
	public void onPause() {
		// Cancels a pending or running load and hides the activity spinner before the fragment
		// leaves the screen. The date steps forward again, so the next scroll to the end loads the
		// cancelled day.
		if (parser.getStatus() == AsyncTask.Status.RUNNING || parser.getStatus() == AsyncTask.Status.PENDING) {
			parser.cancel(true);
			getActivity().setProgressBarIndeterminateVisibility(false);
			Calendar dayAfter = Calendar.getInstance();
			dayAfter.setTime(lastParsedDate);
			dayAfter.add(Calendar.DATE, 1);
			lastParsedDate = dayAfter.getTime();
		}
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Cancels again if a load still counts as running or pending; unlike onPause, the date
		// stays as it is.
		if (parser.getStatus() == AsyncTask.Status.RUNNING || parser.getStatus() == AsyncTask.Status.PENDING) {
			parser.cancel(true);
			getActivity().setProgressBarIndeterminateVisibility(false);
		}
		super.onStop();
	}

	@Override
	public void onListItemClick(ListView list, View v, int position, long id) {
		// Only EntryItem rows carry a link; any other item type, or a null link, does nothing.
		Item i = adapter.getListItem(position);
		String url = null;
		if (i instanceof EntryItem) {
			url = ((EntryItem) i).getLink();
		}
		if (url != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
		      int visibleItemCount, int totalItemCount) {
		  Log.d(null, "Did scroll");
		  // Only the fragment's own list starts loading.
		  switch(view.getId()) {
		    case android.R.id.list:        	
		      // Example: first visible 5 plus 10 visible gives 15, which equals a total of 15, so
		      // the last row is on screen; an empty list (0 + 0 == 0) also counts as at the end.
		      final int lastItem = firstVisibleItem + visibleItemCount;
		      // reached the end of the list: load the news of the previous day
		      if(lastItem == totalItemCount) {
		    	// The non-short-circuit & still evaluates both tests; a new day starts only when
		    	// the previous parser has finished or been cancelled.
		    	if (parser.getStatus() != AsyncTask.Status.RUNNING & parser.getStatus() != AsyncTask.Status.PENDING) {
		    		Calendar dayBefore = Calendar.getInstance();
					dayBefore.setTime(lastParsedDate);
					// Calendar handles month and year changes when stepping one day back.
					dayBefore.add(Calendar.DATE, -1);
					lastParsedDate = new Date(dayBefore.getTimeInMillis());
					// A fresh parser on the same adapter, so the older day is added below the days
					// already shown.
					parser = new SCMedinfowebParser(getActivity(), adapter);
					parser.execute(lastParsedDate);
		    	}
		      }
		    }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

}
