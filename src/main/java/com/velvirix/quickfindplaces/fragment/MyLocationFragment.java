/*
 * Shows the position held by GlobalApplication as a single marker on a Google map, titled with the
 * reverse-geocoded address. onCreateView snapshots the coordinates, sizes and binds the views, and
 * requests an ad. bindViews then chooses between an alert and the map. With a fix and a network
 * connection, geocoding runs on a background thread, and half a second after it ends the map
 * fragment is created, so the marker can use the address. The options button opens a popup that
 * switches the map type of the GoogleMap kept from onMapReady.
 */
package com.velvirix.quickfindplaces.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.activity.HomeActivity;
import com.velvirix.quickfindplaces.adapter.SingleItemAdapter;
import com.velvirix.quickfindplaces.application.GlobalApplication;
import com.velvirix.quickfindplaces.util.UiUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyLocationFragment extends Fragment implements View.OnClickListener {

    HomeActivity homeActivity;

    private int
            screenWidth, screenHeight,
            verticalPadding, horizontalPadding, smallPadding, iconSize,
            popupWidth;

    private Context context;
    private Resources resources;

    private ProgressBar loadingIndicator;
    private TextView headerText, alertText;
    private ImageView menuButton, optionsButton;
    private Typeface headerTypeface, alertTypeface;
    private AdView adView;

    /**
     * Null until onMapReady runs; the map-type popup checks for that before using it.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * Copied once from GlobalApplication in initState, so later position changes do not reach this
     * view.
     */
    Double latitude, longitude;
    /**
     * Written by resolveAddress on a background thread and read by onMapReady on the main thread,
     * which happens only after that task has finished.
     */
    String address = "";

    public MyLocationFragment() {
    }

    @SuppressLint("ValidFragment")
    public MyLocationFragment(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.homeActivity = homeActivity;
    }

    public static MyLocationFragment newInstance(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        return new MyLocationFragment(screenWidth, screenHeight, homeActivity);
    }

    /**
     * At 320 x 480 px: verticalPadding is (int)(480*1.042/100) = 5, horizontalPadding is
     * 320*3.125/100 = 10, smallPadding is 17, iconSize is 50 and popupWidth is 320*59.375/100 =
     * 190.
     */
    private void computeSizes() {
        this.verticalPadding = (int) (this.screenHeight * 1.042 / 100);
        this.horizontalPadding = (int) (this.screenWidth * 3.125 / 100);
        this.smallPadding = (int) (this.screenWidth * 5.313 / 100);
        this.iconSize = (int) (this.screenWidth * 15.625 / 100);
        this.popupWidth = (int) (this.screenWidth * 59.375 / 100);
    }

    /**
     * Reverse-geocodes the stored coordinates, asking for at most one result. It joins the
     * non-empty street line, city, state, country and postal code with ", " in that order. For
     * example, with no street line, city C, no state, country K and postal code P, the result is
     * "C, K, P". Geocoder blocks, so this is called only from doInBackground.
     */
    private void resolveAddress() {
        Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
        // Reset first so that an IOException, a null or an empty result leaves it empty rather
        // than holding an earlier address.
        this.address = "";

        try {
            List<Address> addressList = geocoder.getFromLocation(this.latitude, this.longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                String streetAddress = "";

                // getAddressLine(0) throws when the address has no lines, and the street part then
                // stays empty.
                try {
                    streetAddress = addressList.get(0).getAddressLine(0);
                } catch (IndexOutOfBoundsException e) {
                }

                String city = addressList.get(0).getLocality();
                String state = addressList.get(0).getAdminArea();
                String country = addressList.get(0).getCountryName();
                String postalCode = addressList.get(0).getPostalCode();

                if (streetAddress != null && !streetAddress.equals("")) {
                    this.address += streetAddress;
                }
                if (city != null && !city.equals("")) {
                    // The separator is added only when address already holds something, so the
                    // result never starts with a comma.
                    this.address += (this.address.equals("") ? "" : ", ") + city;
                }
                if (state != null && !state.equals("")) {
                    this.address += (this.address.equals("") ? "" : ", ") + state;
                }
                if (country != null && !country.equals("")) {
                    this.address += (this.address.equals("") ? "" : ", ") + country;
                }
                if (postalCode != null && !postalCode.equals("")) {
                    this.address += (this.address.equals("") ? "" : ", ") + postalCode;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a focusable popup under the options button that lists four map types. Choosing one
     * closes the popup and applies that type to the map, if the map is ready.
     */
    private void showOptionsPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_options, null);
        final PopupWindow popupWindow = new PopupWindow(this.context);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(this.popupWidth);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        ((LinearLayout) popupView.findViewById(R.id.layout_popup)).setPadding(this.smallPadding, 0, this.smallPadding, 0);
        ListView listView = (ListView) popupView.findViewById(R.id.lst_items);
        ArrayList<String> items = new ArrayList<>();
        items.add(this.resources.getString(R.string.option_map_view_normal));
        items.add(this.resources.getString(R.string.option_map_view_hybrid));
        items.add(this.resources.getString(R.string.option_map_view_satellite));
        items.add(this.resources.getString(R.string.option_map_view_terrain));
        listView.setAdapter(new SingleItemAdapter(this.context, this.screenHeight, this.screenWidth, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                popupWindow.dismiss();
                // Maps the list position to a GoogleMap map type, following the order in which
                // items were added: position 0 (normal) stays 1, 1 (hybrid) becomes 4, 2
                // (satellite) 2 and 3 (terrain) 3.
                int mapType = 1;
                switch (position) {
                    case 1:
                        mapType = 4;
                        break;
                    case 2:
                        mapType = 2;
                        break;
                    case 3:
                        mapType = 3;
                        break;
                }
                try {
                    if (MyLocationFragment.this.googleMap != null) {
                        MyLocationFragment.this.googleMap.setMapType(mapType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        popupWindow.showAsDropDown(this.optionsButton);

        // Dim the screen behind the popup; the window's params sit on the content's parent or grandparent.
        try {
            // If the parent's params are not WindowManager.LayoutParams, the cast throws and the
            // catch retries one level higher. A dimAmount of 0.7 on the 0 to 1 scale darkens most
            // of the background.
            View container = (View) popupWindow.getContentView().getParent();
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.7f;
            wm.updateViewLayout(container, p);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                View container = (View) popupWindow.getContentView().getParent().getParent();
                WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
                p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                p.dimAmount = 0.7f;
                wm.updateViewLayout(container, p);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void bindViews(View rootView) {
        this.menuButton = (ImageView) rootView.findViewById(R.id.img_menu);
        this.menuButton.getLayoutParams().width = this.iconSize;
        this.menuButton.getLayoutParams().height = this.iconSize;
        this.menuButton.setPadding(this.smallPadding, this.smallPadding, this.smallPadding, this.smallPadding);
        this.menuButton.setOnClickListener(this);

        this.headerText = (TextView) rootView.findViewById(R.id.txt_header);
        this.headerText.setPadding(this.smallPadding, 0, 0, 0);
        this.headerText.setTypeface(this.headerTypeface);

        this.optionsButton = (ImageView) rootView.findViewById(R.id.img_options);
        this.optionsButton.getLayoutParams().width = this.iconSize;
        this.optionsButton.getLayoutParams().height = this.iconSize;
        this.optionsButton.setPadding(this.smallPadding, this.smallPadding, this.smallPadding, this.smallPadding);
        this.optionsButton.setOnClickListener(this);

        this.loadingIndicator = (ProgressBar) rootView.findViewById(R.id.progress_loading);
        this.loadingIndicator.getLayoutParams().height = this.iconSize;
        this.loadingIndicator.getLayoutParams().width = this.iconSize;

        this.alertText = (TextView) rootView.findViewById(R.id.txt_alert);
        this.alertText.setPadding(this.smallPadding, 0, this.smallPadding, 0);
        this.alertText.setTypeface(this.alertTypeface);
        this.alertText.setVisibility(View.GONE);

        this.adView = (AdView) rootView.findViewById(R.id.adlocationView);
        this.adView.setAdListener(adListener);
        adView.setVisibility(View.GONE);

        // Coordinates of exactly 0,0 count as no fix. Only the no-network text is set here; with a
        // network but no fix, the alert keeps the text from the layout, and no map is created in
        // either case.
        if ((this.latitude == 0.0d && this.longitude == 0.0d) || !UiUtils.isNetworkAvailable(this.context)) {
            this.loadingIndicator.setVisibility(View.GONE);
            this.alertText.setVisibility(View.VISIBLE);
            if (!UiUtils.isNetworkAvailable(this.context)) {
                this.alertText.setText(this.resources.getString(R.string.alert_no_network));
            }
        } else {
            // The map is created once geocoding, run off the main thread, is done, so the marker
            // and info window already have the address.
            final Runnable showMap = new Runnable() {
                public void run() {
                    loadingIndicator.setVisibility(View.GONE);
                    alertText.setVisibility(View.GONE);

                    // The map is a child fragment that replaces whatever is in mapContainer.
                    // getMapAsync is registered before the commit, and mapReadyCallback runs once
                    // the map is ready.
                    FragmentManager fragmentManager = getChildFragmentManager();
                    mapFragment = SupportMapFragment.newInstance();
                    mapFragment.getMapAsync(mapReadyCallback);
                    fragmentManager.beginTransaction().replace(R.id.mapContainer, mapFragment).commit();
                }
            };
            new AsyncTask<Object, Object, Object>() {
                protected Object doInBackground(Object... params) {
                    resolveAddress();
                    return null;
                }

                protected void onPostExecute(Object result) {
                    // Posting on optionsButton runs showMap on the main thread 500 ms after
                    // geocoding ends.
                    optionsButton.postDelayed(showMap, 500);
                }
            }.execute();
        }

        // The ad is requested in both branches, whether or not the map is shown.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    private void initState() {
        this.context = getActivity();
        this.resources = this.context.getResources();
        this.headerTypeface = UiUtils.getBoldTypeface(this.context);
        this.alertTypeface = UiUtils.getRegularTypeface(this.context);
        this.latitude = GlobalApplication.getLatitude();
        this.longitude = GlobalApplication.getLongitude();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_my_location, container, false);

        // initState must run before bindViews, which reads the coordinates, context and typefaces
        // it sets, and computeSizes must run before the sizing done in bindViews.
        initState();
        computeSizes();
        bindViews(view);

        return view;
    }

    // Resets the support Fragment's private field "mChildFragmentManager" by reflection.
    @Override
    public void onDetach() {
        super.onDetach();
        // Any reflection failure is printed and ignored, so detaching continues.
        try {
            Field childFragment = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragment.setAccessible(true);
            childFragment.set(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        // Two independent checks; a clicked view matches at most one of them.
        if (view == this.menuButton) {
            this.homeActivity.openDrawer();
        }
        if (view == this.optionsButton) {
            showOptionsPopup();
        }
    }

    OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        public void onMapReady(GoogleMap googleMap) {
            // Kept so that the options popup can change the map type later.
            MyLocationFragment.this.googleMap = googleMap;
            MyLocationFragment.this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            // Returning null from getInfoWindow keeps the default window frame. getInfoContents
            // fills it with the marker title in the header typeface, its width capped at the
            // screen width minus one icon size.
            MyLocationFragment.this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                public View getInfoContents(Marker marker) {
                    View view = homeActivity.getLayoutInflater().inflate(R.layout.layout_info_window, null);
                    TextView name = (TextView) view.findViewById(R.id.txt_name);
                    name.setMaxWidth(screenWidth - iconSize);
                    name.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    name.setTypeface(headerTypeface);
                    name.setText(marker.getTitle());
                    return view;
                }
            });
            float[] markerHsv = new float[3];
            // The marker colour comes from the colororange resource: colorToHSV puts its hue in
            // markerHsv[0], which is what defaultMarker takes.
            Color.colorToHSV(resources.getColor(R.color.colororange), markerHsv);
            BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(markerHsv[0]);
            final LatLng position = new LatLng(latitude, longitude);
            // The title falls back to "latitude, longitude" when geocoding produced no address.
            MyLocationFragment.this.googleMap.addMarker(new MarkerOptions().position(position).title(address.equals("") ? latitude + ", " + longitude : address).icon(icon));
            // The camera jumps to the position at once and then, half a second later, animates to
            // zoom level 15 around it.
            MyLocationFragment.this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
            MyLocationFragment.this.googleMap.setMyLocationEnabled(false);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    MyLocationFragment.this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15.0f));
                }
            }, 500);
        }
    };

    /**
     * The ad view becomes visible when an ad loads and is hidden when an opened ad is closed. A
     * failed load keeps the hidden state set in bindViews.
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
