/*
 * Runs the congress app's main screen: a navigation drawer whose entries each replace the content
 * fragment through switchContent, which clears the back stack unless told to keep it. The fragment
 * picked last is kept in mCurrentFragment, saved with the instance state and restored in onCreate.
 * Program data is refreshed by ParseJSONTask, which shows a modal progress dialog, updates through
 * SCCongressDataManager off the main thread, reloads the program or speaker page if one is current
 * and, on success, writes a timestamped status line to the drawer and to the "Settings"
 * preferences. A refresh starts from onCreate on first launch, and fragments start one through
 * refreshDatabase.
 */
package de.belvetor.kongressapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.belvetor.sccongress.data.SCCongressDataManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Hosts the navigation drawer and swaps the content fragment. Drawer positions 0 to 6 match
 * menuItems and the cases in onItemClick, so the two must change together.
 */
public class MainActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Key in the "Settings" preferences for the last status line shown in the drawer; written
	 * after a successful sync and read back in onCreate.
	 */
	private static final String SYNC_KEY = "syncState";
	private static final String TAG = "MainActivity";
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private RelativeLayout mLeftDrawer;
	private ActionBarDrawerToggle mDrawerToggle;
	private String[] menuItems;
	/**
	 * Title that onDrawerClosed puts back; only setTitle assigns it.
	 */
	private CharSequence mTitle;
	/**
	 * Non-null only while a progress dialog is on screen; showDialog and hideDialog use null as
	 * the flag, so at most one dialog exists.
	 */
	private ProgressDialog mDialog;
	/**
	 * Assigned only in onCreate and onItemClick; fragments shown by calling switchContent directly
	 * leave it unchanged, and ParseJSONTask checks its class to decide what to reload.
	 */
	private Fragment mCurrentFragment;
	private TextView mStatusTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the framework rejects it.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);

		menuItems = new String[] { "Allgemeines", "Newsticker", "Programm",
				"Referenten", "Vorstand", "Impressum", "Anmeldung" };

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mLeftDrawer = (RelativeLayout) findViewById(R.id.inner_drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.navigation_list);
		mStatusTextView = (TextView) mLeftDrawer.findViewById(R.id.textview_status);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.menu_navigation_row_item, R.id.row_title, menuItems));
		mDrawerList.setOnItemClickListener(this);
		// Marks entry 0 checked to match the AllgemeinFragment shown by default.
		mDrawerList.setItemChecked(0, true);

		// While open, the bar shows the activity title; on close it shows mTitle again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getSupportActionBar().setTitle(mTitle);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getSupportActionBar().setTitle(getTitle());
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// The key must match the one used in onSaveInstanceState.
		if (savedInstanceState != null) {
			mCurrentFragment = getSupportFragmentManager().getFragment(
					savedInstanceState, "mCurrentFragment");
		}

		if (mCurrentFragment == null) {
			mCurrentFragment = new AllgemeinFragment();
		}
		mTitle = menuItems[0];
		setTitle(mTitle);

		// Passing false clears any back stack left over and fills the content frame.
		if (mCurrentFragment != null)
			switchContent(mCurrentFragment, false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		SharedPreferences settings = this.getSharedPreferences("Settings", MODE_PRIVATE);
		// Shows the status stored by the last successful sync, or a default text if none has
		// succeeded yet.
		mStatusTextView.setText(settings.getString(SYNC_KEY, "Noch nicht aktualisiert"));
		
		if (KHITApplication.getInstance().isFirstLaunch()) {
			// The first launch syncs right away, behind the non-cancelable dialog.
			refreshDatabase(true);
		}

		// Hides the spinner enabled at the top, so it starts off.
		setProgressBarIndeterminateVisibility(false);
	}
	
	/**
	 * Sets the bar title without touching mTitle, so closing the drawer brings back the drawer
	 * entry's title.
	 */
	public void switchContent(Fragment fragment, boolean addToBackStack, String title) {
		switchContent(fragment, addToBackStack);
		getSupportActionBar().setTitle(title);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Matches the drawer indicator to the open state restored with the view hierarchy.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button press to open or close the drawer; other items go to
		// the default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
	
	// gets the actual programm from the server
	private class ParseJSONTask extends AsyncTask<Boolean, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the download starts.
			showDialog();
		}
		
		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Runs on a background thread; the Boolean it returns is handed to onPostExecute.
			return SCCongressDataManager.getInstance().updateFromURL("http://congress-data.example/program/spring_meeting.json", "Settings");
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			// The dialog closes whether or not the update worked.
			hideDialog();
			// The exact class is compared, so only these two pages are redrawn with the new data.
			if (mCurrentFragment.getClass().equals(ProgramRootFragment.class)) {
				((ProgramRootFragment) mCurrentFragment).refreshFragmentContents();
			}
			if (mCurrentFragment.getClass().equals(ReferentenFragment.class)) {
				ReferentenFragment fragment = (ReferentenFragment) mCurrentFragment;
				fragment.refreshList(fragment.getView());
			}
			
			if (success == true) {
				// display current date and time and store it in preferences
				SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy - HH:mm", Locale.getDefault());
				// The stored text includes the prefix, so onCreate can show it unchanged.
				mStatusTextView.setText("Zuletzt aktualisiert: " + format.format(new Date()));
				SharedPreferences settings = MainActivity.this.getSharedPreferences("Settings", MODE_PRIVATE);
				// commit writes to disk synchronously on the main thread.
				settings.edit().putString(SYNC_KEY, mStatusTextView.getText().toString()).commit();
			} else {
				Log.d(TAG, "No success…");
			}
		}
	}
	
	public void refreshDatabase(boolean clean) {
		// An AsyncTask can execute only once, so each refresh builds a new task.
		ParseJSONTask task = new ParseJSONTask();
		task.execute(clean);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	public void switchContent(Fragment fragment, boolean addToBackStack) {

		// Hides the soft keyboard whenever the content changes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		FragmentManager fragmentManager = getSupportFragmentManager();
		if (!addToBackStack) {
			// pop all current fragments from backstack
			fragmentManager.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		FragmentTransaction trans = fragmentManager.beginTransaction();
		trans.replace(R.id.content_frame, fragment);

		if (addToBackStack) {
			// The entry is named after the fragment's class.
			trans.addToBackStack(fragment.getClass().getName());
		}

		trans.commit();
		// Every switch also closes the drawer.
		mDrawerLayout.closeDrawer(mLeftDrawer);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Keeping mTitle in step lets onDrawerClosed restore this title.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stays null for a position outside 0 to 6, and then nothing changes.
		Fragment fragment = null;

		switch (position) {
		case 0:
			fragment = new AllgemeinFragment();
			break;
		case 1:
			fragment = new NewstickerFragment();
			break;
		case 2:
			fragment = new ProgramRootFragment();
			break;
		case 3:
			fragment = new ReferentenFragment();
			break;
		case 4:
			fragment = new BoardmemberFragment();
			break;
		case 5:
			fragment = new ImpressumFragment();
			break;
		case 6:
			fragment = new AnmeldungFragment();
			break;
		}

		if (fragment != null) {
			mDrawerList.setItemChecked(position, true);
			setTitle(menuItems[position]);
			// Set before the switch so a refresh finishing afterwards sees the page now shown.
			mCurrentFragment = fragment;
			switchContent(fragment, false);
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
        // putFragment requires the fragment to be added to this manager; the key matches the
        // lookup in onCreate.
        getSupportFragmentManager().putFragment(outState, "mCurrentFragment", mCurrentFragment);
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses an open dialog so it does not outlive the activity's window.
		hideDialog();
		super.onDestroy();
	}
	
	public void buttonClicked(View v) {
		// Opens a fixed web address in whatever app handles ACTION_VIEW.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.maker.example"));
		startActivity(browserIntent);
	}
	
	public void showDialog() {
		// A second call while a dialog is showing does nothing.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setMessage("Aktualisiere Programm...");
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	public void hideDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			// Clearing the field lets showDialog build a new dialog next time.
			mDialog = null;
		}
	}

}
