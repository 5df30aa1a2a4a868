/*
 * Shows the user's position and every place in GlobalApplication.places as markers on a Google map
 * in a portrait-only screen, with a header, a map-type popup and a banner ad. onCreate runs setup
 * steps in a fixed order: helpers and coordinates first, then screen size, then pixel sizes, then
 * the header text, then the views. If the coordinates are not both zero and a network is
 * available, a map fragment is attached after 500 ms. Its ready callback adds the markers, records
 * their ids in the same order as the place list, draws the search-radius circle and zooms to fit
 * it. Place info windows load photos asynchronously, cache remote ones to disk and re-show
 * themselves so the loaded image appears; clicking one opens the place detail screen.
 */
package com.velvirix.quickfindplaces.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.adapter.SingleItemAdapter;
import com.velvirix.quickfindplaces.api.PlaceApi;
import com.velvirix.quickfindplaces.application.GlobalApplication;
import com.velvirix.quickfindplaces.model.PlaceInfo;
import com.velvirix.quickfindplaces.prefs.AppPrefs;
import com.velvirix.quickfindplaces.util.UiUtils;

import java.util.ArrayList;

public class PlacesOnMapActivity extends FragmentActivity implements View.OnClickListener {

	String logTag = "PlacesOnMapActivity";
	private Context context;
	private Resources resources;
	/**
	 * Pixel sizes that computeSizes derives from screen percentages. They stay 0 until it runs, so
	 * setupViews and the info-window builder depend on it having run first.
	 */
	private int screenWidth, screenHeight, smallPadding, tinyPadding,
			verticalPadding, padding, starWidth, mediumPadding, iconSize,
			photoWidth, popupWidth;
	/**
	 * Replaced by the launching intent's "header_text" extra in readHeaderText.
	 */
	private String headerTitle = "";
	private Typeface titleTypeface, addressTypeface;
	private DisplayImageOptions displayOptions;
	private AppPrefs settings;
	private ProgressBar loadingProgress;
	private TextView alertText, headerText;
	private ImageView backButton, optionsButton;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_places_on_map);
		// The order is required: initHelpers sets context, coordinates and apiKey used later;
		// readScreenSize must precede computeSizes because every size is a percentage of width or
		// height; setupViews consumes those sizes and headerTitle.
		initHelpers();
		readScreenSize();
		computeSizes();
		readHeaderText();
		setupViews();
	}

	/**
	 * Builds the completion listener for one info-window photo load. remote is true when the URL
	 * was the Places photo endpoint, and index is the place's position in
	 * GlobalApplication.places, matching placeMarkerIds. Only completion is handled; failures and
	 * cancellations do nothing.
	 */
	private ImageLoadingListener createImageLoadingListener(
			final boolean remote, final String placeId, final int index,
			final Marker marker) {
		return new ImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				// Cache image if from remote
				if (remote) {
					String cachedImagePath = UiUtils
							.getImagePath(context, placeId);
					if (cachedImagePath.equals("")) {
						UiUtils.saveBitmap(context, placeId,
								loadedImage);
					}
				}

				// Re-show the info window so it picks up the loaded image
				if (GlobalApplication.places.get(index).isRefreshPending()) {
					if (!remote) {
						GlobalApplication.places.get(index).setRefreshPending(false);
					}
					marker.showInfoWindow();
				}
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		};
	}

	/**
	 * context is assigned first because every other call here uses it, and placeApi must exist
	 * before apiKey is read from it. latitude and longitude are boxed Doubles taken from
	 * GlobalApplication.
	 */
	private void initHelpers() {
		context = this;
		resources = context.getResources();
		settings = new AppPrefs(context);
		placeApi = new PlaceApi(context);
		titleTypeface = UiUtils.getBoldTypeface(context);
		addressTypeface = UiUtils.getRegularTypeface(context);
		latitude = GlobalApplication.getLatitude();
		longitude = GlobalApplication.getLongitude();
		displayOptions = UiUtils.getLocationImageOptions();
		imageLoader = ImageLoader.getInstance();
		apiKey = placeApi.getApiKey();
	}

	/**
	 * Reads the default display's pixel width and height, which computeSizes turns into layout
	 * sizes.
	 */
	private void readScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	/**
	 * Each size is a percentage of height or width, truncated to int. For a 720-pixel-wide screen:
	 * iconSize = 15.625 * 720 / 100 = 112.5, so 112; mediumPadding = 38.25, so 38; photoWidth =
	 * 157.5, so 157; popupWidth = 427.5, so 427.
	 */
	private void computeSizes() {
		tinyPadding = (int) ((0.416 * screenHeight) / 100);
		verticalPadding = (int) ((1.042 * screenHeight) / 100);
		smallPadding = (int) ((0.625 * screenWidth) / 100);
		starWidth = (int) ((3.75 * screenWidth) / 100);
		padding = (int) ((3.125 * screenWidth) / 100);
		mediumPadding = (int) ((5.313 * screenWidth) / 100);
		iconSize = (int) ((15.625 * screenWidth) / 100);
		photoWidth = (int) ((21.875 * screenWidth) / 100);
		popupWidth = (int) ((59.375 * screenWidth) / 100);
	}

	private void readHeaderText() {
		// Requires the launching intent to carry extras, because getExtras is dereferenced
		// directly.
		headerTitle = getIntent().getExtras().getString("header_text");
	}

	/**
	 * Sets up the necessary views for this screen
	 */
	private void setupViews() {

		backButton = (ImageView) findViewById(R.id.img_back);
		backButton.getLayoutParams().width = iconSize;
		backButton.getLayoutParams().height = iconSize;
		backButton.setPadding(mediumPadding, mediumPadding, mediumPadding,
				mediumPadding);
		backButton.setOnClickListener(this);

		headerText = (TextView) findViewById(R.id.txt_header);
		headerText.setPadding(mediumPadding, 0, 0, 0);
		headerText.setText(headerTitle);
		headerText.setTypeface(titleTypeface);

		optionsButton = (ImageView) findViewById(R.id.img_options);
		optionsButton.getLayoutParams().width = iconSize;
		optionsButton.getLayoutParams().height = iconSize;
		optionsButton.setPadding(mediumPadding, mediumPadding, mediumPadding,
				mediumPadding);
		optionsButton.setOnClickListener(this);

		loadingProgress = (ProgressBar) findViewById(R.id.progress_loading);
		loadingProgress.getLayoutParams().height = iconSize;
		loadingProgress.getLayoutParams().width = iconSize;

		alertText = (TextView) findViewById(R.id.txt_alert);
		alertText.setPadding(mediumPadding, 0, mediumPadding, 0);
		alertText.setTypeface(addressTypeface);
		alertText.setVisibility(View.GONE);

		// The ad view starts hidden; adListener shows it only once an ad has loaded.
		adView = (AdView) findViewById(R.id.adlocationView);

		adView.setAdListener(adListener);
		adView.setVisibility(View.GONE);

		// Both coordinates equal to 0.0 are treated as having no location. The no-network message
		// is set only when the network is missing; with zero coordinates and a network, the alert
		// keeps its layout text.
		if ((latitude == 0.0 && longitude == 0.0)
				|| !UiUtils.isNetworkAvailable(context)) {
			loadingProgress.setVisibility(View.GONE);
			alertText.setVisibility(View.VISIBLE);
			if (!UiUtils.isNetworkAvailable(context)) {
				alertText.setText(resources
						.getString(R.string.alert_no_network));
			}
		} else {
			// Posting through the options button runs the map setup on the UI thread 500 ms later.
			// getMapAsync is registered before the fragment is committed, and mapReadyCallback
			// fills googleMap once the map is ready.
			optionsButton.postDelayed(
							new Runnable() {

								@Override
								public void run() {
									FragmentManager fragmentManager = getSupportFragmentManager();
									mapFragment = SupportMapFragment
											.newInstance();
									mapFragment
											.getMapAsync(mapReadyCallback);
									fragmentManager.beginTransaction().replace(
													R.id.mapContainer,
													mapFragment).commit();
								}
							}, 500);
		}

		// The ad request is sent in both branches, so an ad can appear even when no map is shown.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Shows options menu
	 */
	private void showOptionsMenu() {

		// Builds a focusable popup anchored under the options button, listing four map types.
		// Choosing one dismisses the popup and applies the matching GoogleMap map type.
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_options, null);
		final PopupWindow popup = new PopupWindow(context);
		popup.setContentView(popupView);
		popup.setWidth(popupWidth);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);

		LinearLayout mainLayout = (LinearLayout) popupView.findViewById(R.id.layout_popup);
		mainLayout.setPadding(mediumPadding, 0, mediumPadding, 0);

		ListView listView = (ListView) popupView.findViewById(R.id.lst_items);
		ArrayList<String> items = new ArrayList<String>();
		items.add(resources.getString(R.string.option_map_view_normal));
		items.add(resources.getString(R.string.option_map_view_hybrid));
		items.add(resources.getString(R.string.option_map_view_satellite));
		items.add(resources.getString(R.string.option_map_view_terrain));

		SingleItemAdapter adapter = new SingleItemAdapter(context, screenHeight,
				screenWidth, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popup.dismiss();
				// The numbers are GoogleMap map-type constants (1 normal, 2 satellite, 3 terrain,
				// 4 hybrid). The list order differs from them, so position 1 (hybrid) maps to 4
				// and position 2 (satellite) maps to 2.
				int mapType = 1; // normal
				switch (position) {
				case 0:
					mapType = 1; // normal
					break;
				case 1:
					mapType = 4; // hybrid
					break;
				case 2:
					mapType = 2; // satellite
					break;
				case 3:
					mapType = 3; // terrain
					break;
				default:
					break;
				}
				try {
					// googleMap stays null until onMapReady, for example when no map was attached
					// because of a missing location or network.
					if (googleMap != null) {
						googleMap.setMapType(mapType);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		popup.showAsDropDown(optionsButton);
		
		// Adds FLAG_DIM_BEHIND at 0.7 to the popup window's layout params. These params belong to
		// whichever ancestor holds WindowManager.LayoutParams: first the content view's parent is
		// tried, and if that cast or update throws, the grandparent is tried. Any failure there is
		// only printed, and the popup stays undimmed.
		try {
			// Dim behind popup
			View container = (View) popup.getContentView().getParent();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
			p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			p.dimAmount = 0.7f;
			wm.updateViewLayout(container, p);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				View container = (View) popup.getContentView().getParent().getParent();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
				p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				p.dimAmount = 0.7f;
				wm.updateViewLayout(container, p);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Shows the banner when an ad loads and hides it when the ad is closed; the other ad events
	 * are ignored.
	 */
	AdListener adListener = new AdListener() {

		@Override
		public void onAdFailedToLoad(int errorCode) {
		}

		@Override
		public void onAdLeftApplication() {
		}

		@Override
		public void onAdLoaded() {
			adView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdClosed() {
			adView.setVisibility(View.GONE);
		}

		@Override
		public void onAdOpened() {
		}
	};

	private SupportMapFragment mapFragment;
	private GoogleMap googleMap;
	private Double latitude;
	private Double longitude;
	private Marker userMarker;
	private AdView adView;
	private String apiKey = "";
	private PlaceApi placeApi;
	/**
	 * Marker ids in the same order as GlobalApplication.places, so indexOf(marker id) gives a
	 * place's index. The user marker is not in this list.
	 */
	private ArrayList<String> placeMarkerIds;

	OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {

		@Override
		public void onMapReady(GoogleMap googleMap) {
			// The parameter shadows the field, hence the qualified name. Storing the map here lets
			// the options menu and the delayed camera runnable reach it.
			PlacesOnMapActivity.this.googleMap = googleMap;
			PlacesOnMapActivity.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
			PlacesOnMapActivity.this.googleMap
					.setInfoWindowAdapter(infoWindowAdapter);
			PlacesOnMapActivity.this.googleMap
					.setOnInfoWindowClickListener(infoWindowClickListener);
			// Only the hue of the resource color is used, since defaultMarker takes a hue alone;
			// saturation and brightness are dropped.
			float[] markerHsv = new float[3];
			Color.colorToHSV(resources.getColor(R.color.colororange), markerHsv);
			BitmapDescriptor markerColor = BitmapDescriptorFactory
					.defaultMarker(markerHsv[0]);
			final LatLng fromLatLng = new LatLng(latitude, longitude);
			userMarker = PlacesOnMapActivity.this.googleMap
					.addMarker(new MarkerOptions().position(fromLatLng)
							.title("You").icon(markerColor));

			// Place markers
			float[] placeMarkerHsv = new float[3];
			Color.colorToHSV(
					resources.getColor(R.color.colorplacemarker),
					placeMarkerHsv);
			BitmapDescriptor placeMarkerColor = BitmapDescriptorFactory
					.defaultMarker(placeMarkerHsv[0]);

			// Rebuilt on each map-ready call, so ids always correspond to the markers on the
			// current map.
			placeMarkerIds = new ArrayList<String>();

			for (int i = 0; i < GlobalApplication.places.size(); i++) {
				PlaceInfo place = GlobalApplication.places.get(i);
				LatLng currentLoc = new LatLng(place.getLatitude(),
						place.getLongitude());
				Marker placeMarker = PlacesOnMapActivity.this.googleMap
						.addMarker(new MarkerOptions().position(currentLoc)
								.title(place.getName())
								.icon(placeMarkerColor));
				placeMarkerIds.add(placeMarker.getId());
			}

			// Centers on the user immediately; the zoom that fits the circle is animated
			// afterwards.
			PlacesOnMapActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(fromLatLng));
			PlacesOnMapActivity.this.googleMap.setMyLocationEnabled(false);
			// Radius in meters is the saved radius progress times 1000 when the distance unit is
			// 0, otherwise times 1609.34. For example, progress 5 with unit 1 gives 8046.7 m.
			final Circle circle = PlacesOnMapActivity.this.googleMap
					.addCircle(new CircleOptions().center(fromLatLng)
							.radius(
									(PlacesOnMapActivity.this.settings
											.getRadiusProgress() * (PlacesOnMapActivity.this.settings
											.getDistanceUnit() == 0 ? 1000d : 1609.34)))
							.strokeWidth(2.0f)
							.strokeColor(resources
									.getColor(R.color.colororange))
							.fillColor(resources
									.getColor(R.color.colororangetransparent)));
			// After 500 ms, animates to the user position at the zoom level computed from the
			// circle's radius.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					PlacesOnMapActivity.this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
									fromLatLng, zoomForCircle(circle)));
				}
			}, 500);
		}
	};

	GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

		// Returning null keeps the default info-window frame, and getInfoContents supplies only
		// the inner view.
		@Override
		public View getInfoWindow(
				Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(
				Marker marker) {
			View infoWindow = null;
			if (marker.getId().equals(userMarker.getId())) {
				infoWindow = getLayoutInflater().inflate(R.layout.layout_info_window,
								null);
				TextView nameText = (TextView) infoWindow
						.findViewById(R.id.txt_name);
				nameText.setMaxWidth(screenWidth - iconSize);
				nameText.setPadding(padding, verticalPadding, padding,
						verticalPadding);
				nameText.setTypeface(titleTypeface);
				nameText.setText("You");
			} else {

				// Every marker other than the user's must be in placeMarkerIds, because the index
				// is used directly to read the place list.
				int index = placeMarkerIds.indexOf(marker.getId());
				final PlaceInfo place = GlobalApplication.places
						.get(index);
				infoWindow = getLayoutInflater().inflate(
								R.layout.layout_place_info_window,
								null);

				LinearLayout layoutMain = (LinearLayout) infoWindow
						.findViewById(R.id.layout_main);
				layoutMain.setPadding(smallPadding, verticalPadding,
						padding, verticalPadding);

				ImageView placeIcon = (ImageView) infoWindow
						.findViewById(R.id.place_icon);
				placeIcon.getLayoutParams().width = iconSize;
				placeIcon.getLayoutParams().height = iconSize;
				
				// A real photo fills the icon square, while the placeholder image is inset by
				// padding on all sides.
				if (place.hasPhoto()) {
					placeIcon.setPadding(0, 0, 0, 0);
				} else {
					placeIcon.setPadding(padding, padding, padding, padding);
				}

				// With no photo or an empty image value, the raw value is passed to the loader.
				// Otherwise a cached file is used if one exists, else a Places Photo API URL is
				// built with photoWidth as maxwidth and the image value as photoreference; remote
				// tells the listener to cache the result.
				String photoUrl = place.getImage();
				boolean remote = false;
				if (!place.hasPhoto() || place.getImage().equals("")) {
					photoUrl = place.getImage();
				} else {
					// Get correct loading url based on local/remote
					String cachedImagePath = UiUtils
							.getImagePath(context, place.getPlaceId());
					if (cachedImagePath.equals("")) {
						remote = true;
						photoUrl = "https://maps.googleapis.com/maps/api/place/photo?maxwidth="
								+ photoWidth + "&photoreference="
								+ place.getImage() + "&key=" + apiKey;
					} else {
						photoUrl = "file://" + cachedImagePath;
					}
				}
				// Map info windows are drawn as a snapshot image, so a photo arriving later
				// appears only when the listener calls showInfoWindow again.
				imageLoader.displayImage(
								photoUrl,
								placeIcon,
								displayOptions, createImageLoadingListener(
										remote,
										place.getPlaceId(),
										index, marker));

				LinearLayout placeInfo = (LinearLayout) infoWindow
						.findViewById(R.id.layout_info);
				placeInfo.setPadding(smallPadding * 6, 0, 0, 0);

				TextView nameText = (TextView) infoWindow
						.findViewById(R.id.txt_name);
				nameText.setText(place.getName());
				nameText.setTypeface(titleTypeface);
				// For a 720-pixel screen with iconSize 112 and mediumPadding 38, text is limited
				// to 720 - 112 - 112 - 38 = 458 pixels and is at least 224 pixels wide.
				nameText.setMaxWidth(screenWidth - iconSize - iconSize
						- mediumPadding);
				nameText.setMinWidth(iconSize * 2);

				TextView addressText = (TextView) infoWindow
						.findViewById(R.id.txt_address);
				addressText.setText(place.getAddress());
				addressText.setTypeface(addressTypeface);
				addressText.setPadding(0, 0, 0, verticalPadding);
				addressText.setMaxWidth(screenWidth - iconSize - iconSize
						- mediumPadding);
				addressText.setMinWidth(iconSize * 2);

				ImageView star1 = (ImageView) infoWindow
						.findViewById(R.id.star1);
				star1.getLayoutParams().width = starWidth;
				star1.getLayoutParams().height = padding;
				star1.setPadding(0, 0, smallPadding, 0);
				ImageView star2 = (ImageView) infoWindow
						.findViewById(R.id.star2);
				star2.getLayoutParams().width = starWidth;
				star2.getLayoutParams().height = padding;
				star2.setPadding(0, 0, smallPadding, 0);
				ImageView star3 = (ImageView) infoWindow
						.findViewById(R.id.star3);
				star3.getLayoutParams().width = starWidth;
				star3.getLayoutParams().height = padding;
				star3.setPadding(0, 0, smallPadding, 0);
				ImageView star4 = (ImageView) infoWindow
						.findViewById(R.id.star4);
				star4.getLayoutParams().width = starWidth;
				star4.getLayoutParams().height = padding;
				star4.setPadding(0, 0, smallPadding, 0);
				ImageView star5 = (ImageView) infoWindow
						.findViewById(R.id.star5);
				star5.getLayoutParams().width = starWidth;
				star5.getLayoutParams().height = padding;
				star5.setPadding(0, 0, smallPadding, 0);

				// All stars are reset to empty first, so each rating branch only sets the filled
				// ones, and views never keep an earlier state.
				star1.setImageResource(R.drawable.empty_star);
				star2.setImageResource(R.drawable.empty_star);
				star3.setImageResource(R.drawable.empty_star);
				star4.setImageResource(R.drawable.empty_star);
				star5.setImageResource(R.drawable.empty_star);

				// Whole ratings fill that many stars; a fractional rating fills the stars below it
				// and half-fills the next one. For example, 3.7 gives three full stars, a half
				// fourth and an empty fifth. A rating of 0, a negative rating or one above 5
				// matches no branch and leaves all stars empty.
				double rating = place.getRating();
				if (rating > 0 && rating < 1) {
					star1.setImageResource(R.drawable.halfstar);
				} else if (rating == 1) {
					star1.setImageResource(R.drawable.full_star);
				} else if (rating > 1 && rating < 2) {
					star1.setImageResource(R.drawable.full_star);
					star2.setImageResource(R.drawable.halfstar);
				} else if (rating == 2) {
					star1.setImageResource(R.drawable.full_star);
					star2.setImageResource(R.drawable.full_star);
				} else if (rating > 2 && rating < 3) {
					star1.setImageResource(R.drawable.full_star);
					star2.setImageResource(R.drawable.full_star);
					star3.setImageResource(R.drawable.halfstar);
				} else if (rating == 3) {
					star1.setImageResource(R.drawable.full_star);
					star2.setImageResource(R.drawable.full_star);
					star3.setImageResource(R.drawable.full_star);
				} else if (rating > 3 && rating < 4) {
					star1.setImageResource(R.drawable.full_star);
					star2.setImageResource(R.drawable.full_star);
					star3.setImageResource(R.drawable.full_star);
					star4.setImageResource(R.drawable.halfstar);
				} else if (rating == 4) {
					star1.setImageResource(R.drawable.full_star);
					star2.setImageResource(R.drawable.full_star);
					star3.setImageResource(R.drawable.full_star);
					star4.setImageResource(R.drawable.full_star);
				} else if (rating > 4 && rating < 5) {
					star1.setImageResource(R.drawable.full_star);
					star2.setImageResource(R.drawable.full_star);
					star3.setImageResource(R.drawable.full_star);
					star4.setImageResource(R.drawable.full_star);
					star5.setImageResource(R.drawable.halfstar);
				} else if (rating == 5) {
					star1.setImageResource(R.drawable.full_star);
					star2.setImageResource(R.drawable.full_star);
					star3.setImageResource(R.drawable.full_star);
					star4.setImageResource(R.drawable.full_star);
					star5.setImageResource(R.drawable.full_star);
				}
			}

			return infoWindow;
		}
	};

	GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker marker) {
			// Clicks on the user's own window are ignored; a place window opens
			// PlaceDetailActivity with the place id and from_favorite set to false.
			if (!marker.getId().equals(userMarker.getId())) {
				int index = placeMarkerIds.indexOf(marker.getId());
				final PlaceInfo place = GlobalApplication.places
						.get(index);
				// The window is closed before leaving, so it is not still open on return.
				marker.hideInfoWindow();
				Intent intent = new Intent(context,
						PlaceDetailActivity.class);
				intent.putExtra("place_id", place.getPlaceId());
				intent.putExtra("from_favorite", false);
				context.startActivity(intent);
			}
		}
	};

	/**
	 * Computes google maps zoom level for given circle.
	 * 
	 * @param circle
	 *            circle to zoom to
	 * @return zoom level for given circle
	 */
	public int zoomForCircle(Circle circle) {
		// With x the value of circle.getRadius(), the result is 16 - log2(1.5x / 500), truncated toward
		// zero. For x = 1000: 1.5 * 1000 / 500 = 3, log2 3 ≈ 1.585, so 14.415 becomes 14. A null
		// circle gives 11.
		if (circle != null) {
			// A larger radius gives a smaller zoom, one level per doubling: radius 2000 gives 16 -
			// log2(6) ≈ 13.415, so 13. A radius of 0 makes the logarithm negative infinity, and
			// the int cast yields Integer.MAX_VALUE.
			return (int) (16 - Math
					.log((circle.getRadius() + circle.getRadius() / 2) / 500)
					/ Math.log(2));
		}
		return 11;
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity with the stored buttons; any other view is ignored.
		if (v == backButton) {
			finish();
		}
		if (v == optionsButton) {
			showOptionsMenu();
		}

	}
}
