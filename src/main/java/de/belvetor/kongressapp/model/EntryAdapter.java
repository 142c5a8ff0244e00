/*
 * Flattens news days into one list of rows: for each day a date header, then one entry row per
 * article with headline and source. Days given to the constructor and days passed to add both go
 * through addItemsForDay, which appends to the flattened list and counts sections. getCount and
 * getView work only on that list, not on the days handed to the superclass.
 */
package de.belvetor.kongressapp.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.belvetor.kongressapp.R;
import de.belvetor.medinfoweb_parser.MedinfowebNewsDay;
import de.belvetor.medinfoweb_parser.NewsArticle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class EntryAdapter extends ArrayAdapter<MedinfowebNewsDay>
{

	/**
	 * Flattened rows in display order; the position in getView indexes this list.
	 */
	private ArrayList<Item> listItems;

	private LayoutInflater vi;

	public EntryAdapter(Context context, ArrayList<MedinfowebNewsDay> listItems)
	{
		super(context, 0, listItems);
		this.listItems = new ArrayList<Item>();
		for (MedinfowebNewsDay day : listItems)
		{
			addItemsForDay(day);
		}
		this.vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return listItems.size();
	}

	public Item getListItem(int position)
	{
		return listItems.get(position);
	}

	private void addItemsForDay(MedinfowebNewsDay day)
	{
		String date = null;
		// The header text is the day's date as day.month.four-digit year; a day without a date
		// gets a header with a null title.
		SimpleDateFormat sdfToString = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		if (day.getDate() != null)
		{
			date = sdfToString.format(Long.valueOf(day.getDate().getTime()));
		}
		Item i = new SectionItem(date);
		listItems.add(i);
		setNumberOfSections(getNumberOfSections()+1);
		
		for (NewsArticle a : day.getArticles())
		{
			// Each entry keeps the article page address built from its identifier, although
			// getView shows only headline and source.
			String link = _ARTICLE + a.getIdentifier();

			i = new EntryItem(a.getHeadline(), a.getSource(), link);
			listItems.add(i);
		}
		Log.d(null, "Added items, count now: " + listItems.size());
	}

	/**
	 * Because this overrides the superclass add, it is also reached when callers hold this as an
	 * ArrayAdapter of days; the caller must still call notifyDataSetChanged.
	 */
	public void add(MedinfowebNewsDay day)
	{
		addItemsForDay(day);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		Log.d(null, "Starting to create list view");

		Item item = listItems.get(position);

		if (item != null)
		{
			Log.d(null, "Creating list view");

			if (item.isSection())
			{
				SectionItem si = (SectionItem) item;
				v = vi.inflate(R.layout.newsticker_section_header,
						null);

				// Clearing the listeners and long-clickability keeps header rows from reacting to
				// presses the way entries do.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				TextView sectionView = (TextView) v
						.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());

			}
			else
			{
				EntryItem ei = (EntryItem) item;
				v = vi.inflate(R.layout.newsticker_list_item, null);

				TextView title = (TextView) v.findViewById(R.id.news_item_headline);
				TextView subtitle = (TextView) v
						.findViewById(R.id.news_item_source);

				if (title != null)
				{
					title.setText(ei.title);
				}

				if (subtitle != null)
				{
					subtitle.setText(ei.subtitle);
				}
			}
		}
		return v;
	}

	private static final String _ARTICLE = "http://medinfoweb.de/article.php?articleID=";
	private int numberOfSections;

	public int getNumberOfSections()
	{
		return numberOfSections;
	}

	public void setNumberOfSections(int numberOfSections)
	{
		this.numberOfSections = numberOfSections;
	}

}
