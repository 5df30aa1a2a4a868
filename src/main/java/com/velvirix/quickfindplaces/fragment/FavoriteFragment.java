/*
 * Shows the user's saved favorite places in a list, with a progress spinner and a single alert
 * text as the two other states. onCreateView sets up the context, typefaces and database helper,
 * derives sizes from the screen width, binds and sizes the views, and then starts loading. Loading
 * waits half a second, requests an ad, and checks for a location fix and a network connection.
 * Only after that does it read favorites from the database on a background thread and fill the
 * list on the main thread. The static reloadPending flag lets other screens ask for a reload the
 * next time this fragment resumes.
 */
package com.velvirix.quickfindplaces.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.activity.HomeActivity;
import com.velvirix.quickfindplaces.adapter.PlaceAdapter;
import com.velvirix.quickfindplaces.application.GlobalApplication;
import com.velvirix.quickfindplaces.db.FavoritesDbHelper;
import com.velvirix.quickfindplaces.model.PlaceInfo;
import com.velvirix.quickfindplaces.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment implements View.OnClickListener {

    String tag = "FavoriteFragment";
    private int screenWidth, screenHeight, padding, iconSize;

    private Context context;
    private Resources resources;

    private TextView headerText, alertText;
    private ImageView menuButton;
    private ProgressBar loadingIndicator;
    private RecyclerView placesList;
    private PlaceAdapter placeAdapter;
    private Typeface headerTypeface, alertTypeface;

    private FavoritesDbHelper placeStore;
    /**
     * This is the same list object that bindViews hands to PlaceAdapter. It is only ever cleared
     * and refilled in place, never reassigned.
     */
    private List<PlaceInfo> favorites = new ArrayList<>();

    /**
     * Static, so any screen can set it without holding a reference to this fragment. onResume
     * clears it and reloads, and initState clears it because a full load is about to run.
     */
    public static boolean reloadPending;

    private HomeActivity homeActivity;
    private AdView adView;

    public FavoriteFragment() {
    }

    public static FavoriteFragment newInstance(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        return new FavoriteFragment(screenWidth, screenHeight, homeActivity);
    }

    @SuppressLint("ValidFragment")
    public FavoriteFragment(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.homeActivity = homeActivity;
    }

    /**
     * Both sizes scale with screen width only. At 320 px wide, padding is (int)(320*5.313/100) =
     * 17 and iconSize is 320*15.625/100 = 50.
     */
    private void computeSizes() {
        this.padding = (int) (this.screenWidth * 5.313 / 100);
        this.iconSize = (int) (this.screenWidth * 15.625 / 100);
    }

    private void startLoading() {
        // Empties the app-wide places list shared through GlobalApplication before this screen
        // loads.
        GlobalApplication.places.clear();
        this.loadingIndicator.setVisibility(View.VISIBLE);
        this.alertText.setVisibility(View.GONE);
        this.placesList.setVisibility(View.GONE);

        // The work is posted 500 ms later on the list view, so the spinner shows first. The
        // runnable reads context and resources, which initState sets.
        this.placesList.postDelayed(new Runnable() {
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                // Coordinates of exactly 0,0 count as having no location fix. Without network
                // the network alert wins; otherwise the location alert is shown.
                if ((GlobalApplication.getLatitude() == 0.0d && GlobalApplication.getLongitude() == 0.0d) || !UiUtils.isNetworkAvailable(context)) {
                    showAlert(UiUtils.isNetworkAvailable(context) ? resources.getString(R.string.alert_no_location) : resources.getString(R.string.alert_no_network));
                    return;
                }
                // Reached only with a coordinate pair other than 0,0 and a network connection.
                new LoadPlacesTask().execute();
            }
        }, 500);
    }

    private void bindViews(View view) {
        this.menuButton = (ImageView) view.findViewById(R.id.img_menu);
        this.menuButton.getLayoutParams().width = this.iconSize;
        this.menuButton.getLayoutParams().height = this.iconSize;
        this.menuButton.setPadding(this.padding, this.padding, this.padding, this.padding);
        this.menuButton.setOnClickListener(this);

        this.headerText = (TextView) view.findViewById(R.id.txt_header);
        this.headerText.setPadding(this.padding, 0, 0, 0);
        this.headerText.setTypeface(this.headerTypeface);

        this.loadingIndicator = (ProgressBar) view.findViewById(R.id.progress_loading);
        this.loadingIndicator.getLayoutParams().height = this.iconSize;
        this.loadingIndicator.getLayoutParams().width = this.iconSize;

        this.alertText = (TextView) view.findViewById(R.id.txt_alert);
        this.alertText.setPadding(this.padding, 0, this.padding, 0);
        this.alertText.setTypeface(this.alertTypeface);
        this.alertText.setVisibility(View.GONE);

        this.placesList = (RecyclerView) view.findViewById(R.id.list_places);
        this.placesList.setLayoutManager(new LinearLayoutManager(this.context));
        this.placeAdapter = new PlaceAdapter(this.context, this.favorites, this.screenWidth, this.screenHeight, true);
        this.placesList.setAdapter(this.placeAdapter);
        this.placesList.setVisibility(View.GONE);

        // The ad view starts hidden, and adListener shows it only once an ad has loaded.
        this.adView = (AdView) view.findViewById(R.id.adfavoriteView);
        this.adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);

    }

    /**
     * Shared end state for a missing fix, a missing network, an empty result or an error: the
     * spinner and list are hidden and msg is shown in their place.
     */
    private void showAlert(String msg) {
        this.loadingIndicator.setVisibility(View.GONE);
        this.alertText.setText(msg);
        this.alertText.setVisibility(View.VISIBLE);
        this.placesList.setVisibility(View.GONE);
    }

    private void initState() {
        this.context = getActivity();
        this.resources = this.context.getResources();
        this.placeStore = new FavoritesDbHelper(this.context);
        this.headerTypeface = UiUtils.getBoldTypeface(this.context);
        this.alertTypeface = UiUtils.getRegularTypeface(this.context);
        // Drops entries left from an earlier view creation, since the fragment instance and its
        // list can outlive its view.
        this.favorites.clear();
        reloadPending = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        // Order matters here. bindViews needs the context, typefaces and sizes set by the two
        // calls before it, and startLoading needs the bound views.
        initState();
        computeSizes();
        bindViews(view);
        startLoading();

        return view;
    }

    public void onClick(View view) {
        if (view == this.menuButton) {
            this.homeActivity.openDrawer();
        }
    }

    // Reloads the favorites when another screen has flagged a change.
    @Override
    public void onResume() {
        super.onResume();
        // Unlike startLoading, this path skips the delay and the location and network check. Any
        // exception from the ad request or the task start is caught and ignored.
        if (reloadPending) {
            reloadPending = false;
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                new LoadPlacesTask().execute();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground reads the favorites off the main thread, and onPostExecute,
     * which runs on the main thread, casts the result back to a list and shows it.
     */
    private class LoadPlacesTask extends AsyncTask {

        protected ArrayList<PlaceInfo> loadPlaces(Object... params) {
            return placeStore.getFavorites();
        }

        protected void showPlaces(ArrayList<PlaceInfo> updatedFavs) {
            try {
                favorites.clear();
                favorites.addAll(updatedFavs);
                placeAdapter.notifyDataSetChanged();

                // An empty database shows the no-favorites alert instead of an empty list.
                if (favorites.size() == 0) {
                    showAlert(resources.getString(R.string.alert_no_fav_place));
                } else {
                    loadingIndicator.setVisibility(View.GONE);
                    alertText.setVisibility(View.GONE);
                    placesList.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // Any error while updating the views is shown as the alert text itself.
                e.printStackTrace();
                showAlert(e.toString());
            }
        }

        protected Object doInBackground(Object[] params) {
            return loadPlaces(params);
        }

        protected void onPostExecute(Object places) {
            showPlaces((ArrayList<PlaceInfo>) places);
        }

    }

    /**
     * The ad view is shown once an ad loads and hidden again when an opened ad is closed. A failed
     * load leaves it hidden, as bindViews set it.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            adView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdClosed() {
            adView.setVisibility(View.GONE);
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

    };

}
