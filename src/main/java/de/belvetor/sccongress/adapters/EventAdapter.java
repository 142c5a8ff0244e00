/*
 * Adapts a list of Event objects to program rows showing the title, start time and contributor
 * last names, and, when showIcons is set, a category colour strip and a favorite star. getView
 * inflates a row only when no recycled view is given, caches its children in an EventHolder kept
 * as the row tag, and rewrites the shown fields on each call because rows are reused between
 * positions. getItem, allItems and addAll all read or change the same list handed to the
 * constructor.
 */
package de.belvetor.sccongress.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.belvetor.sccongress.R;
import de.belvetor.sccongress.model.Contributor;
import de.belvetor.sccongress.model.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EventAdapter extends ArrayAdapter<Event> {
	
	private Context context;
	private int layoutResourceId;
	private ArrayList<Event> data;
	private int titleId;
	private int contributorsId;
	private int timeId;
	private int contributorIconId;
	private int categoryIndicatorId;
	private int favoriteIconId;
	private int clockIconId;
	private boolean showIcons;
	
	/**
	 * eventList must be an ArrayList, since it is cast to one for the data field; the superclass
	 * holds the same list object.
	 */
	public EventAdapter(Context context, int layoutResourceId, int titleId, int contributorsId, int timeId, int contributorIconId, int categoryIndicatorId, int favoriteIconId, List<Event> eventList, int clockIcon, boolean showIcons) {
		super(context, layoutResourceId, eventList);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = (ArrayList<Event>) eventList;
		this.titleId = titleId;
		this.contributorsId = contributorsId;
		this.timeId = timeId;
		this.contributorIconId = contributorIconId;
		this.categoryIndicatorId = categoryIndicatorId;
		this.favoriteIconId = favoriteIconId;
		this.clockIconId = clockIcon;
		this.showIcons = showIcons;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
        EventHolder holder = null;
        
        if (row == null) {
        	// Requires the context to be an Activity for this cast.
        	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new EventHolder();
            holder.titleTextView = (TextView)row.findViewById(titleId);
            holder.contributorsTextView = (TextView)row.findViewById(contributorsId);
            holder.timeTextView = (TextView)row.findViewById(timeId);
            holder.categoryIndicatorView = row.findViewById(categoryIndicatorId);
            holder.contributorIconView = (ImageView)row.findViewById(contributorIconId);
            holder.starIcon = (ImageView)row.findViewById(favoriteIconId);
            holder.clockIcon = (ImageView)row.findViewById(clockIconId);
            row.setTag(holder);
        } else {
            holder = (EventHolder)row.getTag();
        }
        
        Event event = data.get(position);
        
        // set event title text
        holder.titleTextView.setText(event.getTitle());
        
        // format and assign time string
         if (event.getStartDate() != null) {
        	// Shows hour and minute in 24-hour form, so a start at 14:05 renders as "14:05" and
        	// one at 9:30 as "09:30".
        	SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        	holder.timeTextView.setText(dateFormat.format(event.getStartDate()));
         } else {
        	// Without a start date, events other than AWARD get the fixed all-day label, and AWARD
        	// events get an empty string so that a recycled row does not keep an earlier time.
        	if (event.getType() != Event.EventType.AWARD) {
        		holder.timeTextView.setText("Ganzt\u00e4gig");
        	} else {
        		holder.timeTextView.setText("");
        	}
        }
        
        // write up contributor names to display string
        List<Contributor> contributors = event.getContributors();
        // getContributors must not return null. Last names are joined in list order, so
        // contributors X and Y give "X, Y", and a single contributor shows only that name.
        if (contributors.size() > 0) {
        	String contributorEnumeration = contributors.get(0).getLastName();
        	for (int i = 1; i < contributors.size(); i++) {
        		Contributor c = contributors.get(i);
        		contributorEnumeration = contributorEnumeration + ", " + c.getLastName();
        	}
        	holder.contributorsTextView.setText(contributorEnumeration);
        	// With showIcons set, the icon view is used without a null check, so icon layouts must
        	// contain it; the null-checked call below covers layouts that have no icon.
        	if (showIcons) {
        		holder.contributorIconView.setVisibility(View.VISIBLE);
        	}
        	if (holder.contributorIconView != null) {
        		holder.contributorIconView.setVisibility(View.VISIBLE);
        	}
        } else {
        	if (showIcons)
        		holder.contributorIconView.setVisibility(View.INVISIBLE);
        	if (holder.contributorIconView != null)
        		holder.contributorIconView.setVisibility(View.INVISIBLE);
        	// Clearing the text removes the names that a recycled row may still show.
        	holder.contributorsTextView.setText("");
        }
        
        // set category indicator color depending on event category and evening flag
        if (event.getCategory() != null && event.getCategory().equals("general") && showIcons) {
        	holder.categoryIndicatorView.setBackgroundResource(R.color.program_category_general);
        } else if (showIcons && event.getEveningEvent() != null && event.getEveningEvent()) {
        	holder.categoryIndicatorView.setBackgroundResource(R.color.program_category_evening);
        } else if (showIcons) {
        	holder.categoryIndicatorView.setBackgroundResource(R.color.program_category_event);
        }
        
        // Favorite is a nullable Boolean and is null-checked before unboxing; the star is changed
        // only when showIcons is on.
        if (event.getFavorite() != null && event.getFavorite() && showIcons) {
        	holder.starIcon.setVisibility(View.VISIBLE);
        } else if (showIcons) {
        	holder.starIcon.setVisibility(View.INVISIBLE);
        }
         
		return row;
	}
	
	@Override
	public Event getItem(int position) {
		return data.get(position);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Event> allItems() {
    	return data;
    }

	/**
	 * Appends to the list the adapter displays; no change notification is sent here, so rows
	 * update only once notifyDataSetChanged is called.
	 */
	public void addAll(List<Event> events) {
		this.data.addAll(events);
		
	}

    /**
     * Caches a row's child views; a field stays null when the layout has no view with the given
     * id.
     */
    public static class EventHolder {
        public TextView titleTextView;
        public TextView contributorsTextView;
        public TextView timeTextView;
        public View categoryIndicatorView;
        public ImageView contributorIconView;
        public ImageView starIcon;
        public ImageView clockIcon;
    }
}
