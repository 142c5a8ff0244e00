/*
 * Shows one board member's contact card and offers call, mail and map-navigation actions for it.
 * newInstance packs the member into the arguments bundle under "member", onCreateView reads it
 * back, and setupViews fills the text views and binds the three buttons. Each button builds an
 * implicit intent from the member's fields.
 */
package de.belvetor.kongressapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.belvetor.kongressapp.model.BoardMember;

public class BoardmemberDetailFragment extends Fragment {
	private BoardMember mMember;

    public BoardmemberDetailFragment() {
	}

	/**
	 * Creating through this factory keeps the member in the arguments, which the framework
	 * restores when it recreates the fragment, unlike a constructor parameter.
	 */
	public static BoardmemberDetailFragment newInstance(BoardMember member) {
		BoardmemberDetailFragment fragment = new BoardmemberDetailFragment();
		
		Bundle extras = new Bundle();
		extras.putSerializable("member", member);
		
		fragment.setArguments(extras);
		
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_boardmember, container, false);

		if(getArguments() != null && getArguments().containsKey("member")) {
			mMember = (BoardMember) getArguments().getSerializable("member");
		}

		setupViews(v, mMember);

		return v;
	}

	private void setupViews(View v, final BoardMember member) {
		TextView tv = (TextView) v.findViewById(R.id.name);
		tv.setText(member.getFirstName() + " " + member.getLastName());

		tv = (TextView) v.findViewById(R.id.subtitle);
		tv.setText(member.getAddress());

		// Phone, fax and email views are set only when the value is non-null, so a missing value
		// leaves the layout's default text in place.
		if (member.getPhone() != null) {
			tv = (TextView) v.findViewById(R.id.phone);
			tv.setText(member.getPhone());
		}
		
		if (member.getFax() != null) {
			tv = (TextView) v.findViewById(R.id.fax);
			tv.setText(member.getFax());
		}
		
		if (member.getEmail() != null) {
			tv = (TextView) v.findViewById(R.id.email);
			tv.setText(member.getEmail());
		}
		
		Button btn = (Button) v.findViewById(R.id.call);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				call(member.getPhone());
				
			}
		});
		
		btn = (Button) v.findViewById(R.id.mail);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mail(member.getEmail());
				
			}
		});
		
		btn = (Button) v.findViewById(R.id.navigate);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The destination is the member's street, zip and town joined with commas into the
				// daddr query of a map URL, opened by whatever app handles it.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?daddr=" + member.getStreet() + "," + member.getZip() + "," + member.getTown()));
				getActivity().startActivity(intent);
				
			}
		});
	}
	
	private void call(String number) {
		// ACTION_CALL dials the number directly instead of opening the dialer, which requires the
		// call-phone permission.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + number));
		startActivity(callIntent);
	}

	private void mail(String address) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.setType("message/rfc822");
		startActivity(Intent.createChooser(intent, "Email Client w\u00e4hlen:"));
	}
}
