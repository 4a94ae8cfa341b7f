/*
 * Builds requests to the remote API through JsonClass. updateData serializes the counter map and
 * the reset and first lists into one JSON body carrying the login fields. getGoogleAccId queries
 * the Google userinfo endpoint with an access token. Both return whatever JsonClass.getJSONMain
 * returns.
 */
package com.minetia.counter.GlobalFunction;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Uzklausos {
	private JsonClass jsonParser = new JsonClass();
	private static String addStats = "https://counter-api.example/app/counter_api/addStats3_testing.php";
	private static String getData = "https://counter-api.example/app/counter_api/getData.php";
	private static String getGoogleAccId = "https://www.googleapis.com/oauth2/v1/userinfo?access_token=";

	/**
	 * Keys serve only for lookup; array order follows the map's iteration order. Content is
	 * URL-encoded with the platform default charset, so "a b" is sent as "a+b".
	 */
	public JSONObject updateData(Map<Integer, MyMap> data, ArrayList<IdDate> first, ArrayList<IdDate> reseted, String login_id, int login_type) {

		Iterator<Integer> it = data.keySet().iterator();
		JSONObject jsonObjMethods=new JSONObject();
		JSONObject jsonObj=new JSONObject();
		JSONArray jsonArray=new JSONArray();

		try {
			jsonObjMethods.put("login_id", login_id);
			jsonObjMethods.put("login_type", login_type);
			Integer key;
			// i tracks the next array slot so entries fill indices 0 to n-1 without gaps.
			int i=0;
			while(it.hasNext()) {
				key=it.next();

				jsonObj=new JSONObject();
				jsonObj.put("id", data.get(key).getId());
				jsonObj.put("content", URLEncoder.encode(data.get(key).getContent()));
				jsonObj.put("time", data.get(key).getTime());
				jsonObj.put("id_u", data.get(key).getId_u());
				jsonObj.put("delete", data.get(key).getDelete());
				jsonArray.put(i, jsonObj);

				i++;
			}

			JSONArray jsonArrayReseted=new JSONArray();
			for(int j=0;j<reseted.size();j++){
				jsonObj=new JSONObject();
				jsonObj.put("id", reseted.get(j).getId());
				jsonObj.put("time", reseted.get(j).getDate());
				jsonObj.put("id_u", reseted.get(j).getId_u());
				jsonObj.put("delete", reseted.get(j).getDelete());
				jsonArrayReseted.put(j, jsonObj);
			}

			JSONArray jsonArrayFirst=new JSONArray();
			for(int j=0;j<first.size();j++){
				jsonObj=new JSONObject();
				jsonObj.put("id", first.get(j).getId());
				jsonObj.put("time", first.get(j).getDate());
				jsonObj.put("id_u", first.get(j).getId_u());
				jsonObj.put("delete", first.get(j).getDelete());
				jsonArrayFirst.put(j, jsonObj);
			}
			
			jsonObjMethods.put("data_reseted", jsonArrayReseted);
			jsonObjMethods.put("data", jsonArray);
			jsonObjMethods.put("data_first", jsonArrayFirst);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The request uses the keys data_reseted, data and data_first, while PushToServer reads
		// the reply's arrays under data, reseted and first.
		return jsonParser.getJSONMain(addStats, jsonObjMethods);
	}
	public JSONObject getGoogleAccId(String token) {
		Log.d("UZKLAUSOS", "requesting Google account id");
		// The token is appended to the query string as given, without encoding.
		return jsonParser.getJSONMain(getGoogleAccId+token);
	}
}
