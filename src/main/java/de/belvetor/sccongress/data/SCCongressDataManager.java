package de.belvetor.sccongress.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.util.Log;

import de.belvetor.sccongress.model.BuildingDao;
import de.belvetor.sccongress.model.ContributorDao;
import de.belvetor.sccongress.model.ContributorEventDao;
import de.belvetor.sccongress.model.ContributorTalkDao;
import de.belvetor.sccongress.model.DaoMaster;
import de.belvetor.sccongress.model.DaoSession;
import de.belvetor.sccongress.model.DayDao;
import de.belvetor.sccongress.model.EventDao;
import de.belvetor.sccongress.model.SponsorDao;
import de.belvetor.sccongress.model.TalkDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class manages the congress data stored in the app database
 * and provides access to its DAO objects.
 *
 */
public class SCCongressDataManager {
	/** Tag for logging output. */
	private static final String TAG = SCCongressDataManager.class.getName();
	
	/** Name of the shared preferences. */
	public String prefName;
	
	/** Singleton instance */
	private static SCCongressDataManager mInstance;

	/** Calling context */
	public Context context;
	
	/** Our database connection */
	private SQLiteDatabase db;
	
	/** Factory class to obtain daoSessions */
	private DaoMaster daoMaster;
	
	/** DB access to Entities */ 
	private DaoSession daoSession;
	private BuildingDao buildingDao;
	private ContributorDao contributorDao;
	private EventDao eventDao;
	private TalkDao talkDao;
	private ContributorEventDao contributorEventDao;
	private ContributorTalkDao contributorTalkDao;
	private DayDao dayDao;
	private SponsorDao sponsorDao;
	
	
	/********************************************************
	 * singleton accessors
	 ******************************************************** */
	
	public static SCCongressDataManager getInstance() {
 		// Null until the constructor has run once. Each new instance replaces the previous one.
 		return mInstance;
    }

	/********************************************************
	 * initialization
	 ******************************************************** */

