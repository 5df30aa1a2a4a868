/*
 * Settings screen where the user picks a search radius on a slider, driving or walking, km or
 * miles, and notifications on or off, with each choice written to AppPrefs as soon as it is made.
 * onCreateView runs initResources, computeSpacing and bindViews in that order: binding needs the
 * resources, preferences and typefaces from the first step and the pixel sizes from the second.
 * Taps go through one onClick, which stores the new value and then redraws the matching radio pair
 * by reading it back from the preferences. Notification taps also subscribe to or unsubscribe from
 * a Firebase Cloud Messaging topic, and an ad banner loads half a second after binding.
 */
package com.velvirix.quickfindplaces.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.activity.HomeActivity;
import com.velvirix.quickfindplaces.prefs.AppPrefs;
import com.velvirix.quickfindplaces.util.UiUtils;
import com.xw.repo.BubbleSeekBar;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Screen size in pixels, set only by the three-argument constructor; with the no-argument
     * constructor both stay 0 and every size from computeSpacing becomes 0.
     */
    private int screenWidth;
    private int screenHeight;
    private Context context;
    private Resources resources;
    private HomeActivity homeActivity;
    private AppPrefs settings;
    /**
     * Pixel sizes derived in computeSpacing and used only in bindViews for padding and view
     * dimensions; they are zero until computeSpacing runs.
     */
    private int largeSpacing;
    private int mediumSpacing;
    private int mediumSmallSpacing;
    private int tinySpacing;
    private int smallSpacing;
    private int extraSmallSpacing;
    private int radioSize;
    private int menuIconSize;
    private Typeface headerTypeface;
    private Typeface bodyTypeface;

    private TextView headerText;
    private LinearLayout radiusHeaderLayout;
    private TextView radiusHeaderText;
    private LinearLayout seekBarLayout;
    private TextView startRadiusText;
    private BubbleSeekBar radiusSeekBar;
    private TextView endRadiusText;
    private TextView travelModeHeaderText;
    private LinearLayout drivingLayout;
    private ImageView drivingRadio;
    private TextView drivingText;
    private LinearLayout walkingLayout;
    private ImageView walkingRadio;
    private TextView walkingText;
    private TextView distanceUnitHeaderText;
    private LinearLayout kmLayout;
    private ImageView kmRadio;
    private TextView kmText;
    private LinearLayout mileLayout;
    private ImageView mileRadio;
    private TextView mileText;
    private TextView notificationHeaderText;
    private LinearLayout notiOnLayout;
    private ImageView notiOnRadio;
    private TextView notiOnText;
    private LinearLayout notiOffLayout;
    private ImageView notiOffRadio;
    private TextView notiOffText;
    private ImageView menuButton;
    private AdView adView;

    /**
     * Android needs a public no-argument constructor to recreate a fragment; it leaves the screen
     * size at zero and homeActivity null.
     */
    public SettingsFragment() {}

    /**
     * The lint suppression covers a fragment constructor that takes arguments; the screen size and
     * host activity are kept in fields, not in an arguments Bundle.
     */
    @SuppressLint("ValidFragment")
    public SettingsFragment(int width, int height, HomeActivity activity) {
        screenHeight = height;
        screenWidth = width;
        homeActivity = activity;
    }

    /**
     * Passes the values straight to the constructor without a Bundle, so they are not saved with
     * the fragment's state.
     */
    public static SettingsFragment newInstance(int width, int height, HomeActivity activity) {
        return new SettingsFragment(width, height, activity);
    }

    // Sizes are percentages of the screen dimensions.
    private void computeSpacing() {
        // Height-based sizes, truncated by the int cast: on a 1920-pixel-high screen tinySpacing
        // is (int)20.006 = 20 and largeSpacing is (int)79.987 = 79.
        tinySpacing = (int) (1.042 * screenHeight / 100);
        largeSpacing = (int) (4.166 * screenHeight / 100);

        // Width-based sizes: on a 1080-pixel-wide screen they come to 6, 16, 33 and 57 pixels,
        // radioSize to 101 and menuIconSize to 168.
        smallSpacing = (int) (0.625 * screenWidth / 100);
        extraSmallSpacing = (int) (1.563 * screenWidth / 100);
        mediumSmallSpacing = (int) (3.125 * screenWidth / 100);
        mediumSpacing = (int) (5.313 * screenWidth / 100);

        radioSize = (int) (9.375 * screenWidth / 100);

        menuIconSize = (int) (15.625 * screenWidth / 100);
    }

    /**
     * Reads the stored status (1 on, 0 off), fills the chosen radio with the orange radio_fill
     * icon and sets the other to the grey radio_empty icon.
     */
    private void updateNotiRadios() {
        ImageView updatedRadio, nonUpdatedRadio;
        switch (settings.getNotificationStatus()) {
            case 0:
                updatedRadio = notiOffRadio;
                nonUpdatedRadio = notiOnRadio;
                break;
            case 1:
                updatedRadio = notiOnRadio;
                nonUpdatedRadio = notiOffRadio;
                break;
            // Any other stored value returns without touching either radio, so both keep whatever
            // the layout gave them.
            default:
                return;
        }

        updatedRadio.setImageResource(R.drawable.radio_fill);
        updatedRadio.setColorFilter(resources.getColor(R.color.colororange), PorterDuff.Mode.SRC_ATOP);

        nonUpdatedRadio.setImageResource(R.drawable.radio_empty);
        nonUpdatedRadio.setColorFilter(resources.getColor(R.color.colorgrayline), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Same pattern for travel mode: 0 selects driving and 1 selects walking; any other value
     * leaves both radios unchanged.
     */
    private void updateTravelModeRadios() {
        ImageView updatedRadio, nonUpdatedRadio;
        switch (settings.getTravelMode()) {
            case 0:
                updatedRadio = drivingRadio;
                nonUpdatedRadio = walkingRadio;
                break;
            case 1:
                updatedRadio = walkingRadio;
                nonUpdatedRadio = drivingRadio;
                break;
            default:
                return;
        }

        updatedRadio.setImageResource(R.drawable.radio_fill);
        updatedRadio.setColorFilter(resources.getColor(R.color.colororange), PorterDuff.Mode.SRC_ATOP);

        nonUpdatedRadio.setImageResource(R.drawable.radio_empty);
        nonUpdatedRadio.setColorFilter(resources.getColor(R.color.colorgrayline), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Unlike the two radio updaters, this has no early return: an unknown unit value leaves the
     * radios as they are but still labels the slider ends in km.
     */
    private void updateDistanceUnitViews() {
        String distanceUnit = "km";
        switch (settings.getDistanceUnit()) {
            case 0:
                kmRadio.setImageResource(R.drawable.radio_fill);
                kmRadio.setColorFilter(resources.getColor(R.color.colororange), PorterDuff.Mode.SRC_ATOP);
                mileRadio.setImageResource(R.drawable.radio_empty);
                mileRadio.setColorFilter(resources.getColor(R.color.colorgrayline), PorterDuff.Mode.SRC_ATOP);
                break;
            case 1:
                mileRadio.setImageResource(R.drawable.radio_fill);
                mileRadio.setColorFilter(resources.getColor(R.color.colororange), PorterDuff.Mode.SRC_ATOP);
                kmRadio.setImageResource(R.drawable.radio_empty);
                kmRadio.setColorFilter(resources.getColor(R.color.colorgrayline), PorterDuff.Mode.SRC_ATOP);
                distanceUnit = "mi";
                break;
        }
        // Each slider end label is an integer resource plus the unit, e.g. a value of 5 with unit
        // 1 reads "5 mi".
        startRadiusText.setText(resources.getInteger(R.integer.radius_start) + " " + distanceUnit);
        endRadiusText.setText(resources.getInteger(R.integer.radius_end) + " " + distanceUnit);
    }

    /**
     * Looks up every view, sizes and pads it from the computed spacings, sets typefaces, routes
     * taps to onClick and then syncs the radios with the stored preferences. It needs settings,
     * resources and the typefaces from initResources, and the sizes from computeSpacing.
     */
    private void bindViews(View view) {
        menuButton = view.findViewById(R.id.img_menu);
        // Layout params are changed in place on the freshly inflated view, so the new size is used
        // at its first layout pass.
        menuButton.getLayoutParams().width = menuIconSize;
        menuButton.getLayoutParams().height = menuIconSize;
        menuButton.setPadding(mediumSpacing, mediumSpacing, mediumSpacing, mediumSpacing);
        menuButton.setOnClickListener(this);

        headerText = view.findViewById(R.id.txt_header);
        headerText.setPadding(mediumSpacing, 0, 0, 0);
        headerText.setTypeface(headerTypeface);

        radiusHeaderLayout = view.findViewById(R.id.layout_header_radius);
        radiusHeaderLayout.setPadding(0, largeSpacing, 0, largeSpacing);

        radiusHeaderText = view.findViewById(R.id.txt_radius_header);
        radiusHeaderText.setPadding(mediumSpacing, tinySpacing, mediumSpacing, tinySpacing);
        radiusHeaderText.setTypeface(headerTypeface);

        seekBarLayout = view.findViewById(R.id.layout_seekbar);
        seekBarLayout.setPadding(0, 0, 0, largeSpacing);

        startRadiusText = view.findViewById(R.id.txt_start_radius);
        startRadiusText.setPadding(mediumSpacing, tinySpacing, mediumSmallSpacing, tinySpacing);
        startRadiusText.setTypeface(bodyTypeface);

        radiusSeekBar = view.findViewById(R.id.seek_radius);
        // The stored progress is restored before the listener is attached, so restoring it does
        // not trigger a write back to the preferences.
        radiusSeekBar.setProgress(settings.getRadiusProgress());
        radiusSeekBar.setOnProgressChangedListener(progressListener);

        endRadiusText = view.findViewById(R.id.txt_end_radius);
        endRadiusText.setPadding(mediumSmallSpacing, tinySpacing, mediumSpacing, tinySpacing);
        endRadiusText.setTypeface(bodyTypeface);

        travelModeHeaderText = view.findViewById(R.id.txt_travel_mode_header);
        travelModeHeaderText.setPadding(mediumSpacing, tinySpacing, mediumSpacing, tinySpacing);
        travelModeHeaderText.setTypeface(headerTypeface);

        drivingLayout = view.findViewById(R.id.layout_travel_mode_driving);
        // The first row of each pair gets double tinySpacing above and the second row gets it
        // below, so the pair is framed as one group.
        drivingLayout.setPadding(mediumSpacing, tinySpacing + tinySpacing, mediumSpacing, 0);
        drivingLayout.setOnClickListener(this);

        drivingRadio = view.findViewById(R.id.radio_driving);
        drivingRadio.getLayoutParams().width = radioSize;
        drivingRadio.getLayoutParams().height = radioSize;
        // Inner padding shrinks the icon inside the square: at 1080 width that is 22 pixels per
        // side in a 101-pixel box, leaving 57 pixels for the drawable.
        drivingRadio.setPadding(extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing);

        drivingText = view.findViewById(R.id.txt_driving);
        drivingText.setPadding(extraSmallSpacing + smallSpacing, 0, 0, 0);
        drivingText.setTypeface(bodyTypeface);

        walkingLayout = view.findViewById(R.id.layout_travel_mode_walking);
        walkingLayout.setPadding(mediumSpacing, 0, mediumSpacing, tinySpacing + tinySpacing);
        walkingLayout.setOnClickListener(this);

        walkingRadio = view.findViewById(R.id.radio_walking);
        walkingRadio.getLayoutParams().width = radioSize;
        walkingRadio.getLayoutParams().height = radioSize;
        walkingRadio.setPadding(extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing);

        walkingText = view.findViewById(R.id.txt_walking);
        walkingText.setPadding(extraSmallSpacing + smallSpacing, 0, 0, 0);
        walkingText.setTypeface(bodyTypeface);

        distanceUnitHeaderText = view.findViewById(R.id.txt_distance_unit);
        distanceUnitHeaderText.setPadding(mediumSpacing, tinySpacing, mediumSpacing, tinySpacing);
        distanceUnitHeaderText.setTypeface(headerTypeface);

        kmLayout = view.findViewById(R.id.layout_distance_unit_KM);
        kmLayout.setPadding(mediumSpacing, tinySpacing + tinySpacing, mediumSpacing, 0);
        kmLayout.setOnClickListener(this);

        kmRadio = view.findViewById(R.id.radio_KM);
        kmRadio.getLayoutParams().width = radioSize;
        kmRadio.getLayoutParams().height = radioSize;
        kmRadio.setPadding(extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing);

        kmText = view.findViewById(R.id.txt_KM);
        kmText.setPadding(extraSmallSpacing + smallSpacing, 0, 0, 0);
        kmText.setTypeface(bodyTypeface);

        mileLayout = view.findViewById(R.id.layout_distance_unit_mile);
        mileLayout.setPadding(mediumSpacing, 0, mediumSpacing, tinySpacing + tinySpacing);
        mileLayout.setOnClickListener(this);

        mileRadio = view.findViewById(R.id.radio_mile);
        mileRadio.getLayoutParams().width = radioSize;
        mileRadio.getLayoutParams().height = radioSize;
        mileRadio.setPadding(extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing);

        mileText = view.findViewById(R.id.txt_mile);
        mileText.setPadding(extraSmallSpacing + smallSpacing, 0, 0, 0);
        mileText.setTypeface(bodyTypeface);

        notificationHeaderText = view.findViewById(R.id.txt_notification);
        notificationHeaderText.setPadding(mediumSpacing, tinySpacing, mediumSpacing, tinySpacing);
        notificationHeaderText.setTypeface(headerTypeface);

        notiOnLayout = view.findViewById(R.id.layout_notification_on);
        notiOnLayout.setPadding(mediumSpacing, tinySpacing + tinySpacing, mediumSpacing, 0);
        notiOnLayout.setOnClickListener(this);

        notiOnRadio = view.findViewById(R.id.radio_noti_on);
        notiOnRadio.getLayoutParams().width = radioSize;
        notiOnRadio.getLayoutParams().height = radioSize;
        notiOnRadio.setPadding(extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing);

        notiOnText = view.findViewById(R.id.txt_noti_on);
        notiOnText.setPadding(extraSmallSpacing + smallSpacing, 0, 0, 0);
        notiOnText.setTypeface(bodyTypeface);

        notiOffLayout = view.findViewById(R.id.layout_notification_off);
        notiOffLayout.setPadding(mediumSpacing, 0, mediumSpacing, tinySpacing + tinySpacing);
        notiOffLayout.setOnClickListener(this);

        notiOffRadio = view.findViewById(R.id.radio_noti_off);
        notiOffRadio.getLayoutParams().width = radioSize;
        notiOffRadio.getLayoutParams().height = radioSize;
        notiOffRadio.setPadding(extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing, extraSmallSpacing + smallSpacing);

        notiOffText = view.findViewById(R.id.txt_noti_off);
        notiOffText.setPadding(extraSmallSpacing + smallSpacing, 0, 0, 0);
        notiOffText.setTypeface(bodyTypeface);


        // Runs only after all views are found, because each updater touches both radios of its
        // pair and the distance updater also writes the slider end labels.
        updateTravelModeRadios();
        updateDistanceUnitViews();
        updateNotiRadios();

        adView = view.findViewById(R.id.adsettingView);
        // The ad request is posted to the view's queue with a 500 ms delay, so it runs on the main
        // thread after the current setup finishes.
        adView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        },500);
    }

    private void initResources(){
        // getActivity is only valid while the fragment is attached, which holds when this runs
        // from onCreateView; a new AppPrefs is created each time the view is built.
        context = getActivity();
        resources = context.getResources();
        settings = new AppPrefs(context);
        bodyTypeface = UiUtils.getRegularTypeface(context);
        headerTypeface = UiUtils.getBoldTypeface(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Order matters: computeSpacing does not depend on initResources, but bindViews uses the
        // output of both.
        initResources();
        computeSpacing();
        bindViews(view);

        return view;
    }

    /**
     * Built when the fragment is constructed but attached only in bindViews, so settings is
     * already set whenever it fires; it stores the whole-number progress on every change.
     */
    BubbleSeekBar.OnProgressChangedListener progressListener = new BubbleSeekBar.OnProgressChangedListenerAdapter() {
        @Override
        public void onProgressChanged(final BubbleSeekBar bubbleSeekBar, final int progress, final float progressFloat) {
            super.onProgressChanged(bubbleSeekBar, progress, progressFloat);
            settings.setRadiusProgress(progress);
        }
    };


    @Override
    public void onClick(View view) {
        if (view == menuButton) {
            // Opening the navigation drawer is left to the host activity passed in at
            // construction.
            homeActivity.openDrawer();
        }

        if (view == drivingLayout) {
            // The preference is written before the refresh because updateTravelModeRadios reads
            // the mode back from settings rather than taking it as a parameter.
            settings.setTravelMode(0);
            updateTravelModeRadios();
        }

        if (view == walkingLayout) {
            settings.setTravelMode(1);
            updateTravelModeRadios();
        }

        if (view == kmLayout) {
            settings.setDistanceUnit(0);
            updateDistanceUnitViews();
        }

        if (view == mileLayout) {
            settings.setDistanceUnit(1);
            updateDistanceUnitViews();
        }

        if (view == notiOnLayout) {
            settings.setNotificationStatus(1);
            updateNotiRadios();
            // The topic name comes from a string resource; the subscription is requested on every
            // tap of On, even when notifications are already on.
            FirebaseMessaging.getInstance().subscribeToTopic(resources.getString(R.string.firebase_topic_name));
        }

        if (view == notiOffLayout) {
            settings.setNotificationStatus(0);
            updateNotiRadios();
            // Turning notifications off unsubscribes from the same resource-named topic that the
            // On branch subscribes to.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(resources.getString(R.string.firebase_topic_name));
        }
    }

}
