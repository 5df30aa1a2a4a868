/*
 * Hosts the app's main screen: a side drawer menu whose selection swaps fragments in
 * R.id.frame_home, plus location setup and three interstitial ads. onCreate runs a fixed sequence:
 * store context and typefaces, measure the screen, derive header sizes, build the menu and show
 * the home fragment, obtain location (requesting permission or sending the user to GPS settings
 * when needed), then create the ads. Menu taps flow from MenuAdapter through menuItemListener into
 * highlightMenuItem and showFragment, with currentMenuIndex remembering the fragment on display.
 * One ad repeats on a countdown, one appears on every third incrementAdCounter call, and one is
 * tied to the exit dialog shown by the back button.
 */
package com.velvirix.quickfindplaces.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.adapter.MenuAdapter;
import com.velvirix.quickfindplaces.application.AppLifecycleCallbacks;
import com.velvirix.quickfindplaces.application.GlobalApplication;
import com.velvirix.quickfindplaces.callback.ConfirmCallback;
import com.velvirix.quickfindplaces.callback.IntCallback;
import com.velvirix.quickfindplaces.fragment.FavoriteFragment;
import com.velvirix.quickfindplaces.fragment.HomeFragment;
import com.velvirix.quickfindplaces.fragment.MyLocationFragment;
import com.velvirix.quickfindplaces.fragment.SettingsFragment;
import com.velvirix.quickfindplaces.location.LocationTracker;
import com.velvirix.quickfindplaces.model.SelectableItem;
import com.velvirix.quickfindplaces.prefs.AppPrefs;
import com.velvirix.quickfindplaces.util.UiUtils;
import com.velvirix.quickfindplaces.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity with navigation menu. Contains various Fragment classes
*/

public class HomeActivity  extends FragmentActivity {


    DrawerLayout drawerLayout;
    ListView menuList;
    MenuAdapter menuAdapter;
    int screenWidth;
    int screenHeight;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Context context;
    /**
     * Set in initContext, so getInstance returns the most recently created HomeActivity, or null
     * before any onCreate has run.
     */
    private static HomeActivity instance;
    Typeface titleTypeface;
    Typeface versionTypeface;
    String tag = "HomeActivity";
    Resources resources;
    /**
     * Index into menuItems of the fragment on display; only showFragment changes it, and only for
     * positions that actually replace the fragment.
     */
    private int currentMenuIndex = 0;
    /**
     * Shared with MenuAdapter, which is built over this same list, so changes here appear in the
     * menu only after notifyDataSetChanged.
     */
    ArrayList<SelectableItem> menuItems = new ArrayList<SelectableItem>();
    int textPadding;
    int headerPaddingTop;
    int headerPaddingBottom;
    int headerImageSize;
    /**
     * Interstitial cycled by countDownTimer; its close listener restarts the countdown.
     */
    private InterstitialAd timerAd;
    private InterstitialAd counterAd;
    private InterstitialAd exitAd;

    /**
     * Persists the click count used by incrementAdCounter, so the count carries over between
     * activity instances.
     */
    AppPrefs adPrefs;
    LocationTracker locationTracker;
    /**
     * Read once, when countDownTimer is built in the field initializer below, so the 120 seconds
     * become a 120000 ms countdown; changing this field later does not change the timer.
     */
    int timerSeconds = 120;
    /**
     * Set when the GPS dialog sends the user to location settings, so onResume knows to retry
     * loading the location on return.
     */
    boolean returningFromSettings = false;

    //Countdown timer to show ads
    CountDownTimer countDownTimer = new CountDownTimer(timerSeconds * 1000, 1000) {

        // When the countdown ends while the UI is hidden or the ad is not ready, showTimedAd
        // restarts the countdown and requests a load instead of showing; otherwise the ad is shown
        // and its close listener restarts the cycle.
        @Override
        public void onFinish() {
            if (AppLifecycleCallbacks.uiHidden || timerAd == null || !timerAd.isLoaded())
                showTimedAd();
            else
                timerAd.show();

        }

        // Only the end of the countdown matters, so the one-second ticks are ignored.
        @Override
        public void onTick(long millisUntilFinished) {

        }

    };


    //Listener to receive selected menu item position
    IntCallback menuItemListener = new IntCallback() {
        // Highlight and fragment change happen at once; the drawer closes 100 ms later on the
        // list's message queue.
        @Override
        public void onCallback(final int position) {
            highlightMenuItem(position);
            showFragment(position);

            //Close drawer after a short delay
            menuList.postDelayed(new Runnable() {
                // For Rate (3) and Share (4), showFragment left currentMenuIndex untouched, so the
                // highlight returns to the fragment still on screen.
                @Override
                public void run() {
                    drawerLayout.closeDrawer(Gravity.START);

                    //Rate and share don't change the fragment, so restore the current highlight
                    if(position==3||position==4)
                        highlightMenuItem(currentMenuIndex);

                }
            }, 100);
        }

    };

