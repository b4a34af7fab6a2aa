/*
 * Supplies location suggestions for an autocomplete field by querying a remote location service
 * and turning its JSON array into display strings. FetchResults builds both the strings and a
 * parallel list of Location objects in the same order, so getLocation(index) returns the entry
 * behind the suggestion at that index.
 */
package com.ixvero.control;

import android.content.Context;
import android.util.Log;

import com.ixvero.entity.Location;
import com.ixvero.util.HttpUtility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationAutoCompleteAdapter extends AutoCompleteAdapter<String> {
	
	private static String LogTag = "LocationAutoCompleteAdapter";
	private List<Location> locations;
	
	public LocationAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public ArrayList<String> FetchResults(String query) {	
		
		ArrayList<String> results = null;	

		// Queries shorter than three characters, counted before trimming, return null without
		// making a request.
		if(query.length() >= 3)
		{
			try
			{
				// The trimmed query is URL-encoded as UTF-8 into the q parameter.
				String locationServiceUrl = "locationv2.php?q=" + URLEncoder.encode(query.trim(),"utf-8");
				JSONArray json_locations = new JSONArray(HttpUtility.Get(locationServiceUrl));
				// An empty array leaves results null and keeps the previous locations list.
				if(json_locations != null && json_locations.length() != 0)
				{
					JSONObject json_loc;
					locations = new ArrayList<Location>();
					Location loc = null;
					results =  new ArrayList<String>();
					for (int i = 0; i < json_locations.length(); i++) 
					{
						json_loc = json_locations.getJSONObject(i);	
						loc = new Location();
						loc.setCityId(json_loc.getInt("CityId"));
						loc.setCity(json_loc.getString("City"));
						loc.setCode(json_loc.getString("Code"));
						loc.setCountry(json_loc.getString("Country"));
						loc.setCountryId(json_loc.getInt("CountryId"));							
						locations.add(loc);
						// Each suggestion reads City,Code,Country and matches the Location added
						// just before it at the same index.
						results.add(json_loc.getString("City") + "," + json_loc.getString("Code") + "," + json_loc.getString("Country"));
						
					}
				}
							
			}catch (JSONException e) {				
				// If the response is not a JSON array, results stays null; if an entry fails
				// partway through, the entries read before it are returned.
				Log.e(LogTag, e.toString());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}			
		}
			
		return results;
	}
	
	public Location getLocation(int index)
	{
		// Returns null when no search has filled the list yet or the index is past its end.
		return (locations != null && locations.size() > index) ? locations.get(index) : null;
		
	}

}
