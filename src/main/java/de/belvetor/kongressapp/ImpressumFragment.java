/*
 * Inflates the fragment_impressum layout and adds nothing else; this class sets no listeners on
 * any of its views.
 */
package de.belvetor.kongressapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen that only shows the static publisher information of its layout.
 */
public class ImpressumFragment extends Fragment {

	public ImpressumFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves it to the fragment manager to attach the view; container only
		// supplies layout parameters.
		return inflater.inflate(R.layout.fragment_impressum, container, false);
	}
}