    /**
     * Keeps exactly one item selected: every item is cleared, then the given index is set.
     */
    private void highlightMenuItem(int position) {
        //Deselect all items
        for (SelectableItem item : menuItems)
            item.setSelected(false);

        //Select clicked item
        menuItems.get(position).setSelected(true);

        menuAdapter.notifyDataSetChanged();
    }


    /**
     * Positions follow the order populateMenu adds items: 0 home, 1 my location, 2 favorites, 3
     * rate, 4 share, 5 settings; any other position falls to the home fragment.
     */
    private void showFragment(int position) {

        Fragment fragment = null;
        boolean changeFragment = true;
        switch (position) {

            case 1:
                fragment = MyLocationFragment.newInstance(screenWidth, screenHeight, this);

                break;

            case 2:
                fragment = FavoriteFragment.newInstance(screenWidth, screenHeight, this);
                break;

            case 3:
                rateApp();
                changeFragment = false;
                break;

            case 4:
                shareApp();
                changeFragment = false;
                break;

            case 5:
                fragment = SettingsFragment.newInstance(screenWidth, screenHeight, this);

                break;

            default:
                fragment = HomeFragment.newInstance(screenWidth, screenHeight, this);
                break;
        }


        // Rate and share open another app instead, leaving the current fragment and index as they
        // were.
        if (changeFragment) {
            currentMenuIndex = position;
            fragmentTransaction = fragmentManager.beginTransaction();
            // The fragment tag is the item's description string, e.g. "HomeFragment" for position
            // 0 and "Settings" for position 5.
            fragmentTransaction.replace(R.id.frame_home, fragment, menuItems.get(position).getDescription());
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();

        }


    }


    /**
     * Gives other classes access to the activity's public methods, such as openDrawer, showExitAd
     * or incrementAdCounter.
     */
    public static HomeActivity getInstance() {
        return instance;
    }


