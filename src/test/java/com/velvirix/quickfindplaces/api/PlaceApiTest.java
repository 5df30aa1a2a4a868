/*
 * Tests PlaceApi against the local places server. A successful call returns is_success true with
 * the service's JSON under "results". A failure returns is_success false and a message from string
 * resources: the generic text for error statuses from the service, and the network text for an
 * unknown host or no active network.
 */
package com.velvirix.quickfindplaces.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaceApiTest {

	private Context context;
	private PlaceApi api;

	@Before
	public void setUp() throws Exception {
		// The calls below need the local server from ensureServer to be running.
		TestSupport.ensureServer();
		context = RuntimeEnvironment.getApplication();
		api = new PlaceApi(context);
	}

	@Test
	public void searchAndDetailsReturnTheServiceAnswer() throws Exception {
		JSONObject search = api.searchPlaces("restaurant", 5000, "", TestSupport.CENTRE_LAT, TestSupport.CENTRE_LNG);
		assertTrue(search.getBoolean("is_success"));
		JSONObject results = search.getJSONObject("results");
		assertEquals("place-rest-001", results.getJSONArray("results").getJSONObject(0).getString("place_id"));
		assertTrue(results.has("next_page_token"));

		JSONObject details = api.getPlaceDetails("place-rest-001");
		assertTrue(details.getBoolean("is_success"));
		assertEquals("Le Comptoir des Halles", details.getJSONObject("results").getJSONObject("result").getString("name"));
	}

	@Test
	public void serviceErrorsMapToTheGenericMessage() throws Exception {
		// The server answers an unknown place id with a NOT_FOUND status, which the test expects
		// to map to the generic message.
		JSONObject unknown = api.getPlaceDetails("no-such-place");
		assertFalse(unknown.getBoolean("is_success"));
		assertEquals(context.getString(R.string.alert_something_wrong), unknown.getString("message"));

		// Changes the loaded properties of this instance only. An empty key makes the server
		// answer REQUEST_DENIED.
		api.properties.setProperty("PLACE_API_KEY", "");
		JSONObject denied = api.searchPlaces("cafe", 5000, "", TestSupport.CENTRE_LAT, TestSupport.CENTRE_LNG);
		assertFalse(denied.getBoolean("is_success"));
		assertEquals(context.getString(R.string.alert_something_wrong), denied.getString("message"));
	}

	@Test
	public void noNetworkAndUnknownHostMapToTheNetworkMessage() throws Exception {
		// Names under .invalid never resolve, so this request fails at the host lookup.
		api.properties.setProperty("PLACE_DETAIL", "http://no-such-host.invalid/details/json?");
		JSONObject unknownHost = api.getPlaceDetails("place-rest-001");
		assertFalse(unknownHost.getBoolean("is_success"));
		assertEquals(context.getString(R.string.alert_no_network), unknownHost.getString("message"));

		// With no active network, a newly built PlaceApi is expected to report the network message
		// for a place that does exist.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		JSONObject offline = new PlaceApi(context).getPlaceDetails("place-rest-001");
		assertFalse(offline.getBoolean("is_success"));
		assertEquals(context.getString(R.string.alert_no_network), offline.getString("message"));
	}
}
