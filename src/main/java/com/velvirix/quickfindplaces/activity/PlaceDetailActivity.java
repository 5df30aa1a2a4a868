/*
 * Shows the details of one place fetched by its id. onCreate sets up helpers, sizes the views from
 * percentages of the screen, and reads the launch extras. LoadPlaceTask then fetches JSON in the
 * background and, back on the UI thread, parses it into a PlaceInfo held in a static field.
 * populateViews fills in the name, stars, price, address, contact, opening hours and review rows,
 * swaps the loading panel for the scroll view, and runs a hint sequence on the first visit. A
 * pager of PhotoFragment pages reads the same static place, and clicks drive sharing, favorites,
 * directions, dialing and the website.
 */
package com.velvirix.quickfindplaces.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.api.PlaceApi;
import com.velvirix.quickfindplaces.application.GlobalApplication;
import com.velvirix.quickfindplaces.db.FavoritesDbHelper;
import com.velvirix.quickfindplaces.fragment.FavoriteFragment;
import com.velvirix.quickfindplaces.model.PlaceInfo;
import com.velvirix.quickfindplaces.model.PlaceSummary;
import com.velvirix.quickfindplaces.prefs.AppPrefs;
import com.velvirix.quickfindplaces.util.UiUtils;
import com.velvirix.quickfindplaces.widget.CircleImageView;
import com.velvirix.quickfindplaces.widget.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONObject;

/*Activity shows place details, loaded from the place details API */
public class PlaceDetailActivity extends FragmentActivity implements View.OnClickListener {

	String logTag="PlacesDetailActivity";
	/**
	 * Set to this activity in initServices. It is static so that the static nested PhotoFragment
	 * and its image listener can pass it to UiUtils when looking up and saving stored photos.
	 */
	private static Context appContext;

	private LinearLayout noDataLayout;
	private LinearLayout backLayout;
	private LinearLayout shareLayout;
	private LinearLayout placeNameLayout;
	private LinearLayout contactHeaderLayout;
	private LinearLayout contactNoLayout;
	private LinearLayout websiteLayout;
	private LinearLayout openHoursHeaderLayout;
	private LinearLayout openHoursLayout;
	private LinearLayout reviewsContainer;
	private LinearLayout reviewsLayout;
	private LinearLayout scrollLayout;
	private ImageView noDataIcon;
	private ImageView backIcon;
	private ImageView shareIcon;

	private ImageView	imgStar1;
	private ImageView	imgStar2;
	private ImageView	imgStar3;
	private ImageView	imgStar4;
	private ImageView	imgStar5;

	private ImageView	favoriteIcon;
	private ImageView	directionIcon;

	private ImageView	imgCall;
	private ImageView	imgWebsite;
	private TextView	placeNameText;
	private TextView	ratingText;
	private TextView	reviewCountText;
	private TextView	priceLevelText;
	private TextView	addressHeaderText;
	private TextView	distanceText;
	private TextView	addressText;
	private TextView	contactHeaderText;
	private TextView 	txtContactNo;
	private TextView	txtCallNow;
	private TextView	txtWebsite;
	private TextView	txtOpen;
	private TextView	reviewHeaderText;
	private TextView	txtOpenHoursHeader;
	private TextView	txtOpenStatus;
	/**
	 * Seven day/time pairs, bound in layout order in bindViews; populateViews writes opening-hours
	 * entry i into index i of both arrays.
	 */
	private TextView[] txtDay;
	private TextView[] txtDayTime;

	private ProgressBar	prgLoading;
	private TextView	txtAlert;
	private ScrollView	detailScroll;

	private ViewPager imagePager;
	private CirclePageIndicator pageIndicator;
	private PhotoPagerAdapter pagerAdapter;

	private Typeface headerFont;
	private Typeface bodyFont;

	private Resources resources;
	/**
	 * Static so that the static PhotoPagerAdapter and PhotoFragment can read the current place. It
	 * holds an empty PlaceInfo from initServices and loadPlace until parsing succeeds and replaces
	 * it with the parsed one.
	 */
	private static PlaceInfo place;

	/**
	 * Raw display size in pixels, read once in readScreenSize; the width also sets the maxwidth of
	 * photo requests in PhotoFragment.
	 */
	private static int screenWidth;
	private static int screenHeight;

	/**
	 * Pixel sizes computed once in computeDimensions: spacings come from a percentage of the
	 * screen height, while paddings and icon sizes come from a percentage of the width.
	 */
	private int smallSpacing;
	private int mediumSpacing;
	private int largeSpacing;
	private int xLargeSpacing;
	private int verticalSpacing;
	private int starPadding;
	private int horizontalPadding;
	private int tinyPadding;
	private int largeTextPadding;

	private int avatarSize;
	private int starWidth;
	private int iconSize;
	private int smallIconSize;

	private int callIconSize;
	private int websiteIconSize;
	private int directionIconSize;
	private int pagerHeight;

	/**
	 * Static so PhotoFragment can share the same loader and display options as the activity.
	 */
	private static ImageLoader imageLoader;
	private static DisplayImageOptions photoOptions;
	private static DisplayImageOptions userImageOptions;
	private PlaceApi placeApi;
	private AppPrefs settings;
	private FavoritesDbHelper favoritesManager;
	/**
	 * Copied from PlaceApi in initServices and appended to each photo request URL that
	 * PhotoFragment builds.
	 */
	private static String apiKey="";
	private AdView adView;
	private String placeId="";
	/**
	 * Favorite state of the place at the moment populateViews showed it; updateFavoriteFlag
	 * compares the current state against this snapshot.
	 */
	boolean wasFavorite=false;
	/**
	 * From the from_favorite extra; updateFavoriteFlag only touches FavoriteFragment.reloadPending
	 * when this is true.
	 */
	boolean fromFavorite=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pixel sizes below are computed once from the display size and never recomputed, so
		// the screen is kept in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_place_detail);

