/*
 * Shows a paged list of nearby places of one type, read from the launching intent, with sorting, a
 * map view and a refresh option. onCreate reads the screen size, derives view sizes from its
 * width, binds views and calls loadPlaces. loadPlaces checks location and network, then starts
 * LoadPlacesTask after a one-second delay. The task queries PlaceApi off the main thread and
 * appends parsed PlaceInfo objects to the static GlobalApplication.places list, which is the list
 * handed to PlaceAdapter. The fields freshSearch and nextPageToken tie first loads,
 * scroll-triggered page loads and refreshes together.
 */
package com.velvirix.quickfindplaces.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.adapter.PlaceAdapter;
import com.velvirix.quickfindplaces.adapter.SingleItemAdapter;
import com.velvirix.quickfindplaces.application.GlobalApplication;
import com.velvirix.quickfindplaces.api.PlaceApi;
import com.velvirix.quickfindplaces.prefs.AppPrefs;
import com.velvirix.quickfindplaces.util.UiUtils;
import com.velvirix.quickfindplaces.model.PlaceInfo;
import com.velvirix.quickfindplaces.widget.LoadingRecyclerView;
import com.velvirix.quickfindplaces.widget.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back and options buttons, which onClick tells apart by
 * comparing identity.
 */
public class PlacesActivity extends Activity implements OnClickListener {

	Activity activity;
	String logTag = "PlacesActivity";
	Resources resources;
	Typeface headerFont, alertFont;
	private PlaceAdapter placesAdapter;
	
	/**
	 * Every size field below is a pixel value that computeSizes derives from screenWidth.
	 */
	int screenWidth;
	int screenHeight;
	int iconSize;
	int sizeLarge;
	int paddingTiny, paddingSmall, paddingMedium;
	int popupWidth;
	
	private AppPrefs settings;
	private PlaceApi api;
	private ImageView backButton;
	private ImageView optionsButton;
	private TextView headerView;
	private TextView alertView;
	private ProgressBar progressBar;
	private LoadingRecyclerView placesList;
	private AdView adView;
	private String headerText = "";
	private String placeType = "";
	/**
	 * An empty token means there is no further page, so loadMoreListener then loads nothing; each
	 * successful response overwrites it.
	 */
	private String nextPageToken = "";
	/**
	 * Read once in initialize; the pair (0, 0) is treated by loadPlaces as an unknown location.
	 */
	private double userLatitude, userLongitude;
	private String apiKey ="";
	/**
	 * True for the first load and for Refresh, which clear the list and show the spinner; false
	 * for scroll page loads, which show a loading row that onPostExecute removes.
	 */
	boolean freshSearch = true;
	
	/**
	 * Orders places nearest first by the distance in meters stored in onPostExecute.
	 */
	public class DistanceComparator implements Comparator<PlaceInfo> {
		public int compareByDistance(PlaceInfo c1, PlaceInfo c2) {
			return Double.compare(c1.getDistance(), c2.getDistance());
		}

		@Override
		public int compare(PlaceInfo arg0, PlaceInfo arg1) {
			return compareByDistance(arg0, arg1);
		}
	}

	public class RatingComparator implements Comparator<PlaceInfo> {
		public int compareByRating(PlaceInfo c1, PlaceInfo c2) {
			// The arguments are swapped so that higher ratings come first, for example 4.5 before
			// 3.0; places without a rating were stored as 0.0 and therefore sort last.
			return Double.compare(c2.getRating(), c1.getRating());
		}

		@Override
		public int compare(PlaceInfo arg0, PlaceInfo arg1) {
			return compareByRating(arg0, arg1);
		}
	}
	
