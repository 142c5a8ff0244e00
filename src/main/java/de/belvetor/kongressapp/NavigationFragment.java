/*
 * Builds an osmdroid map screen from a list of board members passed in the arguments bundle.
 * newInstance must create the fragment, so that onCreateView finds the list under "members". Each
 * member becomes one marker at its coordinates, titled with the full name and carrying the address
 * as snippet. The map ends up centred on the last member in the list.
 */
package de.belvetor.kongressapp;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.belvetor.kongressapp.model.BoardMember;

import java.util.ArrayList;

import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * Map with one marker per board member, titled with the name and showing the address.
 */
public class NavigationFragment extends Fragment {

	public NavigationFragment() {
	}

	/**
	 * The members travel in the arguments bundle under "members", like the member of
	 * BoardmemberDetailFragment.
	 */
	public static NavigationFragment newInstance(ArrayList<BoardMember> members) {
		NavigationFragment fragment = new NavigationFragment();

		Bundle extras = new Bundle();
		// The parameter is declared as ArrayList because putSerializable needs a Serializable, and
		// List is not one.
		extras.putSerializable("members", members);

		fragment.setArguments(extras);

		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// osmdroid reads its settings, among them the user agent for the tile servers, from here.
		Configuration.getInstance().load(getActivity(),
				PreferenceManager.getDefaultSharedPreferences(getActivity()));

		// The map is built in code and returned as the whole fragment view, so container is not
		// used.
		MapView map = new MapView(getActivity());
		map.getController().setZoom(6.0);

		// Precondition: the arguments hold "members", as newInstance sets them. An empty list
		// gives a map with no markers and no setCenter call.
		ArrayList<BoardMember> members = (ArrayList<BoardMember>) getArguments().getSerializable("members");
		for (BoardMember member : members) {
			GeoPoint point = new GeoPoint(member.getLatitude(), member.getLongitude());
			Marker marker = new Marker(map);
			marker.setPosition(point);
			marker.setTitle(member.getFirstName() + " " + member.getLastName());
			marker.setSnippet(member.getAddress());
			map.getOverlays().add(marker);
			// The centre is reset on every pass, so only the last member's point is left in
			// effect.
			map.getController().setCenter(point);
		}

		return map;
	}
}