	/**
	 * Creates a new instance of the data manager and obtains all the necessary
	 * handles to DAO objects and the database
	 * @param context the app's context
	 */
    public SCCongressDataManager(Context context, String prefName) {
    	// Opens the database "sph-db", creating it if needed, and builds one session whose DAOs
    	// are what all the getters return.
    	this.prefName = prefName;
        this.context = context;
    	
 		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this.context, "sph-db", null);
        db = helper.getWritableDatabase();
        Log.d(TAG, "Created db: " + db.toString());
        daoMaster = new DaoMaster(db);
        Log.d(TAG, "Got dao master: " + daoMaster.toString());
        daoSession = daoMaster.newSession();
        buildingDao = daoSession.getBuildingDao();
        contributorDao = daoSession.getContributorDao();
        eventDao = daoSession.getEventDao();
        talkDao = daoSession.getTalkDao();
        contributorEventDao = daoSession.getContributorEventDao();
        contributorTalkDao = daoSession.getContributorTalkDao();
        dayDao = daoSession.getDayDao();
        sponsorDao = daoSession.getSponsorDao();
        // Published only after every DAO field is set.
        mInstance = this;
    }

    /********************************************************
     * database operations
     ******************************************************** */
    
    /**
     * Updates or overwrites the data stored in the database version of
     * the congress information by downloading a JSON file from the given URL and
     * parsing it into the app database.<br>
     * The data is only stored if its timestamp is newer than the timestamp value
     * stored in the app's SharedPreferences.<br>
     * The method blocks until the background download and parsing have finished.
     * If the download fails or the file is corrupt or has an older timestamp,
     * the method returns <code>false</code>.
     * @param url the URL of the JSON file
     * @param prefName the app preferences' name 
     * @return <code>true</code> if the JSON file had newer data available (and was
     * parsed into the database), <code>false</code> otherwise
     */
    public boolean updateFromURL(final String url, String prefName) {
    	
    	// The preferences named by this parameter are used, not the prefName field.
    	final SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    	// The latch makes the caller wait for the worker. The one-element array carries the result
    	// out, since the anonymous class can only capture final locals.
    	final CountDownLatch latch = new CountDownLatch(1);
    	final boolean[] value = new boolean[1];
    	
    	// start background thread for JSON loading
    	Thread thread = new HandlerThread("JSONHandler")
    	{
    	    // Replacing HandlerThread.run means no Looper is prepared, so the thread does this one
    	    // job and ends.
    	    @Override
    	    public synchronized void run()
    	    {
    	    	try {
    	    		String json = downloadJSONFromURL(url);
    	    		
    	    		if (json != null) {
    		    		JSONObject jsonObject = new JSONObject(json);
    		    		
    		    		// check if downloaded data is newer than what we already have
    		    		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    		    		Date timestamp = dateFormat.parse(jsonObject.getString("timestamp"));
    		    		long oldTimeInMilliseconds = sharedPreferences.getLong("timestamp", -1);
    		    		
    		    		// A stored -1 means no data yet. Only a strictly newer timestamp is
    		    		// accepted: with 1000 ms stored, a download stamped 1000 gives false and
    		    		// one stamped 2000 gives true.
    		    		if (oldTimeInMilliseconds < timestamp.getTime() || oldTimeInMilliseconds == -1) {
    		    			Log.d(TAG, "New data");
    		    			
    		    			// save new database
    		    			parseJSON(jsonObject, true);
    		    			value[0] = true;
    		    			
    		    			// The timestamp is saved only after parseJSON returns. If parsing
    		    			// throws, the old value stays and the next call tries again.
    		    			SharedPreferences.Editor editor = sharedPreferences.edit();
    		    			editor.putLong("timestamp", timestamp.getTime()).commit();
    		    			
    		    		} else {
    		    			Log.d(TAG, "Old data");
    		    			value[0] = false;
    		    		}
    	    		}
    	    		
    	    	} catch (Exception e) {
    	    		Log.d(TAG, "Got exception: " + e.getLocalizedMessage());    	    		
    	    		value[0] = false;
    	    	}
    	    	
    	    	// This sits outside the try, so every caught failure still releases the waiting
    	    	// caller.
    	    	latch.countDown();
    	    }
    	};
    	
    	thread.start();
    	boolean result = false;
    	
    	// wait for the background thread's count down latch to release value before returning
    	try {
			// If this thread is interrupted, false is returned even though the worker may still
			// finish and write data.
			latch.await();
			result = value[0];
		} catch (InterruptedException e) { }
    	
    	return result;
    }
    
    private String downloadJSONFromURL(String url) throws URISyntaxException, ClientProtocolException, IOException {
    	HttpClient hClient = new DefaultHttpClient();
    	hClient.getParams().setParameter("http.useragent", "android");
    	HttpGet hGet = new HttpGet();
    	hGet.setHeader("Content-Type", "text/plain; charset=utf-8");
    	hGet.setURI(new URI(url));
    	try {
	    	HttpResponse rp = hClient.execute(hGet);
	    	
	    	// Lines are joined with the platform separator, so the result ends with one. The reader
	    	// decodes with the default charset.
	    	BufferedReader in = new BufferedReader( new InputStreamReader(rp.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			
			in.close();
			
			return sb.toString();
    	} finally {
    		// Closes the connection as well, also when the download fails.
    		hClient.getConnectionManager().shutdown();
    	}
    }
    
    /**
     * Parses the JSONObject that was retrieved from the HTTP file into the database. Optionally,
     * the database can be reset prior to this process.
     * @param json the JSONObject with the data to parse
     * @param cleanDatabase whether the app database should be reset before parsing the
     * new data into it
     * @throws JSONException if the JSONObject does not contain the needed information
     * or the data is corrupt
     * @throws ParseException if any of the date fields is corrupt
     */
    public void parseJSON(JSONObject json, boolean cleanDatabase) throws JSONException, ParseException {
        // Dropping first means the parser fills empty tables, so records absent from the new file
        // disappear. Both run in one transaction, so a file that fails to parse keeps the old data.
        db.beginTransaction();
        try {
            if (cleanDatabase) cleanDatabase();
            
            SCCongressJSONParser parser = new SCCongressJSONParser();
            parser.parseJSONToDatabase(json, this, true);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Entities cached during a failed parse were rolled back.
            daoSession.clear();
        }
    }
    
    /** 
     * Removes all data from the congress database.
     * <i>All the data stored in the database will be lost.</i>
     */
    public void cleanDatabase() {
    	// Tables are dropped before they are created. The true flags let both steps tolerate
    	// tables that are absent or already present.
    	DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, true);
        // The DAOs' identity caches still hold the dropped rows under keys that the new data reuses.
        daoSession.clear();
    }
    
    /********************************************************
     * database accessors 
     ******************************************************** */
    
    public BuildingDao getBuildingDao() {
    	return buildingDao;
    }
    
    public ContributorDao getContributorDao() {
    	return contributorDao;
    }
    
    public EventDao getEventDao() {
    	return eventDao;
    }
    
    public TalkDao getTalkDao() {
    	return talkDao;
    }
    
    public ContributorEventDao getContributorEventDao() {
    	return contributorEventDao;
    }
    
    public ContributorTalkDao getContributorTalkDao() {
    	return contributorTalkDao;
    }
    
    public DayDao getDayDao() {
    	return dayDao;
    }
    
    public SponsorDao getSponsorDao() {
    	return sponsorDao;
    }
}
