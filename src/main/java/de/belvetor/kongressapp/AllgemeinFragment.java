/*
 * Shows a static page: the fragment only inflates its layout and returns it, leaving the
 * attachment to the container to the fragment manager.
 */
package de.belvetor.kongressapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AllgemeinFragment extends Fragment {

	public AllgemeinFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_allgmein,
				container, false);

		return rootView;
	}
}
