/*
 * Sends the local database's counter records, first records and reseted records, with the login
 * fields, to the server on a background thread. It then hands the lists parsed from the reply to
 * the database and refreshes the activity. Creating an instance starts the upload at once from the
 * constructor. A null reply, a success value other than 1, or a parse error each show the same
 * toast. The menu loader animation is cleared whatever the outcome.
 */
package com.minetia.counter.GlobalFunction;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.minetia.counter.MainActivity;
import com.minetia.counter.MenuFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushToServer {
	DatabaseHandler db;
	Context context;
	MainActivity activity;

	String login_id;
	int login_type;
	public PushToServer(Context context, MainActivity activity, String login_id, int login_type){
		this.context=context;
		this.activity=activity;
		db=new DatabaseHandler(context);
		this.login_id=login_id;
		this.login_type=login_type;
		PushToServerAsync push=new PushToServerAsync(login_id, login_type);
		push.execute();
	}
	/**
	 * doInBackground does the network call off the main thread; onPostExecute runs on the main
	 * thread and updates the database and the activity.
	 */
	private class PushToServerAsync extends AsyncTask<Void, Void, JSONObject>{

		String login_id;
		int login_type;

		public PushToServerAsync(String login_id, int login_type){
			this.login_id=login_id;
			this.login_type=login_type;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			Uzklausos uzklausos=new Uzklausos();
			// Reads all three record sets from the database just before sending; a null reply is
			// treated as failure in onPostExecute.
			return uzklausos.updateData(db.getDataCounter(), db.getFirst(), db.getReseted(), login_id, login_type);
		}
		@Override
		protected void onPostExecute(JSONObject json){
			if(json!=null){
				ArrayList<MyMap> data=new ArrayList<MyMap>();
				ArrayList<IdDate> first=new ArrayList<IdDate>();
				ArrayList<IdDate> reseted=new ArrayList<IdDate>();	
				try {
					if(json.getInt("success")==1){
						JSONArray jsonArr=new JSONArray();
						JSONArray jsonArrFirst=new JSONArray();
						JSONArray jsonArrReseted=new JSONArray();
						// Each array is read in its own try, so a missing key leaves that list
						// empty instead of aborting the whole restore.
						try{
							jsonArr=json.getJSONArray("data");
						}catch(JSONException e){
							e.printStackTrace();
						}
						try{
							jsonArrFirst=json.getJSONArray("first");
						}catch(JSONException e){
							e.printStackTrace();
						}
						try{
							jsonArrReseted=json.getJSONArray("reseted");
						}catch(JSONException e){
							e.printStackTrace();
						}

						for(int i=0;i<jsonArr.length();i++){
							JSONObject jsonObj=jsonArr.getJSONObject(i);

							data.add(new MyMap(jsonObj.getInt("id"), jsonObj.getString("content"), jsonObj.getLong("time"), jsonObj.getInt("id_u"), 0));
						}
						for(int i=0;i<jsonArrFirst.length();i++){
							JSONObject jsonObj=jsonArrFirst.getJSONObject(i);

							first.add(new IdDate(jsonObj.getInt("id"), jsonObj.getLong("time"), jsonObj.getInt("id_u"), 0));
						}
						for(int i=0;i<jsonArrReseted.length();i++){
							JSONObject jsonObj=jsonArrReseted.getJSONObject(i);

							reseted.add(new IdDate(jsonObj.getInt("id"), jsonObj.getLong("time"), jsonObj.getInt("id_u"), 0));
						}
						// The parsed server lists are handed to the database before the view is
						// refreshed from it.
						db.restoreData(data, first, reseted);
						// Back is pressed only while the activity is still alive, but setAdapter
						// runs either way.
						if(!activity.isFinishing()){
							activity.onBackPressed();
						}
						activity.setAdapter();
					}else{
						Toast.makeText(context, "Nepavyko susinchronizuoti su serveriu, bandykite v\ufffdliau", Toast.LENGTH_LONG).show();
					}
				}catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "Nepavyko susinchronizuoti su serveriu, bandykite v\ufffdliau", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(context, "Nepavyko susinchronizuoti su serveriu, bandykite v\ufffdliau", Toast.LENGTH_LONG).show();
			}
			// Reached on every path, including after a caught JSONException.
			MenuFragment.imageLoader.clearAnimation();
		}
	}
}