    //Initialize global objects
    private void initContext() {
        // Must run first in onCreate: the later setup steps read context, resources, the typefaces
        // and fragmentManager set here.
        instance = this;
        context = this;
        resources = context.getResources();
        adPrefs = new AppPrefs(context);

        titleTypeface = UiUtils.getBoldTypeface(context);
        versionTypeface = UiUtils.getRegularTypeface(context);

        fragmentManager = getSupportFragmentManager();
    }

    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }


    //Pre-calculate sizes
    private void computeSizes() {
        //Calculations based on screen height
        textPadding = (int) (2.083*screenHeight/100);
        // Worked example for a 1920-pixel-tall, 1080-wide screen: textPadding is (int) 39.99 = 39,
        // this line gives (int) 79.98 = 79, headerPaddingTop is 120 and headerImageSize is 270.
        headerPaddingBottom = (int) (4.166*screenHeight/100);
        headerPaddingTop = (int) (6.25*screenHeight /100);

        //Calculations based on screen width
        headerImageSize = 25*screenWidth /100;
    }


    /**
     * Set up the side menu list
     */
    private void setupMenu() {

          /* Setup drawer layout */
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Clears any earlier items so that populateMenu starts from an empty list and adds exactly
        // six.
        menuItems.clear();

        /* Setting up the menu */
        menuList = (ListView) findViewById(R.id.list_menu);

        // The header is added before setAdapter, the order that older ListView versions require.
        menuList.addHeaderView(createMenuHeader());

        //Adapter over the menu items
        menuAdapter = new MenuAdapter(menuItems, context, screenWidth, screenHeight, menuItemListener);

        // The adapter reports taps through menuItemListener; the list is still empty here and is
        // filled by populateMenu.
        menuList.setAdapter(menuAdapter);

    }


    /* Add items to menu */
    private void populateMenu() {
        // Only the first item starts selected, matching the home fragment that populateMenu shows
        // at the end.
        menuItems.add(new SelectableItem(resources.getString(R.string.menu_home), true, "HomeFragment"));
        menuItems.add(new SelectableItem(resources.getString(R.string.menu_my_location), false, "MyLocationFragment"));
        menuItems.add(new SelectableItem(resources.getString(R.string.menu_favorites), false, "FavoriteFragment"));
        menuItems.add(new SelectableItem(resources.getString(R.string.menu_rate_us), false, ""));
        menuItems.add(new SelectableItem(resources.getString(R.string.menu_share), false, ""));
        menuItems.add(new SelectableItem(resources.getString(R.string.menu_settings), false, "Settings"));

        // The adapter already holds this list, so a notify is enough to display the six new items.
        menuAdapter.notifyDataSetChanged();

        //Show first fragment
        currentMenuIndex = 0;
        // Must come after the items are added, because showFragment reads the fragment tag from
        // menuItems.get(position).
        showFragment(0);

    }


    private View createMenuHeader() {
        // Relies on computeSizes and initContext having run, since it applies the precomputed
        // paddings, image size and typefaces.
        View view = LayoutInflater.from(context).inflate(R.layout.row_menu_header, null);

        ((LinearLayout) view.findViewById(R.id.layout_main)).setPadding(0, headerPaddingTop, 0, headerPaddingBottom);

        CircleImageView logoImage = (CircleImageView) view.findViewById(R.id.img_map);
        logoImage.getLayoutParams().width = headerImageSize;
        logoImage.getLayoutParams().height = headerImageSize;

        //App Name
        TextView appName = (TextView) view.findViewById(R.id.txt_app_name);
        appName.setTypeface(titleTypeface);
        appName.setPadding(0, textPadding, 0, textPadding / 2);

        //App Version
        TextView txtVersion = (TextView) view.findViewById(R.id.txt_version);
        txtVersion.setTypeface(versionTypeface);

        // If the package lookup fails, this stays empty and the label is followed by just a space.
        String versionName = "";

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        txtVersion.setText(resources.getString(R.string.menu_version) + " " + versionName);


        return view;
    }


    private void shareApp() {

        // The shared text is the localized message followed by the app's web store link built from
        // its package name.
        String message = resources.getString(R.string.msg_share) + " https://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(shareIntent, "Share using"));

    }

    private void rateApp() {

        // Tries the store app's market: URI first; if no activity can handle it, the catch falls
        // back to the web store page.
        Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, marketUri);

        // These flags keep the store page out of this app's back stack and let it open as a
        // separate task.
        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            Intent playstoreIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            startActivity(playstoreIntent);
        }

    }


    /**
     * Checks the location permissions and requests the missing ones
     *
     * @return true if both location permissions are granted
     */
    private boolean checkLocationPermission() {
        // Both permissions are checked; any that are missing are requested together.
        int accessFinePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int accessCoarsePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (accessCoarsePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (accessFinePermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 1 is the case handled in onRequestPermissionsResult, which calls
            // loadLocation once both are granted.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    1);
            return false;
        }
        // Both were already granted, so the caller can load the location immediately.
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Each permission starts as granted and is overwritten by the result reported for
                // it, so one absent from the results counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    // Empty grantResults skips everything below; with a denial and no rationale to
                    // show, nothing happens and the activity stays open.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for permissions
                    if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                        loadLocation();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // A denial where the system would still show a rationale ends the activity
                        // after the toast.
                        Toast.makeText(context, resources.getString(R.string.alert_enable_permission), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
            break;
        }
    }

    private void loadLocation() {
        // When a location is available it is stored in GlobalApplication; otherwise the user is
        // asked to turn on GPS.
        locationTracker = new LocationTracker(context);

        if (locationTracker.canGetLocation()) {
            GlobalApplication.setLastLocation(locationTracker.getLocation());
            GlobalApplication.setLatitude(locationTracker.getLatitude());
            GlobalApplication.setLongitude(locationTracker.getLongitude());
        } else
            showGpsDialog();

    }


    private void loadExitAd() {
        // Avoids a second request while one is in flight or an ad is already waiting.
        if (!exitAd.isLoading() && !exitAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            exitAd.loadAd(adRequest);
        }

    }


    private void closeActivity() {
        //Close
        finish();
    }


    private void loadCounterAd() {
        if (!counterAd.isLoading() && !counterAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            counterAd.loadAd(adRequest);
        }

    }


    /**
     * Display exit ad
     */
    public void showExitAd(final boolean closeAfterAd) {

        //Close or reload after the ad
        exitAd.setAdListener(new AdListener() {
            // Confirming exit finishes after the ad; cancelling reloads so another exit ad is
            // ready next time.
            public void onAdClosed() {
                if (closeAfterAd) closeActivity();
                else
                    loadExitAd();
            }
        });

        //Show ad if it was already loaded
        if (exitAd != null && exitAd.isLoaded())
            exitAd.show();
        else {//Close if ad was not loaded
            // Without a loaded ad, a confirmed exit finishes right away, while a cancel does
            // nothing.
            if (closeAfterAd) closeActivity();
        }


    }

    /**
     * Display ad after every X number of seconds
     */
    public void showTimedAd() {
        // Each call restarts the 120-second countdown, whether called from onCreate, from onFinish
        // or after the ad closes.
        countDownTimer.start();

        // Only requests an ad when none is loading or loaded, so repeated calls do not stack
        // requests.
        if (!timerAd.isLoading() && !timerAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            timerAd.loadAd(adRequest);


        }
    }


    /**
     * Open side menu
     */
    public void openDrawer() {
        //Open drawer
        if (!drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.openDrawer(Gravity.START);
    }


    protected void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be dismissed by back or by touching outside and has only the enable
        // button, so the user must open location settings.
        builder.setMessage(resources.getString(R.string.alert_gps_disable))
                .setCancelable(false)
                .setPositiveButton(resources.getString(R.string.button_enable_GPS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Flag is raised before leaving so onResume retries the location when the
                        // user comes back.
                        returningFromSettings = true;

                        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
        ;
        AlertDialog alert = builder.create();
        // Views are styled after show(), since the dialog creates its message view and buttons
        // when it is shown.
        alert.setCanceledOnTouchOutside(false);
        alert.show();

        //Set dialog text style
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setTypeface(versionTypeface);


        Button enableBtn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        enableBtn.setTypeface(titleTypeface);

    }


    /**
     * Increment the ad counter and show an ad on every third call
     */
    public void incrementAdCounter() {
        // Worked example: stored counts go 1, 2, then 3, which resets to 0 and shows the ad if
        // loaded, so every third call triggers one.
        adPrefs.setAdAfterClickAll(adPrefs.getAdAfterClickAll() + 1);
        // The count is reset even when the ad is not loaded, so that turn is skipped and counting
        // starts over.
        if(adPrefs.getAdAfterClickAll()>=3 ) {
            adPrefs.setAdAfterClickAll(0);
            try {
                counterAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        loadCounterAd();
                    }
                });
                // Closing the shown ad reloads counterAd for the next third call.
                if (counterAd != null && counterAd.isLoaded())
                    counterAd.show();

            } catch (Exception e) {
            }

        }

    }

    /**
     * Close drawer if open or show exit dialog
     */
    @Override
    public void onBackPressed() {

        // Back first closes an open drawer; only with the drawer closed does it show the exit
        // dialog.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            UiUtils.showExitDialog(context, versionTypeface, titleTypeface, exitListener);
    }

    //Listener for the exit dialog choices
    ConfirmCallback exitListener = new ConfirmCallback() {
        // Confirm leaves the app, after the exit ad when one is loaded.
        @Override
        public void onConfirm() {
            showExitAd(true);
        }

        // Cancel keeps the activity open but still shows the exit ad if loaded.
        @Override
        public void onCancel() {
            showExitAd(false);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);


        // Order matters: context and typefaces, then screen size, then sizes derived from it, then
        // the menu header that uses them.
        initContext();
        readScreenSize();
        computeSizes();

        // setupMenu creates menuAdapter, which populateMenu then notifies.
        setupMenu();
        populateMenu();


        // Cleared here so a fresh activity does not reload the location on its first onResume.
        returningFromSettings = false;

        //Get user GPS co-ordinates if location permission is allowed
        if (checkLocationPermission())
            loadLocation();


        // ****************** Ad on Timer *******************
        // Create full-screen interstitial ad
        timerAd = new InterstitialAd(context);
        // All three ads use the same unit ID, read from resources.
        timerAd.setAdUnitId(resources.getString(R.string.ADMOB_FULL_SCREEN_UNIT_ID));
        timerAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                showTimedAd();
            }
        });
        // Starts the first countdown and the first ad request; timerAd must exist before this
        // call.
        showTimedAd();


        // ****************** Ad on Activity click *******************
        // Create ad for activity clicks
        counterAd = new InterstitialAd(context);
        counterAd.setAdUnitId(resources.getString(R.string.ADMOB_FULL_SCREEN_UNIT_ID));
        // Loaded up front so an ad can be ready by the third incrementAdCounter call.
        loadCounterAd();


        // ****************** Ad on Activity Exit *******************
        // Create ad shown on exit
        exitAd = new InterstitialAd(context);
        exitAd.setAdUnitId(resources.getString(R.string.ADMOB_FULL_SCREEN_UNIT_ID));
        // Loaded up front so the exit dialog can show an ad right away.
        loadExitAd();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onFinish does not run after the activity is gone.
        countDownTimer.cancel();
    }


    @Override
    protected void onResume() {
        super.onResume();
        //Obtain location if user returned from the GPS settings
        if (returningFromSettings) {
            // Permission may still be missing, in which case a new request is made and
            // onRequestPermissionsResult loads the location.
            if (checkLocationPermission())
                loadLocation();
            returningFromSettings = false;
        }
    }

}
