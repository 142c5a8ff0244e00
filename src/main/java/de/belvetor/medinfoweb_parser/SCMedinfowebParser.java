/*
 * Downloads and scrapes news pages on a background thread and hands each finished day to a list
 * adapter. For each requested date, doInBackground calls startParsingForDate. That method reads
 * the server's current date from the index page, fetches the index page for the matching day
 * offset, then fetches and parses every article linked there through getArticle, with getHTML and
 * readStream supplying the page text. Each day is published, and on the UI thread onProgressUpdate
 * adds it to the adapter. The context must be an Activity, since the pre, post and cancel
 * callbacks cast it to toggle the title-bar progress indicator.
 */
package de.belvetor.medinfoweb_parser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class SCMedinfowebParser extends AsyncTask<Date, MedinfowebNewsDay, Void>{

    private static final String TAG = "Medinfoweb Parser";

	private static final String _URL = "http://medinfoweb.de/index.php?offset=";
	private static final String _ARTICLE = "http://medinfoweb.de/article.php?articleID=";
	private ProgressDialog dialog;

	private ArrayAdapter<MedinfowebNewsDay> adapter;
	private Context ctx;
    
    public SCMedinfowebParser(Context ctx, ArrayAdapter<MedinfowebNewsDay> adapter){	
    	this.ctx = ctx;
    	this.adapter = adapter;
    }

	private MedinfowebNewsDay startParsingForDate(Date date) throws MalformedURLException, IOException, ParseException{

		String source = "";
		int index;

		source = getHTML(_URL + 0);


		Log.d(TAG, "Searching for date: "+date);

		index = source.indexOf("Aktuelles vom ");
		// The marker is 14 characters long and is followed by the 10-character date dd.MM.yyyy,
		// hence the offsets 14 and 24.
		String dateString = source.substring(index + 14,
				index + 24);

		Log.d(TAG, "Found server date: "+dateString);
		
		Date serverDate = null;
		try
		{
			serverDate = stringToDate(dateString, false);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		LocalDate dateJoda = new LocalDate(date);
		LocalDate serverDateJoda = new LocalDate(serverDate);
		
		// The index page is addressed by its offset in days from the server's current date
		Days difference = Days.daysBetween(dateJoda,serverDateJoda);
		Log.d(TAG, "Difference: "+difference.getDays());
		// The day count is positive for past dates: requesting a date two days before the server
		// date fetches offset 2.
		source = getHTML(_URL + String.valueOf(difference.getDays()));

		String keyword = "article.php?articleID=";

		MedinfowebNewsDay newsDay = new MedinfowebNewsDay(date);

		while (source.contains(keyword) )
		{	
			index = source.indexOf(keyword);
			// The identifier runs from the end of the keyword up to the next '&'.
			index += keyword.length();
			int indexEnd = source.indexOf(
					"&", index);
			String identifier = source.substring(index,
					indexEnd);
			// Cutting the text at the identifier start makes the next search find the following
			// link; every link occurrence, repeats included, fetches one article.
			source = source.substring(index);

			newsDay.addArticlesObject(getArticle(identifier));
		}

		return newsDay;
	}

	/**
	 * Only android.net.ParseException is caught here; a java.text.ParseException from parse goes
	 * to the caller.
	 */
	private Date stringToDate(String dateString, boolean isArticle) throws ParseException{
		Date date = null;
		try {
			
			SimpleDateFormat sdfToDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
			date = sdfToDate.parse(dateString);
			
		} catch (android.net.ParseException ex) {
			ex.printStackTrace();    
		}

		return date;
	}

	/**
	 * Decodes the response as ISO-8859-1; read errors are logged and rethrown, and the reader is
	 * closed either way.
	 */
	private String getHTML(String _url) throws MalformedURLException, IOException{
		URL u = new URL(_url);
		String str = "";

		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		
		
		InputStreamReader in = new InputStreamReader (
				(InputStream) c.getContent(), "iso-8859-1"
		);
		try {    	    
			str = readStream(in);    	    
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
			throw e;
		} finally {
			in.close();
		}
		
		return str;
	}

	private String readStream(InputStreamReader in) throws IOException {
		BufferedReader reader = new BufferedReader(in);
		StringBuilder sb = new StringBuilder();
		String line = null;
		// Lines are joined without separators, so page markers are searched for in one string with
		// the line breaks removed.
		while ((line = reader.readLine()) != null){
			sb.append(line);
		}  

		in.close();

		return sb.toString();
	}

	private NewsArticle getArticle(String articleID) throws MalformedURLException, IOException, ParseException{
		String source = getHTML(_ARTICLE + articleID);
		
		// 23 is the length of the headline span opening tag, so the headline starts right after
		// it.
		int index = source.indexOf("<span class=\"headline\">")+23;
		int endIndex = source.indexOf("</span></td>",index);
		String headline = source.substring(index, endIndex);
		
		String datePre = "<td colspan=\"2\" valign=\"top\" class=\"hellgrauklein\" style=\"padding-bottom:6px;\">";
		// The date is the next 10 characters after datePre.
		index = source.indexOf(datePre, endIndex)+datePre.length();
		String dateString = source.substring(index, index+10);
		
		Date date = stringToDate(dateString, true);

		// The source name starts 3 characters after the date and runs to the next cell close; the
		// body text is then searched for from that point.
		String sourceAfterDate = source.substring(index+10+3);
		
		int endIndexSource = sourceAfterDate.indexOf("</td>");
		String newsSource = sourceAfterDate.substring(0, endIndexSource);
		
		String indicator = "<span class=\"fliesstext\">";
		int indexIndicator = source.indexOf(indicator, index+10+3+endIndexSource);
		String content = source.substring(indexIndicator+indicator.length(),
				source.indexOf("</span>", indexIndicator+indicator.length()));

		NewsArticle article = new NewsArticle(content, date, headline, articleID, newsSource);

		return article;
	}

	protected void onPreExecute()
	{
		((Activity)ctx).setProgressBarIndeterminateVisibility(true);
	}
	
	protected void onPostExecute(Void result){
		Log.i(TAG, "Parsing finished!");
		if (dialog != null)
		{
			dialog.dismiss();
		}
		else
			((Activity)ctx).setProgressBarIndeterminateVisibility(false);

	}

	protected void onCancelled(){
		((Activity)ctx).setProgressBarIndeterminateVisibility(false);
	}

	protected Void doInBackground(Date...  dates){
		
		MedinfowebNewsDay day = null;
		
		// After cancel(true), later publishProgress calls are dropped, yet the remaining dates are
		// still fetched. A date that fails is not published.
		for (int i = 0; i<dates.length;i++){
			try {
				day = startParsingForDate(dates[i]);
				publishProgress(day);
			} catch (MalformedURLException e) {
				Log.e(TAG, e.getLocalizedMessage());
				cancel(true);
			} catch (IOException e) {
				Log.e(TAG, e.getLocalizedMessage());
				cancel(true);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	protected void onProgressUpdate(MedinfowebNewsDay... days){
		// Each publishProgress call passes a single day, so only the first element is used.
		adapter.add(days[0]);
		adapter.notifyDataSetChanged();		
	}

}
