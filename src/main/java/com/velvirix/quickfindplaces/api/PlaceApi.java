/*
 * Builds place search and detail URLs from values in rest.properties and fetches them over HTTP,
 * returning a JSON wrapper instead of throwing. Every result from request carries is_success. On
 * success, results holds the parsed response body; on failure, message holds a localized string. A
 * missing network connection is reported before any connection is opened.
 */
package com.velvirix.quickfindplaces.api;

import android.content.Context;
import android.content.res.Resources;

import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.util.UiUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceApi {
	Context context;
	String searchUrl;
	Resources resources;
	Properties properties;

	public PlaceApi(Context context) {
		this.context = context;
		this.resources = context.getResources();
		this.properties = new PropertiesLoader().loadProperties(resources, "rest.properties", context);
	}

	private JSONObject request(String url, String method) {
		String errorMsg = "";
		JSONObject jObj = null;

		if (!UiUtils.isNetworkAvailable(context)) { // no network connection
			jObj = new JSONObject();
			try {
				jObj.put("is_success", false);
				jObj.put("message", resources.getString(R.string.alert_no_network));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jObj;
		}

		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setDoInput(true);
			// Output is enabled only for non-GET methods; both public callers pass GET.
			con.setDoOutput(!method.equals("GET"));
			con.setUseCaches(false);
			con.setRequestMethod(method);
			con.setRequestProperty("Connection", "Keep-Alive");

			BufferedReader in;
			try {
				in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuilder jsonResponse = new StringBuilder();

				while ((inputLine = in.readLine()) != null) {
					jsonResponse.append(inputLine);
				}

				jObj = new JSONObject(jsonResponse.toString());
				// A body whose status is neither OK nor ZERO_RESULTS counts as a failure; if it
				// lacks status or error_message, getString throws and the outer catch records that
				// exception instead.
				if (!jObj.getString("status").equals("OK") && !jObj.getString("status").equals("ZERO_RESULTS"))
					errorMsg = jObj.getString("error_message");

				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				errorMsg = e.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg = e.toString();
		}

		JSONObject jObjFinal = new JSONObject();
		try {
			if (errorMsg.equals("")) {
				jObjFinal.put("is_success", true);
				jObjFinal.put("results", jObj);
			} else {
				// Network, HTTP, read and JSON errors all arrive here as text. Only text
				// containing java.net.UnknownHostException maps to the no-network message; any
				// other error maps to the generic one.
				jObjFinal.put("is_success", false);
				errorMsg = (errorMsg.contains("java.net.UnknownHostException") ? resources.getString(R.string.alert_no_network)
						: resources.getString(R.string.alert_something_wrong));
				jObjFinal.put("message", errorMsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObjFinal;
	}

	public String getApiKey() {
		return properties.getProperty("PLACE_API_KEY");
	}

	public JSONObject getPlaceDetails(String placeId) {
		searchUrl = properties.getProperty("PLACE_DETAIL") + "key=" + properties.getProperty("PLACE_API_KEY") + "&placeid=" + placeId;
		return request(searchUrl, "GET");
	}

	public JSONObject searchPlaces(String placeType, int radius, String nextPageToken, double latitude, double longitude) {
		// The property value gets key= appended directly, and the page token is added only when
		// non-empty, so nextPageToken must be "" rather than null for a first page; e.g. radius
		// 1000 at 12.5,77.6 yields location=12.5,77.6&radius=1000.
		searchUrl = properties.getProperty("SEARCH_PLACES") + "key=" + properties.getProperty("PLACE_API_KEY") + "&location=" + latitude + ","
				+ longitude + "&radius=" + radius + "&type=" + placeType + "&rankBy=distance" + (nextPageToken.equals("") ? "" : "&pagetoken=" + nextPageToken);
		return request(searchUrl, "GET");
	}

	public String getAdmobAppId() {
		return properties.getProperty("ADMOB_APP_ID");
	}

}
