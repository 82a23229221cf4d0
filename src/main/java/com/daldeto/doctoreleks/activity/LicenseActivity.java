/*
 * Shows the installations the server returns for this application and lets the user pick one
 * before logging in. On create it registers with EventBus and starts GetServerDataTask. That task
 * calls the server off the main thread. On success it posts the response text as
 * LICENSE_LIST_RECEIVED, and onMessageEvent turns that text into list rows on the main thread. On
 * failure it opens OfflineActivity. Choosing a row arrives as SELECT_LICENSE_FOR_LOGIN, which
 * stores the chosen GUID in the shared "LicensePreferences" store and opens the login screen.
 */
package com.daldeto.doctoreleks.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.daldeto.doctoreleks.AppApplication;
import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.adapter.LicenseArrayAdapter;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;
import com.daldeto.doctoreleks.model.LicenseInfo;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.server.WebServerMethods;
import com.daldeto.doctoreleks.utils.Constants;
import com.daldeto.doctoreleks.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LicenseActivity extends Activity {

	private static final String TAG = LicenseActivity.class.getName();
	private Context mContext;
	private ListView mLicenseList;
	/**
	 * Initialized when the class loads, so AppApplication.getAppContext() must already return a
	 * context by then; the static GetInstallationGuid reads this same store.
	 */
	static SharedPreferences preferences = AppApplication.getAppContext().getSharedPreferences("LicensePreferences", Context.MODE_PRIVATE);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);

		mContext = getApplicationContext();
		// Must run before the task starts so the LICENSE_LIST_RECEIVED post finds this subscriber;
		// it is balanced by unregister in onDestroy.
		EventBus.getDefault().register(this);
		
		mLicenseList = (ListView)this.findViewById(R.id.licenseList);
        new GetServerDataTask().execute();
	}

	public static void start(Context callingActivity) {
		Intent intent = new Intent(callingActivity, LicenseActivity.class);
		// NEW_TASK lets callers pass a non-Activity context such as the application context, which
		// Android requires for startActivity outside an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callingActivity.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Any parse error is swallowed after the loop. Rows parsed before the failure are still shown,
	 * so a missing "installationName" in the third entry yields a two-row list, and unparsable
	 * text yields an empty list.
	 */
	private void prepareListAdapter(String jString) {
		final ArrayList<LicenseInfo> items = new ArrayList<LicenseInfo>();
    	try {
    	      JSONObject jObject = new JSONObject(jString);
    	      JSONArray jArray = jObject.getJSONArray("applicationInstallation");

    	      for (int i = 0; i < jArray.length(); i++) {
    	        JSONObject item = null;
    	          item = jArray.getJSONObject(i);
    	          String name = item.getString("installationName");
    	          String guid = item.getString("installationCompanyGUID");
    	          LicenseInfo lItem = new LicenseInfo(name, guid);
    	          items.add(lItem);
	    	  }
    	} catch (Exception e) {
    	     e.printStackTrace();
    	}
    	final LicenseInfo[] array = new LicenseInfo[items.size()];
  	  	final LicenseInfo[] licenseItems = items.toArray(array);
  	  	final LicenseArrayAdapter adapter = new LicenseArrayAdapter(this, licenseItems);
  	  	mLicenseList.setAdapter(adapter);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
    	// Event types other than these two are ignored, and the sender tag is not checked.
    	switch(event.getEventType()){
    		case LICENSE_LIST_RECEIVED:{
    			if(event.getData() != null){
		        	final String jsonString = (String)event.getData();
		        	prepareListAdapter(jsonString);
		        }
		        break;
    		}
    		case SELECT_LICENSE_FOR_LOGIN:{
    			if(event.getData() != null){
		        	// Whoever posts this event must attach a LicenseInfo as data, or the cast
		        	// throws.
		        	final LicenseInfo licenseInfo  = (LicenseInfo)event.getData();
		        	// The GUID is saved before the login screen opens, so LoginActivity can
		        	// already read it from preferences or Constants.
		        	doSaveInstallation(licenseInfo.Guid);
		        	LoginActivity.start(this, false);
		        }
    			break;
    		}
    	}
    }
	
	 private class GetServerDataTask extends AsyncTask<Void, Void, Boolean> {
	        @Override
	        protected Boolean doInBackground(Void... params) {
                try {
                	boolean result = false;
                	final RequestParameter[] param = { new RequestParameter("ApplicationGUID",Constants.APPLICATION_ID) };
               		// The response is then fetched again through Utils.getFileSources with the
               		// same method name and parameters. The list is posted only when the call
               		// reported success.
               		result = WebServerMethods.getServerData(mContext,"getApplicationInstallation",param);
                   	if(result)
                   	{
                       	String fileSources = Utils.getFileSources(mContext, "getApplicationInstallation", param);
                       	// Posting from this background thread is fine because the subscriber
                       	// declares ThreadMode.MAIN.
                       	EventBus.getDefault().post(new Event(TAG, EventType.LICENSE_LIST_RECEIVED, fileSources));
                   	}
	                return result;
               } catch (Exception e) {
            	   System.out.println(e.getMessage());
            	   return false;
               }
	        }
	        @Override
	        protected void onPostExecute(final Boolean result) {
	            // Both a server failure and any exception in doInBackground land here as false.
	            if (result == false) {
                    try {
                    	 OfflineActivity.start(getApplicationContext());
				 	} catch (Exception ex) {
				 		System.out.println(ex.getMessage());
				 	}
	            }
	        }
	 }
		
	// save installation ID after a license is selected
	 public void doSaveInstallation(String installGuid){
		 try
	     {
			 if(!TextUtils.isEmpty(installGuid)) {                
				 final SharedPreferences.Editor editor = preferences.edit();
	             editor.putString("installation_guid", installGuid);
	             // commit writes synchronously, so a following GetInstallationGuid call already
	             // sees the value. The static Constants field is updated too so in-memory readers
	             // match storage.
	             editor.commit();
	             Constants.INSTALLATION_ID = installGuid;
	         }else{
	             Utils.toaster("Installation guid not set!");
	         }
	     }
	     catch(Exception ex){
	          Utils.toaster(ex.getMessage());
	     }
	 }
	 
	 // get saved installation ID
	 public static String GetInstallationGuid(){
	    // Returns an empty string when no installation has been selected yet.
	    return  preferences.getString("installation_guid", "");
	 }	 
}
