/*
 * Shows the congress program as swipeable tabs, one per label in CONTENT, each page a
 * ProgramFragment whose day identifier is its position. The pager adapter lives on the child
 * fragment manager, so refreshFragments can find the pages already created by the tag
 * FragmentPagerAdapter gives them and reload each from the database. MainActivity calls
 * refreshFragmentContents after a sync, and the reload menu item starts that sync.
 */
package de.belvetor.kongressapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

import java.util.Locale;

public class ProgramRootFragment extends Fragment {

	/**
	 * Tab labels; their count sets the number of pages, and their order matches day identifiers 0
	 * and 1.
	 */
	private static final String[] CONTENT = new String[] { "9. April",
			"10. April" };
	private ProgramFragmentAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_program_root, null);

		// Child fragment manager, so the pages belong to this fragment and refreshFragments
		// searches there.
		mAdapter = new ProgramFragmentAdapter(getChildFragmentManager());

		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		pager.setAdapter(mAdapter);

		TabPageIndicator indicator = (TabPageIndicator) v
				.findViewById(R.id.indicator);
		// The indicator reads its tab labels from getPageTitle.
		indicator.setViewPager(pager);
		pager.setCurrentItem(0);
		indicator.notifyDataSetChanged();

		// Add menu button in actionbar
		setHasOptionsMenu(true);

		return v;
	}

	class ProgramFragmentAdapter extends FragmentPagerAdapter {
		
		private FragmentManager fm;
		
		public ProgramFragmentAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			// The position doubles as the day identifier queried by ProgramFragment.
			return ProgramFragment.newInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT; labels are upper-cased in the default
			// locale.
			return CONTENT[position % CONTENT.length].toUpperCase(Locale
					.getDefault());
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
		
		public void refreshFragments() {
			for (int i=0; i<getCount(); i++) {
				// Pages not yet created are not found and load current data when they are created.
				ProgramFragment fragment = (ProgramFragment) this.fm.findFragmentByTag(this.getFragmentTag(i));
				if (fragment != null) {
					fragment.refreshContents(fragment.getView(), i);
				}
			}
		}

		// tag under which FragmentPagerAdapter stores its fragments
		private String getFragmentTag(int pos) {
			// Mirrors the tag FragmentPagerAdapter builds from the pager id and getItemId, which
			// returns the position by default; overriding getItemId would stop these lookups from
			// matching.
			return "android:switcher:" + R.id.pager + ":" + pos;

		}		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		if (item.getItemId() == R.id.reload) {
			((MainActivity) getActivity()).refreshDatabase(true);
		}
		// Reports every item as handled, not only reload.
		return true;
	}
	
	public void refreshFragmentContents() {
		// Before the view exists there is no adapter and the call does nothing.
		if (mAdapter != null)
			mAdapter.refreshFragments();
	}

}
