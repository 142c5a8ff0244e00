/*
 * Binds a list of Contributor objects to list rows, inflating a row layout once per recycled view
 * and caching its child views in an ItemHolder kept as the row's tag. The constructor chosen fixes
 * which view ids receive the full name, job, origin and favorite star. getView then fills those
 * views from the contributor at the requested position, and allItems exposes the same list the
 * adapter displays.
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

import de.belvetor.sccongress.model.Contributor;

import java.util.ArrayList;

public class ContributorAdapter extends ArrayAdapter<Contributor> {

	protected Context context;
	private int layoutResourceId;
	protected ArrayList<Contributor> data;
	private int nameLayoutId;
	private int jobLayoutId;
	private int originLayoutId;
	private int favoriteIndicatorId;
	
	/**
	 * Short form for the platform two-line item layouts: the name goes to android.R.id.text1 and
	 * the job to text2, while the origin and favorite ids keep their default of 0.
	 */
	public ContributorAdapter(Context context, int layoutResourceId, ArrayList<Contributor> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.nameLayoutId = android.R.id.text1;
		this.jobLayoutId = android.R.id.text2;
		this.data = data;
	}
	
	/**
	 * Full form in which each id names a child view of the row layout; the origin and favorite
	 * views may be absent from that layout.
	 */
	public ContributorAdapter(Context context, int layoutResourceId, int imgId, int nameLayoutId, int jobLayoutId, int originLayoutId, int favoriteIndicatorId, ArrayList<Contributor> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
		this.layoutResourceId = layoutResourceId;
		this.nameLayoutId = nameLayoutId;
		this.jobLayoutId = jobLayoutId;
		this.originLayoutId = originLayoutId;
		this.favoriteIndicatorId = favoriteIndicatorId;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemHolder holder = null;
        
        if (row == null) {
        	// The context must be an Activity, otherwise this cast throws on the first inflation.
        	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ItemHolder();
            holder.titleTextView = (TextView)row.findViewById(nameLayoutId);
            holder.subtitleTextView = (TextView)row.findViewById(jobLayoutId);
            holder.originTextView = (TextView)row.findViewById(originLayoutId);
            holder.starImageView = (ImageView)row.findViewById(favoriteIndicatorId);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (ItemHolder)row.getTag();
        }
        
        Contributor con = data.get(position);
        
        holder.titleTextView.setText(con.getFullName());
        holder.subtitleTextView.setText(con.getJob());
        
        // The origin and star views may be absent from the row layout, so each is null-checked
        // before use. A missing origin clears the text that a recycled row still shows.
        if (holder.originTextView != null) {
        	holder.originTextView.setText(con.getOrigin());
        }
        
        // getFavorite yields a Boolean that may be null, so it is checked before unboxing;
        // INVISIBLE rather than GONE keeps the star's space, so the rows line up.
        if (holder.starImageView != null && con.getFavorite() != null && con.getFavorite()) {
        	holder.starImageView.setVisibility(View.VISIBLE);
        } else if (holder.starImageView != null) {
        	holder.starImageView.setVisibility(View.INVISIBLE);
        }
         
        // Visibility is set in both branches because a recycled row may still carry the state of a
        // contributor with or without a job.
        if (con.getJob() == null || con.getJob().length() == 0) {
        	holder.subtitleTextView.setVisibility(View.GONE);
        } else {
        	holder.subtitleTextView.setVisibility(View.VISIBLE);
        }
        
        return row;
    }
    
    /**
     * Returns the live backing list, so changes made through it alter what the adapter shows.
     */
    public ArrayList<Contributor> allItems() {
    	return data;
    }
    
    public static class ItemHolder {
        public TextView titleTextView;
        public TextView subtitleTextView;
        public TextView originTextView;
        public ImageView starImageView;
    }
}