		// Order matters: initServices supplies the resources and typefaces that bindViews uses,
		// readScreenSize must run before computeDimensions, and bindViews must finish before
		// loadPlace toggles the views it looks up.
		initServices();
		readScreenSize();
		computeDimensions();
		readIntentExtras();
		bindViews();
		loadPlace();
	}

	private void initServices(){
		// The activity itself serves as the shared context, and onClick also uses it to start the
		// share chooser and show error dialogs.
		appContext=PlaceDetailActivity.this;
		resources=appContext.getResources();

		placeApi=new PlaceApi(appContext);
		settings=new AppPrefs(appContext);
		favoritesManager=new FavoritesDbHelper(appContext);
		headerFont= UiUtils.getBoldTypeface(appContext);
		bodyFont=UiUtils.getRegularTypeface(appContext);
		photoOptions= UiUtils.getLocationImageOptions();
		userImageOptions=UiUtils.getDefaultUserImageOptions();
		imageLoader=ImageLoader.getInstance();
		apiKey=placeApi.getApiKey();
		// An empty PlaceInfo is assigned up front so that any code reading the static place before
		// the task returns sees an object rather than null.
		place=new PlaceInfo();
	}

	private void readScreenSize(){
		// Width and height come from the default display and feed computeDimensions and the photo
		// request width.
		Display screenDisplay = getWindowManager().getDefaultDisplay();
		screenWidth = screenDisplay.getWidth();
		screenHeight = screenDisplay.getHeight();
	}

	/**
	 * Each size is a percentage of the screen, truncated to an int. For a 1080x1920 screen,
	 * pagerHeight is 720, mediumSpacing is (int)20.006 = 20, horizontalPadding is (int)57.38 = 57,
	 * avatarSize is 168, iconSize is 40, starWidth is 50, smallIconSize is 33 and tinyPadding is
	 * 10.
	 */
	private void computeDimensions(){
		smallSpacing=(int)(screenHeight * 0.208 / 100.0);
		mediumSpacing=(int)(screenHeight * 1.042 / 100.0);
		verticalSpacing=(int)(screenHeight * 1.458 / 100.0);
		largeSpacing=(int)(screenHeight * 3.125 / 100.0);
		xLargeSpacing=(int)(screenHeight * 4.166 / 100.0);
		pagerHeight=(int)(screenHeight * 37.5 / 100.0);

		starPadding=(int)(screenWidth * 0.625 / 100.0);
		tinyPadding=(int)(screenWidth * 0.938 / 100.0);
		smallIconSize=(int)(screenWidth * 3.125 / 100.0);
		iconSize=(int)(screenWidth * 3.75 / 100.0);
		starWidth=(int)(screenWidth * 4.688 / 100.0);
		horizontalPadding=(int)(screenWidth * 5.313 / 100.0);
		callIconSize=(int)(screenWidth * 6.25 / 100.0);
		websiteIconSize=(int)(screenWidth * 6.875 / 100.0);
		// Uses integer arithmetic rather than a double cast; 1080*15/100 gives 16200/100 = 162,
		// and any remainder is dropped.
		directionIconSize=screenWidth * 15 / 100;
		avatarSize=(int)(screenWidth * 15.625 / 100.0);
		largeTextPadding=(int)(screenWidth * 17.188 / 100.0);
	}

	private void readIntentExtras(){
		// getExtras() must be non-null here. A missing place_id yields null, and a missing
		// from_favorite reads as false through Bundle's default.
		placeId=getIntent().getExtras().getString("place_id");
		fromFavorite=getIntent().getExtras().getBoolean("from_favorite");
	}

	/**
	 * Looks up each view, applies the typefaces and the pixel sizes from computeDimensions, and
	 * registers this activity as click listener for back, no-data, share, favorite, direction,
	 * call-now and open.
	 */
	private void bindViews(){
		//no data layout
		noDataLayout=(LinearLayout)findViewById(R.id.layout_back_no_data);
		// Twice tinyPadding on every side, which is 20 pixels on a 1080-wide screen.
		noDataLayout.setPadding(tinyPadding+tinyPadding, tinyPadding+tinyPadding, tinyPadding+tinyPadding, tinyPadding+tinyPadding);
		noDataLayout.setOnClickListener(this);

		noDataIcon=(ImageView)findViewById(R.id.img_back_no_data);
		// The icon is a square of avatarSize-iconSize, which is 168-40 = 128 at width 1080. The
		// padding of horizontalPadding minus two tinyPadding, 57-20 = 37, then leaves 128-74 = 54
		// pixels for the drawable. Back and share use the same rule.
		noDataIcon.getLayoutParams().width=avatarSize-iconSize;
		noDataIcon.getLayoutParams().height=avatarSize-iconSize;

		noDataIcon.setPadding(horizontalPadding-tinyPadding-tinyPadding, horizontalPadding-tinyPadding-tinyPadding, horizontalPadding-tinyPadding-tinyPadding, horizontalPadding-tinyPadding-tinyPadding);

		prgLoading=(ProgressBar)findViewById(R.id.progress_loading);
		prgLoading.getLayoutParams().height=avatarSize;
		prgLoading.getLayoutParams().width=avatarSize;

		txtAlert=(TextView)findViewById(R.id.txt_alert);
		txtAlert.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		txtAlert.setTypeface(bodyFont);
		detailScroll=(ScrollView)findViewById(R.id.scroll_detail);

		scrollLayout=(LinearLayout)findViewById(R.id.layout_scroll);

		//images
		imagePager=(ViewPager)findViewById(R.id.pager_image);
		// The photo pager takes 37.5 percent of the screen height, which is 720 pixels on a
		// 1920-high screen.
		imagePager.getLayoutParams().height=pagerHeight;

		pageIndicator=(CirclePageIndicator)findViewById(R.id.view_pager_indicator);
		pageIndicator.setPadding(smallIconSize, mediumSpacing, smallIconSize, mediumSpacing);

		// indicator radius of 4dp in pixels
		float radius = 4f * getResources().getDisplayMetrics().density;
		// At a density of 3 the 4dp radius becomes 12 pixels.
		pageIndicator.setRadius(radius);

		backLayout=(LinearLayout)findViewById(R.id.layout_back);
		backLayout.setPadding(tinyPadding+tinyPadding, tinyPadding+tinyPadding, tinyPadding+tinyPadding, tinyPadding+tinyPadding);
		backLayout.setOnClickListener(this);

		backIcon=(ImageView)findViewById(R.id.img_back);
		backIcon.getLayoutParams().width=avatarSize-iconSize;
		backIcon.getLayoutParams().height=avatarSize-iconSize;

		backIcon.setPadding(horizontalPadding-tinyPadding-tinyPadding, horizontalPadding-tinyPadding-tinyPadding, horizontalPadding-tinyPadding-tinyPadding, horizontalPadding-tinyPadding-tinyPadding);

		shareLayout=(LinearLayout)findViewById(R.id.layout_share);
		shareLayout.setPadding(tinyPadding+tinyPadding, tinyPadding+tinyPadding, tinyPadding+tinyPadding, tinyPadding+tinyPadding);
		shareLayout.setOnClickListener(this);

		shareIcon=(ImageView)findViewById(R.id.img_share);
		shareIcon.getLayoutParams().width=avatarSize-iconSize;
		shareIcon.getLayoutParams().height=avatarSize-iconSize;

		shareIcon.setPadding(horizontalPadding-tinyPadding-tinyPadding, horizontalPadding-tinyPadding-tinyPadding, horizontalPadding-tinyPadding-tinyPadding, horizontalPadding-tinyPadding-tinyPadding);

		//place name
		placeNameLayout=(LinearLayout)findViewById(R.id.layout_place_name);
		// The bottom padding is twice mediumSpacing, which is 40 pixels at height 1920; the name
		// text repeats the same amount as its top padding.
		placeNameLayout.setPadding(horizontalPadding, 0, 0, mediumSpacing*2);

		placeNameText=(TextView)findViewById(R.id.txt_place_name);
		placeNameText.setPadding(0, mediumSpacing*2, 0, verticalSpacing);
		placeNameText.setTypeface(headerFont);

		ratingText=(TextView)findViewById(R.id.txt_rating);
		ratingText.setPadding(0, smallSpacing, smallIconSize, 0);
		ratingText.setTypeface(bodyFont);

		imgStar1=(ImageView)findViewById(R.id.star1);
		// Header stars are starWidth wide and iconSize high with tinyPadding on the right, 50x40
		// with 10 pixels at width 1080; showStarRating picks their drawables.
		imgStar1.getLayoutParams().width = starWidth;
		imgStar1.getLayoutParams().height = iconSize;
		imgStar1.setPadding(0, 0, tinyPadding, 0);

		imgStar2=(ImageView)findViewById(R.id.star2);
		imgStar2.getLayoutParams().width = starWidth;
		imgStar2.getLayoutParams().height = iconSize;
		imgStar2.setPadding(0, 0, tinyPadding, 0);

		imgStar3=(ImageView)findViewById(R.id.star3);
		imgStar3.getLayoutParams().width = starWidth;
		imgStar3.getLayoutParams().height = iconSize;
		imgStar3.setPadding(0, 0, tinyPadding, 0);

		imgStar4=(ImageView)findViewById(R.id.star4);
		imgStar4.getLayoutParams().width = starWidth;
		imgStar4.getLayoutParams().height = iconSize;
		imgStar4.setPadding(0, 0, tinyPadding, 0);

		imgStar5=(ImageView)findViewById(R.id.star5);
		imgStar5.getLayoutParams().width = starWidth;
		imgStar5.getLayoutParams().height = iconSize;
		imgStar5.setPadding(0, 0, tinyPadding, 0);


		reviewCountText=(TextView)findViewById(R.id.txt_review_counts);
		reviewCountText.setPadding(smallIconSize, smallSpacing, 0, 0);
		reviewCountText.setTypeface(bodyFont);

		priceLevelText=(TextView)findViewById(R.id.txt_price_level);
		priceLevelText.setTypeface(bodyFont);
		priceLevelText.setPadding(0, mediumSpacing, 0, 0);

		favoriteIcon=(ImageView)findViewById(R.id.img_favorite);
		favoriteIcon.getLayoutParams().width=avatarSize;
		favoriteIcon.getLayoutParams().height=avatarSize;

		favoriteIcon.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
		favoriteIcon.setOnClickListener(this);

		addressHeaderText=(TextView)findViewById(R.id.txt_address_header);
		addressHeaderText.setTypeface(headerFont);
		addressHeaderText.setPadding(horizontalPadding, mediumSpacing, horizontalPadding, mediumSpacing);

		distanceText=(TextView)findViewById(R.id.txt_distance);
		distanceText.setTypeface(bodyFont);
		distanceText.setPadding(horizontalPadding, mediumSpacing, horizontalPadding, mediumSpacing);

		addressText=(TextView)findViewById(R.id.txt_address);
		addressText.setTypeface(bodyFont);

		addressText.setPadding(horizontalPadding, mediumSpacing*2, smallIconSize, mediumSpacing*2);

		directionIcon=(ImageView)findViewById(R.id.img_direction);
		// The direction icon square is directionIconSize plus two tinyPadding, 162+20 = 182 at
		// width 1080. Its inner padding of smallIconSize+tinyPadding, 43, leaves 96 pixels for the
		// drawable.
		directionIcon.getLayoutParams().width=directionIconSize+tinyPadding+tinyPadding;
		directionIcon.getLayoutParams().height=directionIconSize+tinyPadding+tinyPadding;

		directionIcon.setPadding(smallIconSize+tinyPadding, smallIconSize+tinyPadding, smallIconSize+tinyPadding, smallIconSize+tinyPadding);
		directionIcon.setOnClickListener(this);

		//contact
		contactHeaderLayout=(LinearLayout)findViewById(R.id.layout_header_contact);
		contactHeaderText=(TextView)findViewById(R.id.txt_contact_header);
		contactHeaderText.setTypeface(headerFont);
		contactHeaderText.setPadding(horizontalPadding, mediumSpacing, horizontalPadding, mediumSpacing);

		contactNoLayout=(LinearLayout)findViewById(R.id.layout_contact_no);
		contactNoLayout.setPadding(horizontalPadding, mediumSpacing*2, 0, mediumSpacing*2);

		imgCall=(ImageView)findViewById(R.id.img_call);
		imgCall.getLayoutParams().width = callIconSize;
		imgCall.getLayoutParams().height = callIconSize;

		//contact no
		txtContactNo=(TextView)findViewById(R.id.txt_contact_no);
		txtContactNo.setTypeface(bodyFont);
		txtContactNo.setPadding(horizontalPadding, 0, smallIconSize, 0);

		txtCallNow=(TextView)findViewById(R.id.btn_callnow);
		txtCallNow.setTypeface(bodyFont);
		txtCallNow.setPadding(smallIconSize, 0, horizontalPadding, 0);

		// The label is underlined across its whole length so the call-now text reads as a link;
		// the open label below gets the same treatment.
		SpannableString span= new SpannableString(resources.getString(R.string.button_call_now));
		span.setSpan(new UnderlineSpan(), 0, span.length(), 0);
		txtCallNow.setText(span);
		txtCallNow.setOnClickListener(this);


		//website
		websiteLayout=(LinearLayout)findViewById(R.id.layout_website);
		// The top padding is only mediumSpacing because the contact-number row normally sits
		// above; populateViews doubles it when that row is hidden.
		websiteLayout.setPadding(horizontalPadding, mediumSpacing, 0, mediumSpacing*2);

		imgWebsite=(ImageView)findViewById(R.id.img_website);
		imgWebsite.getLayoutParams().width = websiteIconSize;
		imgWebsite.getLayoutParams().height = websiteIconSize;

		txtWebsite=(TextView)findViewById(R.id.txt_website);
		txtWebsite.setTypeface(bodyFont);
		txtWebsite.setPadding(horizontalPadding, 0, smallIconSize, 0);

		txtOpen=(TextView)findViewById(R.id.btn_open);
		txtOpen.setTypeface(bodyFont);
		txtOpen.setPadding(smallIconSize, 0, horizontalPadding, 0);

		SpannableString spanOpen= new SpannableString(resources.getString(R.string.button_open));
		spanOpen.setSpan(new UnderlineSpan(), 0, spanOpen.length(), 0);
		txtOpen.setText(spanOpen);
		txtOpen.setOnClickListener(this);


		//open hours
		openHoursHeaderLayout=(LinearLayout)findViewById(R.id.layout_header_open_hours);
		txtOpenHoursHeader=(TextView)findViewById(R.id.txt_open_hours_header);
		txtOpenHoursHeader.setTypeface(headerFont);
		txtOpenHoursHeader.setPadding(horizontalPadding, mediumSpacing, horizontalPadding, mediumSpacing);

		txtOpenStatus=(TextView)findViewById(R.id.txt_open_status);
		txtOpenStatus.setTypeface(bodyFont);
		txtOpenStatus.setPadding(horizontalPadding, mediumSpacing, horizontalPadding, mediumSpacing);

		openHoursLayout=(LinearLayout)findViewById(R.id.layout_open_hours);
		openHoursLayout.setPadding(horizontalPadding, mediumSpacing*2, horizontalPadding, mediumSpacing*2);

		// Seven slots, one per weekday row in the layout; populateViews indexes them by
		// opening-hours entry.
		txtDay=new TextView[7];
		txtDayTime=new TextView[7];

		txtDay[0]=(TextView)findViewById(R.id.txt_day1);
		txtDay[0].setTypeface(bodyFont);
		txtDayTime[0]=(TextView)findViewById(R.id.txt_day1_time);
		txtDayTime[0].setTypeface(bodyFont);

		txtDay[1]=(TextView)findViewById(R.id.txt_day2);
		txtDay[1].setTypeface(bodyFont);
		txtDayTime[1]=(TextView)findViewById(R.id.txt_day2_time);
		txtDayTime[1].setTypeface(bodyFont);

		txtDay[2]=(TextView)findViewById(R.id.txt_day3);
		txtDay[2].setTypeface(bodyFont);
		txtDayTime[2]=(TextView)findViewById(R.id.txt_day3_time);
		txtDayTime[2].setTypeface(bodyFont);

		txtDay[3]=(TextView)findViewById(R.id.txt_day4);
		txtDay[3].setTypeface(bodyFont);
		txtDayTime[3]=(TextView)findViewById(R.id.txt_day4_time);
		txtDayTime[3].setTypeface(bodyFont);

		txtDay[4]=(TextView)findViewById(R.id.txt_day5);
		txtDay[4].setTypeface(bodyFont);
		txtDayTime[4]=(TextView)findViewById(R.id.txt_day5_time);
		txtDayTime[4].setTypeface(bodyFont);

		txtDay[5]=(TextView)findViewById(R.id.txt_day6);
		txtDay[5].setTypeface(bodyFont);
		txtDayTime[5]=(TextView)findViewById(R.id.txt_day6_time);
		txtDayTime[5].setTypeface(bodyFont);

		txtDay[6]=(TextView)findViewById(R.id.txt_day7);
		txtDay[6].setTypeface(bodyFont);
		txtDayTime[6]=(TextView)findViewById(R.id.txt_day7_time);
		txtDayTime[6].setTypeface(bodyFont);

		//reviews
		reviewsContainer=(LinearLayout)findViewById(R.id.layout_reviews);
		reviewHeaderText=(TextView)findViewById(R.id.txt_review_header);
		reviewHeaderText.setTypeface(headerFont);
		reviewHeaderText.setPadding(horizontalPadding, mediumSpacing, horizontalPadding, mediumSpacing);

		reviewsLayout=(LinearLayout)findViewById(R.id.layout_user_reviews);
		// The ad view stays hidden until adListener.onAdLoaded makes it visible. The request is
		// posted to the view's queue to run 300 ms later, after binding has finished.
		adView=(AdView)findViewById(R.id.adetailView);
		adView.setAdListener(adListener);
		adView.setVisibility(View.GONE);
		adView.postDelayed(new Runnable() {

			@Override
			public void run() {
				AdRequest adRequest=new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}, 300L);
	}

	/**
	 * Resets place and shows the loading state, with the no-data panel and progress visible and
	 * the alert and details hidden, before starting the fetch.
	 */
	private void loadPlace(){
		place=new PlaceInfo();
		noDataLayout.setVisibility(View.VISIBLE);
		prgLoading.setVisibility(View.VISIBLE);
		txtAlert.setVisibility(View.GONE);
		detailScroll.setVisibility(View.GONE);
		// AsyncTask runs doInBackground off the UI thread and then hands its result to
		// onPostExecute on the UI thread, where the views are touched.
		new LoadPlaceTask().execute();
	}

	/**
	 * A raw AsyncTask, so parameters and results are plain Objects. doInBackground returns the
	 * JSONObject from PlaceApi, and onPostExecute casts it back before parsing.
	 */
	private class LoadPlaceTask extends AsyncTask{

		protected JSONObject requestPlace(Object... params) {
			// Runs on the background thread. If the result is null, parsePlace's first getBoolean
			// throws, the catch reports it, and the alert shows the exception text.
			return placeApi.getPlaceDetails(placeId);
		}

		/**
		 * Expects is_success, and on success results.result holding the place fields, or a message
		 * on failure. Each optional field falls back to an empty string, 0 or 0.0 when its key is
		 * absent, so later equals("") checks can hide the matching sections.
		 */
		protected void parsePlace(JSONObject jsonObject) {
			try {

				if (jsonObject.getBoolean("is_success")) {
					JSONObject placeJson=jsonObject.getJSONObject("results").getJSONObject("result");
					PlaceInfo parsedPlace=new PlaceInfo();
					parsedPlace.setPlaceId(placeJson.has("place_id")?placeJson.getString("place_id"):"");
					parsedPlace.setName(placeJson.has("name")?placeJson.getString("name"):"");
					parsedPlace.setAddress(placeJson.has("formatted_address")?placeJson.getString("formatted_address"):"");
					// A missing rating becomes 0.0, which leaves all five stars empty in
					// showStarRating.
					parsedPlace.setRating(placeJson.has("rating")?placeJson.getDouble("rating"):0.0);
					// A missing price_level becomes 0, which makes populateViews hide the price
					// text.
					parsedPlace.setPriceLevel(placeJson.has("price_level")?placeJson.getInt("price_level"):0);
					// When geometry is present it must contain location.lat and location.lng, or
					// the outer catch turns the failure into an alert.
					parsedPlace.setLatitude(placeJson.has("geometry")? placeJson.getJSONObject("geometry").getJSONObject("location").getDouble("lat"):0.0);
					parsedPlace.setLongitude(placeJson.has("geometry")? placeJson.getJSONObject("geometry").getJSONObject("location").getDouble("lng"):0.0);
					parsedPlace.setWebsite(placeJson.has("website")?placeJson.getString("website"):"");
					parsedPlace.setUrl(placeJson.has("url")?placeJson.getString("url"):"");
					parsedPlace.setPhone(placeJson.has("international_phone_number")?placeJson.getString("international_phone_number"):"");
					// JSONObject.getString converts a JSON boolean to "true" or "false", which are
					// the strings populateViews compares. If opening_hours lacks open_now,
					// getString throws and the outer catch shows the alert.
					parsedPlace.setOpenNow(placeJson.has("opening_hours")?placeJson.getJSONObject("opening_hours").getString("open_now"):"");

					// weekday_text entries are copied in array order, and populateViews puts entry
					// i on day row i.
					if(placeJson.has("opening_hours") && placeJson.getJSONObject("opening_hours").has("weekday_text")) {
						ArrayList<String> openTime=new ArrayList<String>();
						for (int i = 0; i < placeJson.getJSONObject("opening_hours").getJSONArray("weekday_text").length(); i++) {
							openTime.add(placeJson.getJSONObject("opening_hours").getJSONArray("weekday_text").getString(i));
						}
						parsedPlace.setOpeningHours(openTime);
					}
					// The first photo reference replaces the icon URL when photos exist, and hasPhoto
					// is set true only then. An empty photos array makes getJSONObject(0) throw
					// inside this inner try. The icon and false are then kept and parsing goes on.
					String strPhoto=placeJson.has("icon")?placeJson.getString("icon"):"" ;
					parsedPlace.setHasPhoto(false);
					try {

						if(placeJson.has("photos")){
							// Only the first photo's reference is read here to serve as the main
							// image.
							strPhoto=placeJson.getJSONArray("photos").getJSONObject(0).getString("photo_reference");
							parsedPlace.setHasPhoto(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					parsedPlace.setImage(strPhoto);

					// Every photo reference is collected in order, one per pager page. Unlike the
					// first-photo lookup above, a failure here reaches the outer catch and aborts
					// parsing.
					if(placeJson.has("photos")) {
						ArrayList<String> photos=new ArrayList<String>();
						for (int i = 0; i < placeJson.getJSONArray("photos").length(); i++) {
							photos.add(placeJson.getJSONArray("photos").getJSONObject(i).getString("photo_reference"));
						}
						parsedPlace.setPhotoReferences(photos);
					}
					// When no reference was collected, one empty reference is added so the pager
					// always has one page; PhotoFragment then passes the empty string to the image
					// loader.
					if(parsedPlace.getPhotoReferences().size()<=0){
						parsedPlace.getPhotoReferences().add("");
					}

					// Each review's author, photo URL, rating and text fall back to an empty
					// string or 0.0 independently when the key is missing.
					if(placeJson.has("reviews")) {
						ArrayList<PlaceSummary> reviews=new ArrayList<PlaceSummary>();
						for (int i = 0; i < placeJson.getJSONArray("reviews").length(); i++) {
							PlaceSummary review=new PlaceSummary();
							review.setAuthorName(placeJson.getJSONArray("reviews").getJSONObject(i).has("author_name")?placeJson.getJSONArray("reviews").getJSONObject(i).getString("author_name"):"");
							review.setProfilePhotoUrl(placeJson.getJSONArray("reviews").getJSONObject(i).has("profile_photo_url")?placeJson.getJSONArray("reviews").getJSONObject(i).getString("profile_photo_url"):"");
							review.setRating(placeJson.getJSONArray("reviews").getJSONObject(i).has("rating")?placeJson.getJSONArray("reviews").getJSONObject(i).getDouble("rating"):0.0);
							review.setText(placeJson.getJSONArray("reviews").getJSONObject(i).has("text")?placeJson.getJSONArray("reviews").getJSONObject(i).getString("text"):"");
							reviews.add(review);
						}
						parsedPlace.setReviews(reviews);

					}

					// place is assigned before populateViews because both it and the pager pages
					// read the static field.
					place=parsedPlace;
					populateViews();
				} else {
					// A response with is_success false shows the server's message in the alert
					// text.
					showAlert(jsonObject.getString("message"));
				}
			} catch(Exception e){
				e.printStackTrace();
				// Any parsing failure puts the exception's toString() into the alert, with the
				// loading indicator hidden.
				showAlert(e.toString());
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestPlace(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			parsePlace((JSONObject)result);
		}
	}

	/* Marks the favorites list for reload
	when the favorite status was changed here */
	private void updateFavoriteFlag(){
		// reloadPending is recomputed on every call: it is reset to false, then set to true only
		// when the current favorite state differs from wasFavorite. For example, opening a
		// favorite from that list, removing it and going back sets it to true, while toggling
		// twice leaves it false.
		if(fromFavorite){
			FavoriteFragment.reloadPending=false;
			if(place!=null && place.isFavorite()!=wasFavorite){
				FavoriteFragment.reloadPending=true;
			}
		}
	}

	/**
	 * Only onAdLoaded and onAdClosed act: the first shows the ad view and the second hides it
	 * again; the other callbacks are empty.
	 */
	AdListener adListener=new AdListener() {

		@Override
		public void onAdLoaded() {
			PlaceDetailActivity.this.adView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {

		}

		@Override
		public void onAdOpened() {

		}

		@Override
		public void onAdClosed() {
			PlaceDetailActivity.this.adView.setVisibility(View.GONE);
		}

		@Override
		public void onAdLeftApplication() {

		}
	};

	/**
	 * Switches to the error state, showing the no-data panel and message and hiding the progress
	 * and details. The no-data panel is clickable and finishes the activity through onClick.
	 */
	private void showAlert(String errorMessage){
		try {

			noDataLayout.setVisibility(View.VISIBLE);
			prgLoading.setVisibility(View.GONE);
			txtAlert.setText(errorMessage);
			txtAlert.setVisibility(View.VISIBLE);
			detailScroll.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void populateViews(){
		// A new adapter is attached on each call, and the indicator is bound to the pager after
		// the adapter is set.
		pagerAdapter=new PhotoPagerAdapter(getSupportFragmentManager());
		imagePager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(imagePager);
		placeNameText.setText(place.getName());
		// The raw double is shown as is, so 4.3 displays as "4.3" and 4 displays as "4.0".
		ratingText.setText(""+place.getRating());
		showStarRating(place.getRating());
		// The count is the number of reviews parsed from this response.
		reviewCountText.setText("("+place.getReviews().size()+" reviews)");
		if(place.getPriceLevel()==0){
			priceLevelText.setVisibility(View.GONE);
		} else {
			// A format like %03d zero-pads 0 to three digits, giving "000", and replacing each 0
			// yields "$$$". A price level of 1 gives "%01d", "0" and then "$".
			priceLevelText.setText("Price-level: "+String.format("%0"+place.getPriceLevel()+"d", 0).replace("0", "$"));
		}

		// Favorite state comes from FavoritesDbHelper keyed by place id, because the parsed JSON
		// never sets it.
		if(favoritesManager.isFavorite(place.getPlaceId())){
			place.setFavorite(true);
		}

		// Snapshot taken after the database check so that updateFavoriteFlag can detect a change
		// made on this screen.
		wasFavorite=place.isFavorite();
		if(place.isFavorite()){
			favoriteIcon.setImageResource(R.drawable.favorite_fill);
		} else {
			favoriteIcon.setImageResource(R.drawable.favorite);
		}

		addressText.setText(place.getAddress());

		// The contact header is hidden only when both phone and website are empty; each row below
		// is then hidden on its own.
		if(place.getPhone().equals("") && place.getWebsite().equals("")){
			contactHeaderLayout.setVisibility(View.GONE);
		}

		if(place.getPhone().equals("")){
			contactNoLayout.setVisibility(View.GONE);
			// With the phone row gone, the website row becomes the first contact row and takes the
			// doubled top spacing that the phone row had.
			websiteLayout.setPadding(horizontalPadding, mediumSpacing*2, 0, mediumSpacing*2);
		} else {
			txtContactNo.setText(place.getPhone());
		}

		if(place.getWebsite().equals("")){
			websiteLayout.setVisibility(View.GONE);
		} else {
			txtWebsite.setText(place.getWebsite());
		}

		// An empty openNow means opening_hours was absent, so the whole section is hidden.
		if(place.getOpenNow().equals("")){
			openHoursHeaderLayout.setVisibility(View.GONE);
			openHoursLayout.setVisibility(View.GONE);
		} else {

			// Only the exact strings "true" and "false" set a status text and colour; any other
			// value leaves the status view as the layout defines it.
			if(place.getOpenNow().equals("true")){
				txtOpenStatus.setText(resources.getString(R.string.open_status_true));
				txtOpenStatus.setTextColor(resources.getColor(R.color.colorplaceopen));
			} else if(place.getOpenNow().equals("false")){
				txtOpenStatus.setText(resources.getString(R.string.open_status_false));
				txtOpenStatus.setTextColor(resources.getColor(R.color.colorplaceclosed));
			}

			try {

				// For an entry like "Mon: 9-12, 14-18", the day text is the part before the first
				// colon, "Mon". The rest, which keeps the colon, splits on commas into ": 9-12"
				// and " 14-18", and these are joined with a newline and a space.
				for(int i=0;i<place.getOpeningHours().size();i++){
					txtDay[i].setText(place.getOpeningHours().get(i).substring(0, place.getOpeningHours().get(i).indexOf(":")));
					String[] timeParts=place.getOpeningHours().get(i).substring(place.getOpeningHours().get(i).indexOf(":")).split(",");
					String times="";
					for(int j=0;j<timeParts.length;j++){
						times+=(times.equals("")?"":"\n ")+""+timeParts[j];
					}
					txtDayTime[i].setText(times);
				}
			} catch (Exception e) {
				// malformed opening hours are left as they are
			}

		}

		// One inflated row is added per parsed review. With none, both the reviews container and
		// its inner list are hidden.
		if(place.getReviews().size()>0){
			for(int i=0;i<place.getReviews().size();i++){
				reviewsLayout.addView(createReviewView(i));
			}
		} else {
			reviewsContainer.setVisibility(View.GONE);
			reviewsLayout.setVisibility(View.GONE);
		}

		// The distance text is cleared here and set nowhere else in this activity.
		distanceText.setText("");
		// Switch from the loading panel to the filled-in scroll view.
		noDataLayout.setVisibility(View.GONE);
		prgLoading.setVisibility(View.GONE);
		txtAlert.setVisibility(View.GONE);
		detailScroll.setVisibility(View.VISIBLE);

		try {
			// The hint sequence over the direction, share and favorite icons runs only while the
			// preference says this is the first detail view. The sequence id "S13" is passed to
			// MaterialShowcaseSequence as given, and the ShowcaseConfig colours are set on the
			// same object after setConfig.
			if(settings.isFirstTimeDetail()){
				ShowcaseConfig config=new ShowcaseConfig();
				config.setDelay(500l);
				MaterialShowcaseSequence sequence=new MaterialShowcaseSequence(this, "S13");
				sequence.setConfig(config);
				config.setContentTextColor(resources.getColor(R.color.colortextwhite));
				config.setDismissTextColor(resources.getColor(R.color.colororange));
				sequence.addSequenceItem(directionIcon, resources.getString(R.string.hint_direction), bodyFont, resources.getString(R.string.button_got_it), headerFont);
				sequence.addSequenceItem(shareIcon, resources.getString(R.string.hint_share), bodyFont, resources.getString(R.string.button_got_it), headerFont);
				sequence.addSequenceItem(favoriteIcon, resources.getString(R.string.hint_favorite), bodyFont, resources.getString(R.string.button_got_it), headerFont);
				sequence.start();
				// The preference is cleared right after the sequence starts, so later openings
				// skip the hints.
				settings.setFirstTimeDetail(false);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One page per entry in place.getPhotoReferences(), which has at least one entry once parsing
	 * succeeds.
	 */
	private static class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new PhotoFragment holding only its index; the photo is looked up from
			// the static place when the view is created.
			return PhotoFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// One page per photo reference of the static place, with at least one once parsing
			// succeeds.
			return place.getPhotoReferences().size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are recreated on data change.
			return POSITION_NONE;
		}
	}

	public static class PhotoFragment extends Fragment{

		/**
		 * Index into place.getPhotoReferences(). It stays 0 when the fragment is built through the
		 * no-argument constructor.
		 */
		int position;

		/**
		 * The no-argument constructor exists for the framework, which rebuilds fragments without
		 * arguments.
		 */
		public PhotoFragment(){
			super();
		}

		@SuppressLint("ValidFragment")
		public PhotoFragment(int position){
			super();
			this.position=position;
		}

		/**
		 * Only onLoadingComplete acts. It stores the loaded bitmap under imageTag when shouldSave
		 * is true and UiUtils still reports no stored path, so an image already saved by the time
		 * loading finishes is not written again.
		 */
		private ImageLoadingListener createImageListener(final boolean shouldSave, final String imageTag) {
			return new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (shouldSave && UiUtils.getImagePath(appContext, imageTag).equals("")){
						UiUtils.saveBitmap(appContext, imageTag, loadedImage);

					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			};
		}

		/**
		 * Builds the fragment through the position constructor, which sets the page index directly
		 * instead of through arguments.
		 */
		public static PhotoFragment newInstance(int position){

			return new PhotoFragment(position);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View rootView = inflater.inflate(R.layout.fragment_image, container, false);
			try {
				final ImageView imgPlace=(ImageView)rootView.findViewById(R.id.img_place);

				// This default stays only when place is null or the position lies beyond the
				// reference list; an empty reference replaces it with the empty string.
				String photoUrl="file://p";
				boolean needToSave=false;

				if(place!=null && place.getPhotoReferences().size()>position){
					photoUrl=place.getPhotoReferences().get(position);

					if(!place.getPhotoReferences().get(position).equals("")){

						// A stored photo is keyed by place id and page index, for example "abc_2"
						// for page 2 of place "abc". UiUtils.getImagePath returns an empty string
						// when nothing is stored under that key.
						String fileName=UiUtils.getImagePath(appContext, place.getPlaceId()+"_"+position);
						if(fileName.equals("")){
							needToSave=true;
							// maxwidth is half the screen width, 540 on a 1080-pixel screen. Only
							// this branch sets needToSave. A photo is therefore written once under
							// placeId+"_"+position, the place id and page index, and later loads
							// read the stored file.
							photoUrl="https://maps.googleapis.com/maps/api/place/photo?maxwidth="+(screenWidth/2)+"&photoreference="+place.getPhotoReferences().get(position)+"&key="+apiKey;
						} else {
							// A stored copy is read from disk, and needToSave stays false so the
							// listener writes nothing.
							photoUrl="file://"+fileName;
						}
					}
				}

				// The tag is built again from place id and position for the listener. Any
				// exception in this block is printed, and the inflated view is returned without an
				// image.
				imageLoader.displayImage(photoUrl, imgPlace, photoOptions, createImageListener(needToSave, place.getPlaceId()+"_"+position));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return rootView;
		}
	}

	/**
	 * Resets all five stars to empty, then fills whole stars up to the integer part and a half
	 * star for any fraction. For example 3.5 gives three full stars and a half fourth, and 4.0
	 * gives four full stars. A value of 0, below 0 or above 5 matches no branch and leaves all
	 * stars empty.
	 */
	private void showStarRating(double rating){
		imgStar1.setImageResource(R.drawable.empty_star);
		imgStar2.setImageResource(R.drawable.empty_star);
		imgStar3.setImageResource(R.drawable.empty_star);
		imgStar4.setImageResource(R.drawable.empty_star);
		imgStar5.setImageResource(R.drawable.empty_star);

		if(rating>0 && rating<1){
			imgStar1.setImageResource(R.drawable.halfstar);
		} else if(rating==1){
			imgStar1.setImageResource(R.drawable.full_star);
		} else if(rating>1 && rating<2){
			imgStar1.setImageResource(R.drawable.full_star);
			imgStar2.setImageResource(R.drawable.halfstar);
		} else if(rating==2){
			imgStar1.setImageResource(R.drawable.full_star);
			imgStar2.setImageResource(R.drawable.full_star);
		} else if(rating>2 && rating<3){
			imgStar1.setImageResource(R.drawable.full_star);
			imgStar2.setImageResource(R.drawable.full_star);
			imgStar3.setImageResource(R.drawable.halfstar);
		} else if(rating==3){
			imgStar1.setImageResource(R.drawable.full_star);
			imgStar2.setImageResource(R.drawable.full_star);
			imgStar3.setImageResource(R.drawable.full_star);
		} else if(rating>3 && rating<4){
			imgStar1.setImageResource(R.drawable.full_star);
			imgStar2.setImageResource(R.drawable.full_star);
			imgStar3.setImageResource(R.drawable.full_star);
			imgStar4.setImageResource(R.drawable.halfstar);
		} else if(rating==4){
			imgStar1.setImageResource(R.drawable.full_star);
			imgStar2.setImageResource(R.drawable.full_star);
			imgStar3.setImageResource(R.drawable.full_star);
			imgStar4.setImageResource(R.drawable.full_star);
		} else if(rating>4 && rating<5){
			imgStar1.setImageResource(R.drawable.full_star);
			imgStar2.setImageResource(R.drawable.full_star);
			imgStar3.setImageResource(R.drawable.full_star);
			imgStar4.setImageResource(R.drawable.full_star);
			imgStar5.setImageResource(R.drawable.halfstar);
		} else if(rating==5){
			imgStar1.setImageResource(R.drawable.full_star);
			imgStar2.setImageResource(R.drawable.full_star);
			imgStar3.setImageResource(R.drawable.full_star);
			imgStar4.setImageResource(R.drawable.full_star);
			imgStar5.setImageResource(R.drawable.full_star);
		}

	}

	/**
	 * Builds one review row from the place's review at the given index. The row is inflated
	 * without a parent and then added by populateViews.
	 */
	private View createReviewView(int position){
		PlaceSummary review=place.getReviews().get(position);
		// Inflated with a null parent, so sizes set in the layout's root attributes are not
		// applied from a container; the code sets the child sizes explicitly below.
		View v=getLayoutInflater().inflate(R.layout.row_place_review, null);

		LinearLayout layoutView=(LinearLayout)v.findViewById(R.id.layout_view);
		// The left padding is horizontalPadding plus the avatar width plus the info column's left
		// padding. At width 1080 that is 57 + (168-50) + 40 = 215 pixels, which lines this view up
		// with the review text.
		layoutView.setPadding(horizontalPadding+avatarSize-starWidth+iconSize, 0, horizontalPadding, 0);
		// The first review row hides this view, while every later row shows it.
		if(position==0){
			layoutView.setVisibility(View.GONE);
		}

		LinearLayout reviewLayout=(LinearLayout)v.findViewById(R.id.layout_review);
		reviewLayout.setPadding(horizontalPadding, verticalSpacing, horizontalPadding, verticalSpacing);

		CircleImageView imgUser=(CircleImageView)v.findViewById(R.id.img_user);
		// The avatar is a square of avatarSize-starWidth, which is 168-50 = 118 pixels at width
		// 1080.
		imgUser.getLayoutParams().width = avatarSize-starWidth;
		imgUser.getLayoutParams().height = avatarSize-starWidth;

		imageLoader.displayImage(review.getProfilePhotoUrl(), imgUser, userImageOptions);
		LinearLayout infoLayout=(LinearLayout)v.findViewById(R.id.layout_info);
		infoLayout.setPadding(iconSize, 0, 0, 0);

		TextView txtUserName=(TextView)v.findViewById(R.id.txt_name);
		txtUserName.setText(review.getAuthorName());
		txtUserName.setPadding(0, 0, 0, smallSpacing*3);
		txtUserName.setTypeface(headerFont);

		TextView txtReview=(TextView)v.findViewById(R.id.txt_review);
		txtReview.setText(review.getText());
		txtReview.setTypeface(bodyFont);
		txtReview.setPadding(0, smallSpacing*3, 0, 0);

		ImageView imgReviewStar1=(ImageView)v.findViewById(R.id.star1);
		// Review stars are smaller than the header stars, iconSize by smallIconSize, which is
		// 40x33 at width 1080, with starPadding on the right.
		imgReviewStar1.getLayoutParams().width = iconSize;
		imgReviewStar1.getLayoutParams().height = smallIconSize;
		imgReviewStar1.setPadding(0, 0, starPadding, 0);

		ImageView imgReviewStar2=(ImageView)v.findViewById(R.id.star2);
		imgReviewStar2.getLayoutParams().width = iconSize;
		imgReviewStar2.getLayoutParams().height = smallIconSize;
		imgReviewStar2.setPadding(0, 0, starPadding, 0);

		ImageView imgReviewStar3=(ImageView)v.findViewById(R.id.star3);
		imgReviewStar3.getLayoutParams().width = iconSize;
		imgReviewStar3.getLayoutParams().height = smallIconSize;
		imgReviewStar3.setPadding(0, 0, starPadding, 0);

		ImageView imgReviewStar4=(ImageView)v.findViewById(R.id.star4);
		imgReviewStar4.getLayoutParams().width = iconSize;
		imgReviewStar4.getLayoutParams().height = smallIconSize;
		imgReviewStar4.setPadding(0, 0, starPadding, 0);

		ImageView imgReviewStar5=(ImageView)v.findViewById(R.id.star5);
		imgReviewStar5.getLayoutParams().width = iconSize;
		imgReviewStar5.getLayoutParams().height = smallIconSize;
		imgReviewStar5.setPadding(0, 0, starPadding, 0);

		imgReviewStar1.setImageResource(R.drawable.empty_star);
		imgReviewStar2.setImageResource(R.drawable.empty_star);
		imgReviewStar3.setImageResource(R.drawable.empty_star);
		imgReviewStar4.setImageResource(R.drawable.empty_star);
		imgReviewStar5.setImageResource(R.drawable.empty_star);

		// Same star rule as showStarRating, applied to the review's rating.
		double rating=review.getRating();
		if(rating>0 && rating<1){
			imgReviewStar1.setImageResource(R.drawable.halfstar);
		} else if(rating==1){
			imgReviewStar1.setImageResource(R.drawable.full_star);
		} else if(rating>1 && rating<2){
			imgReviewStar1.setImageResource(R.drawable.full_star);
			imgReviewStar2.setImageResource(R.drawable.halfstar);
		} else if(rating==2){
			imgReviewStar1.setImageResource(R.drawable.full_star);
			imgReviewStar2.setImageResource(R.drawable.full_star);
		} else if(rating>2 && rating<3){
			imgReviewStar1.setImageResource(R.drawable.full_star);
			imgReviewStar2.setImageResource(R.drawable.full_star);
			imgReviewStar3.setImageResource(R.drawable.halfstar);
		} else if(rating==3){
			imgReviewStar1.setImageResource(R.drawable.full_star);
			imgReviewStar2.setImageResource(R.drawable.full_star);
			imgReviewStar3.setImageResource(R.drawable.full_star);
		} else if(rating>3 && rating<4){
			imgReviewStar1.setImageResource(R.drawable.full_star);
			imgReviewStar2.setImageResource(R.drawable.full_star);
			imgReviewStar3.setImageResource(R.drawable.full_star);
			imgReviewStar4.setImageResource(R.drawable.halfstar);
		} else if(rating==4){
			imgReviewStar1.setImageResource(R.drawable.full_star);
			imgReviewStar2.setImageResource(R.drawable.full_star);
			imgReviewStar3.setImageResource(R.drawable.full_star);
			imgReviewStar4.setImageResource(R.drawable.full_star);
		} else if(rating>4 && rating<5){
			imgReviewStar1.setImageResource(R.drawable.full_star);
			imgReviewStar2.setImageResource(R.drawable.full_star);
			imgReviewStar3.setImageResource(R.drawable.full_star);
			imgReviewStar4.setImageResource(R.drawable.full_star);
			imgReviewStar5.setImageResource(R.drawable.halfstar);
		} else if(rating==5){
			imgReviewStar1.setImageResource(R.drawable.full_star);
			imgReviewStar2.setImageResource(R.drawable.full_star);
			imgReviewStar3.setImageResource(R.drawable.full_star);
			imgReviewStar4.setImageResource(R.drawable.full_star);
			imgReviewStar5.setImageResource(R.drawable.full_star);
		}

		return v;
	}

	@Override
	public void onBackPressed() {
		// Leaving through the system back key also runs updateFavoriteFlag, as the back and
		// no-data buttons do in onClick, so the flag is updated whichever of these routes closes
		// the screen.
		super.onBackPressed();
		updateFavoriteFlag();
	}

	@Override
	public void onClick(View v) {
		// Each check below compares the clicked view by identity. The checks are separate ifs
		// rather than else-ifs, and only one view can match a click.
		if(v==backLayout || v==noDataLayout){
			updateFavoriteFlag();
			finish();
		}

		if(v==shareLayout){
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// The shared text is the place's url field, or an empty string when the response had
			// none.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, place.getUrl());
			appContext.startActivity(Intent.createChooser(sharingIntent, "Share using"));
		}

		if(v==favoriteIcon){
			// Toggles the stored favorite. The icon and place.isFavorite() change only when the
			// database call reports success; on failure a dialog is shown and the state is kept.
			if(place.isFavorite()){
				boolean isRemoved=favoritesManager.removeFavorite(place.getPlaceId());
				if(!isRemoved){
					//show error
					UiUtils.showMessageDialog(appContext, resources, bodyFont, headerFont,resources.getString(R.string.alert_something_wrong));
				} else {
					favoriteIcon.setImageResource(R.drawable.favorite);
					place.setFavorite(false);
				}
			} else {
				boolean isAdded=favoritesManager.addFavorite(place);
				if(!isAdded){
					//show error
					UiUtils.showMessageDialog(appContext, resources, bodyFont, headerFont,resources.getString(R.string.alert_something_wrong));
				} else {
					favoriteIcon.setImageResource(R.drawable.favorite_fill);
					place.setFavorite(true);
				}
			}
		}

		// The place name goes through Uri.encode so that spaces and reserved characters stay
		// inside the destination parameter of the query.
		if(v==directionIcon){

			// The destination is the place name plus its id. Travel mode 0 means driving and any
			// other value walking. The origin is the coordinates GlobalApplication holds.
			Intent mapIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.google.com/maps/dir/?api=1&origin="+GlobalApplication.getLatitude()+","+GlobalApplication.getLongitude()+"&destination="+Uri.encode(place.getName())+"&destination_place_id="+place.getPlaceId()+"&travelmode="+(settings.getTravelMode()==0?"driving":"walking")));
			startActivity(mapIntent);
		}

		if(v==txtCallNow){
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			intent.setData(Uri.parse("tel:"+place.getPhone()));
			startActivity(intent);
		}

		if(v==txtOpen){
			Intent webIntent = new Intent(Intent.ACTION_VIEW);
			// The website string from the response is parsed as given and opened with ACTION_VIEW.
			webIntent.setData(Uri.parse(place.getWebsite()));
			startActivity(webIntent);
		}
	}
}