	/**
	 * The banner stays hidden until an ad has loaded, and is hidden again when the ad is closed;
	 * load failures leave it hidden.
	 */
	AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
        	adView.setVisibility(View.VISIBLE);
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
        }
        @Override
        public void onAdOpened() {
        }
        @Override
        public void onAdClosed() {
        	adView.setVisibility(View.GONE);
        }
        @Override
        public void onAdLeftApplication() {
        }
    };
    
    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// Set before the token check, so the later onPostExecute treats this as a page load;
			// when the token is empty nothing is requested.
			freshSearch = false;
			if(!nextPageToken.equals("")){
				new Handler().post(new Runnable() {
		            @Override
		            public void run() {
		                // The loading row is added through a posted runnable rather than directly
		                // inside the scroll callback.
		                placesAdapter.addLoadingItem();
		            }
		        });
				loadPlaces();
			}
		}
	};
    
	/**
	 * Resets the paging state and empties the shared static list, so the screen always starts from
	 * an empty list.
	 */
	private void initialize(){
		
		activity = this;
		resources = activity.getResources();
		api = new PlaceApi(activity);
		settings = new AppPrefs(activity);
		headerFont = UiUtils.getBoldTypeface(activity);
		alertFont = UiUtils.getRegularTypeface(activity);
		freshSearch = true;
		nextPageToken = "";
		userLatitude = GlobalApplication.getLatitude();
		userLongitude = GlobalApplication.getLongitude();
		apiKey = api.getApiKey();
		GlobalApplication.places.clear();
	}
	
	/**
	 * With nothing listed, the message replaces the list inline; when places are already shown,
	 * they stay visible and the message appears as a dialog. Any exception from the views is only
	 * printed.
	 */
	private void showMessage(String message){
		try{
			progressBar.setVisibility(View.GONE);
			if(GlobalApplication.places.size() == 0){
				alertView.setText(message);
				alertView.setVisibility(View.VISIBLE);
				placesList.setVisibility(View.GONE);
			}else{
				alertView.setVisibility(View.GONE);
				placesList.setVisibility(View.VISIBLE);
				UiUtils.showMessageDialog(activity, resources, alertFont, headerFont, message);			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void readScreenSize(){
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Both values are in pixels of the default display.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}
	
	/**
	 * Must run after readScreenSize and before bindViews. For a 320-pixel-wide screen: paddingTiny
	 * 12, paddingSmall 17 (320 × 5.313 / 100 = 17.0016, truncated), paddingMedium 40, iconSize 50,
	 * sizeLarge 70, popupWidth 190.
	 */
	private void computeSizes(){
		paddingTiny = (int)(screenWidth * 3.75/100);
		paddingSmall = (int)(screenWidth * 5.313/100);
		paddingMedium = (int)(screenWidth * 12.5/100);
		iconSize = (int)(screenWidth * 15.625/100);
		sizeLarge = (int)(screenWidth * 21.875/100);
		popupWidth = (int)(screenWidth * 59.375/100);
	}
	
	private void readIntentExtras(){
		// getExtras returns null when the intent carries no extras, so calling getString on it
		// would then throw a NullPointerException.
		headerText = getIntent().getExtras().getString("header_text");
		placeType = getIntent().getExtras().getString("place_type");
	}
	
	/**
	 * Depends on computeSizes for sizes and on readIntentExtras for headerText. The list, the
	 * alert and the ad all start hidden until loading decides what to show.
	 */
	private void bindViews(){
		
		backButton = (ImageView)findViewById(R.id.img_back);
		backButton.getLayoutParams().width = iconSize;
		backButton.getLayoutParams().height = iconSize;
		backButton.setPadding(paddingSmall, 
				paddingSmall, 
				paddingSmall, 
				paddingSmall);
		backButton.setOnClickListener(this);
		
		headerView = (TextView)findViewById(R.id.txt_header);
		headerView.setPadding(paddingSmall, 0, 0, 0);
		headerView.setText(headerText);
		headerView.setTypeface(headerFont);
		
		optionsButton = (ImageView)findViewById(R.id.img_options);
		optionsButton.getLayoutParams().width = iconSize;
		optionsButton.getLayoutParams().height = iconSize;
		optionsButton.setPadding(paddingSmall, 
				paddingSmall, 
				paddingSmall, 
				paddingSmall);
		optionsButton.setOnClickListener(this);
		
		progressBar = (ProgressBar)findViewById(R.id.progress_loading);
		progressBar.getLayoutParams().height = iconSize;
		progressBar.getLayoutParams().width = iconSize;
		
		alertView = (TextView)findViewById(R.id.txt_alert);
		alertView.setPadding(paddingSmall, 0, paddingSmall, 0);
		alertView.setText(headerText);
		alertView.setTypeface(alertFont);
		alertView.setVisibility(View.GONE);
		
		placesList = (LoadingRecyclerView)findViewById(R.id.list_places);
		placesList.setLayoutManager(new LinearLayoutManager(this));
		// The adapter is given the shared places list itself, which onPostExecute appends to and
		// the sort options reorder before calling refreshList.
		placesAdapter = new PlaceAdapter(this, GlobalApplication.places, screenWidth, screenHeight, false);
		placesList.setAdapter(placesAdapter);
		placesList.setOnLoadMoreListener(loadMoreListener);
		placesList.setVisibility(View.GONE);
		
		adView = (AdView)findViewById(R.id.adplacesView);
		adView.setAdListener(adListener);
		adView.setVisibility(View.GONE);
	}
	
	private void loadPlaces(){
		
		// A new ad is requested on every call, including each page load and each refresh.
		AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
		
		if(freshSearch){
			GlobalApplication.places.clear();
			progressBar.setVisibility(View.VISIBLE);
			alertView.setVisibility(View.GONE);
			placesList.setVisibility(View.GONE);
		}
		
		// Missing network takes precedence over a missing location when the message is chosen.
		if((userLatitude == 0 && userLongitude == 0) || !UiUtils.isNetworkAvailable(activity)){
			String message = "";
			if(!UiUtils.isNetworkAvailable(activity)){
				message = resources.getString(R.string.alert_no_network);
			}else{
				message = resources.getString(R.string.alert_no_location);
			}
			showMessage(message);
			// A page load's loading row is added by a post, so it is removed by a later one.
			if(!freshSearch){
				new Handler().post(new Runnable(){
					@Override
					public void run(){
						placesAdapter.removeLoadingItem();
						placesList.setLoaded();
					}
				});
			}
		}else{
			// The task starts one second after the call.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run(){
					new LoadPlacesTask().execute();
				}
			}, 1000);
		}
	}
	
	private void showOptionsPopup(){
		
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		final View popupView = layoutInflater.inflate(R.layout.popup_options, null);
		final PopupWindow popupWindow = new PopupWindow(activity);
		popupWindow.setContentView(popupView);
		popupWindow.setWidth(popupWidth);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		
		LinearLayout layoutPopup = (LinearLayout)popupView.findViewById(R.id.layout_popup);
		layoutPopup.setPadding(paddingSmall, 0, paddingSmall, 0);
		
		ListView optionsList = (ListView)popupView.findViewById(R.id.lst_items);
		ArrayList<String> listItems = new ArrayList<String>();
		listItems.add(resources.getString(R.string.option_sort_by_distance));
		listItems.add(resources.getString(R.string.option_sort_by_rating));
		listItems.add(resources.getString(R.string.option_all_places_in_map));
		listItems.add(resources.getString(R.string.option_refresh));
		SingleItemAdapter adapter = new SingleItemAdapter(activity, screenHeight, screenWidth, listItems);
		optionsList.setAdapter(adapter);
		optionsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				popupWindow.dismiss();
				
				// Positions follow the order in which listItems were added above.
				switch(position){
				case 0:
					// Sorting reorders the shared list in place; pages loaded later are appended
					// unsorted after the sorted items.
					Collections.sort(GlobalApplication.places, new DistanceComparator());// sort by distance
					placesAdapter.refreshList();
					break;
				case 1:
					Collections.sort(GlobalApplication.places, new RatingComparator());
					placesAdapter.refreshList();
					break;
				case 2:
					Answers.getInstance().logCustom(new CustomEvent("All places in map"));
					Intent intent = new Intent(activity, PlacesOnMapActivity.class);
					intent.putExtra("header_text", headerText);
					activity.startActivity(intent);
					break;
				case 3:
					// Refresh resets paging, so loadPlaces clears the list and starts from the
					// first page. It also ends a load left pending after the last page.
					freshSearch = true;
					nextPageToken = "";
					placesList.setLoaded();
					loadPlaces();
					break;
				}
			}
		});
		popupWindow.showAsDropDown(optionsButton);
		
		// dim the screen behind the popup; the popup's root view depends on the platform version
		try{
			// The first attempt dims the popup content's parent; if the cast or lookup fails, the
			// catch retries one level higher with the grandparent.
			View container = (View)popupWindow.getContentView().getParent();
			WindowManager wm = (WindowManager)activity.getSystemService(activity.WINDOW_SERVICE);
			WindowManager.LayoutParams p = (WindowManager.LayoutParams)container.getLayoutParams();
			p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
			// 0.7 darkens the background strongly while leaving it visible.
			p.dimAmount = 0.7f;
			wm.updateViewLayout(container, p);
		}catch(Exception e){
			e.printStackTrace();
			try{
				View container = (View)popupWindow.getContentView().getParent().getParent();
				WindowManager wm = (WindowManager)activity.getSystemService(activity.WINDOW_SERVICE);
				WindowManager.LayoutParams p = (WindowManager.LayoutParams)container.getLayoutParams();
				p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
				p.dimAmount = 0.7f;
				wm.updateViewLayout(container, p);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs the search for the current nextPageToken and merges the result into the shared list on
	 * the main thread.
	 */
	private class LoadPlacesTask extends AsyncTask<Object, Object, JSONObject>{

		@Override
		protected JSONObject doInBackground(Object... params) {
			// meters per kilometer or per mile, depending on the chosen unit
			double metersPerUnit = (settings.getDistanceUnit() == 0 ? 1000.0 : 1609.34);
			// For example, a radius setting of 5 gives 5000 meters in kilometers, or 5 × 1609.34 =
			// 8046.7, truncated to 8046, in miles.
			int radius = (int)(settings.getRadiusProgress() * metersPerUnit);
			
			// Runs on a background thread; an empty nextPageToken requests the first page.
			return api.searchPlaces(placeType, radius, nextPageToken, userLatitude, userLongitude);
		}
		
		@Override
		protected void onPostExecute(JSONObject response){
			// Only page loads added a loading row, so only they remove it, whether the page came or
			// not. A fresh search added none, and Refresh already ended any pending load.
			if(!freshSearch){
				placesAdapter.removeLoadingItem();
				placesList.setLoaded();
			}
			
			try{
				// The response wraps the search result under "results", which holds the "results"
				// array and an optional "next_page_token".
				if(response.getBoolean("is_success")){
					JSONArray placesArray = response.getJSONObject("results").getJSONArray("results");
					
					if(response.getJSONObject("results").has("next_page_token")){
						nextPageToken = response.getJSONObject("results").getString("next_page_token");
					}else{
						nextPageToken = "";
					}
					
					List<PlaceInfo> places = new ArrayList<PlaceInfo>();
					for(int i=0;i<placesArray.length();i++){
						JSONObject placeObject = placesArray.getJSONObject(i);
						
						PlaceInfo placeInfo = new PlaceInfo();
						placeInfo.setPlaceId(placeObject.has("place_id") ? placeObject.getString("place_id") : "");
						placeInfo.setName(placeObject.has("name") ? placeObject.getString("name") : "");
						placeInfo.setAddress(placeObject.has("vicinity") ? placeObject.getString("vicinity") : "");

						// The icon value is the default image; it is replaced by the first photo's
						// reference only when that lookup fully succeeds, otherwise the icon stays
						// and hasPhoto stays false.
						String imageReference = placeObject.has("icon") ? placeObject.getString("icon") : "";
						placeInfo.setHasPhoto(false);
						try{
							if(placeObject.has("photos")){
								JSONArray photosArray = placeObject.getJSONArray("photos");
								
								JSONObject photoObject = photosArray.getJSONObject(0);
								imageReference = photoObject.getString("photo_reference");
								placeInfo.setHasPhoto(true);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						placeInfo.setImage(imageReference);
						
						// A missing rating becomes 0.0, so such places sort last by rating.
						placeInfo.setRating(placeObject.has("rating") ? placeObject.getDouble("rating") : 0.0);
						placeInfo.setOpenNow(placeObject.has("opening_hours") ? placeObject.getJSONObject("opening_hours").getString("open_now") : "");
						// A missing geometry gives coordinates (0, 0), and so a large distance
						// from the user.
						placeInfo.setLatitude(placeObject.has("geometry") ? placeObject.getJSONObject("geometry").getJSONObject("location").getDouble("lat") : 0.0);
						placeInfo.setLongitude(placeObject.has("geometry") ? placeObject.getJSONObject("geometry").getJSONObject("location").getDouble("lng") : 0.0);
						float[] distances = new float[1];
						// distanceBetween writes the distance in meters into distances[0].
						Location.distanceBetween(userLatitude, userLongitude, placeInfo.getLatitude(), placeInfo.getLongitude(), distances);
						placeInfo.setDistance(distances[0]);
						
						places.add(placeInfo);
					}
					
					GlobalApplication.places.addAll(places);
					placesAdapter.refreshList();
					
					// The list is checked after appending, so this message appears only when no
					// page has returned any place.
					if(GlobalApplication.places.size() == 0){
						showMessage(resources.getString(R.string.alert_no_places_around_you));
					}else{
						progressBar.setVisibility(View.GONE);
						alertView.setVisibility(View.GONE);
						placesList.setVisibility(View.VISIBLE);
					}
				}else{
					showMessage(response.getString("message"));
				}
			}catch(Exception e){
				e.printStackTrace();
				showMessage(e.toString());
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view == backButton){
			activity.finish();
		}
		if(view == optionsButton){
			showOptionsPopup();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locking the orientation to portrait keeps the pixel sizes derived from screenWidth
		// valid.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_places);
		// The order matters: sizes need the screen size, views need sizes and extras, and
		// loadPlaces needs the bound views.
		initialize();
		readScreenSize();
		computeSizes();
		readIntentExtras();
		bindViews();
		loadPlaces();
	}
}
