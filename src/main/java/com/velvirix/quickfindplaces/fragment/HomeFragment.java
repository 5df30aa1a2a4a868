package com.velvirix.quickfindplaces.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.activity.HomeActivity;
import com.velvirix.quickfindplaces.adapter.HomeMenuAdapter;
import com.velvirix.quickfindplaces.callback.VoidCallback;
import com.velvirix.quickfindplaces.model.HomeItem;
import com.velvirix.quickfindplaces.util.UiUtils;

import java.util.ArrayList;

/**
 * The home screen: a grid of kinds of place, narrowed by the search field, whose tiles open
 * PlacesActivity for their Places type.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private int screenWidth, screenHeight, padding, iconSize;

    private Context context;
    private Resources resources;

    private TextView headerText;
    private ImageView menuButton;
    private EditText searchField;
    private GridView homeGrid;
    private HomeMenuAdapter menuAdapter;
    private Typeface headerTypeface, searchTypeface;

    private ArrayList<HomeItem> homeItems = new ArrayList<>();

    private HomeActivity homeActivity;

    public HomeFragment() {
    }

    public static HomeFragment newInstance(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        return new HomeFragment(screenWidth, screenHeight, homeActivity);
    }

    /**
     * Only this constructor sets the sizes and homeActivity. A fragment built through the empty
     * constructor keeps them at 0 and null.
     */
    @SuppressLint("ValidFragment")
    public HomeFragment(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.homeActivity = homeActivity;
    }

    private void computeSizes() {
        // The same sizes as the other screens' headers: at 720 px, padding 38 and iconSize 112.
        this.padding = (int) (this.screenWidth * 5.313 / 100);
        this.iconSize = (int) (this.screenWidth * 15.625 / 100);
    }

    /**
     * Builds the tiles from the three parallel arrays in res/values: titles, Places types and
     * icon drawables, matched by index.
     */
    private void loadItems() {
        String[] titles = this.resources.getStringArray(R.array.home_titles);
        String[] placeTypes = this.resources.getStringArray(R.array.home_place_types);
        TypedArray icons = this.resources.obtainTypedArray(R.array.home_icons);

        this.homeItems.clear();
        for (int i = 0; i < titles.length; i++) {
            this.homeItems.add(new HomeItem(titles[i], icons.getResourceId(i, 0), placeTypes[i]));
        }
        icons.recycle();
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

        this.homeGrid = (GridView) view.findViewById(R.id.grid_home);
        this.menuAdapter = new HomeMenuAdapter(this.homeItems, this.context, this.screenHeight, this.screenWidth, getActivity(), adListener);
        this.homeGrid.setAdapter(this.menuAdapter);

        this.searchField = (EditText) view.findViewById(R.id.edit_search);
        this.searchField.setTypeface(this.searchTypeface);
        this.searchField.addTextChangedListener(searchWatcher);
    }

    private void initState() {
        this.context = getActivity();
        this.resources = this.context.getResources();
        this.headerTypeface = UiUtils.getBoldTypeface(this.context);
        this.searchTypeface = UiUtils.getRegularTypeface(this.context);
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Order matters. initState sets the context, typefaces and items and computeSizes sets
        // the sizes, all of which bindViews uses.
        initState();
        computeSizes();
        bindViews(view);

        return view;
    }

    public void onClick(View view) {
        if (view == this.menuButton) {
            this.homeActivity.openDrawer();
        }
    }

    /**
     * Each change filters the tiles by title. The filter runs off the main thread and publishes
     * its result to the grid afterwards.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            menuAdapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Called by HomeMenuAdapter on every third tile click. Shows the loaded interstitial, if any,
     * without closing the app.
     */
    private VoidCallback adListener = new VoidCallback() {
        @Override
        public void execute() {
            homeActivity.showExitAd(false);
        }
    };
}
