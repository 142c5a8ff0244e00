/*
 * Shows board members in a list, one newly inflated row per member with full name, role, institute
 * and, when a matching drawable exists, a photo. The list passed in is kept as the backing data.
 * getCount, getListItem and getView all read it, and add appends to it, so callers should call
 * notifyDataSetChanged afterwards to refresh the list.
 */
package de.belvetor.kongressapp.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.belvetor.kongressapp.R;

import java.util.ArrayList;
import java.util.Locale;

public class BoardmemberAdapter extends ArrayAdapter<BoardMember>
{

	private ArrayList<BoardMember> listItems;
	private Context context;
	private LayoutInflater vi;

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show in
	 * the adapter.
	 */
	public BoardmemberAdapter(Context context,
			ArrayList<BoardMember> listItems)
	{
		super(context, 0, listItems);
		this.listItems = listItems;
		this.context = context;
		this.vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return listItems.size();
	}

	public BoardMember getListItem(int position)
	{
		return listItems.get(position);
	}

	public void add(BoardMember member)
	{
		this.listItems.add(member);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		Log.d(null, "Starting to create list view");

		BoardMember item = listItems.get(position);

		if (item != null)
		{
			Log.d(null, "Creating list view");

			// A new row is inflated on every call, whatever convertView holds; if the item is
			// null, convertView is returned as given.
			v = vi.inflate(R.layout.boardmember_item, null);

			TextView title = (TextView) v.findViewById(R.id.name);

			title.setText(item.getFirstName()+" "+item.getLastName());

			TextView subtitle = (TextView) v
					.findViewById(R.id.subtitle);

			subtitle.setText(item.getRole());
			
			
			TextView subtitle2 = (TextView) v
					.findViewById(R.id.subtitle2);

			subtitle2.setText(item.getInstitute());

			// Member photo is looked up as a drawable named after the lower-cased first name
			int imgResource = context.getResources().getIdentifier(
					item.getFirstName().toLowerCase(Locale.getDefault()).replace("-", "_"), "drawable",
					context.getPackageName());

			// getIdentifier gives 0 when no drawable has that name, so the row keeps the layout's
			// default image; for example, first name "Anna-Lena" looks up "anna_lena".
			if (imgResource > 0)
			{
				ImageView img = (ImageView) v.findViewById(R.id.imageView);

				Drawable d = context.getResources().getDrawable(
						imgResource);
				if (d != null && img != null)
					img.setImageDrawable(d);
			}
		}
		return v;
	}

}
