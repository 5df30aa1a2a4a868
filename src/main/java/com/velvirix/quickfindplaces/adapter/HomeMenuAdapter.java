/*
 * Shows the home screen's category list, each row a title over a drawable image, and narrows it by
 * a case-insensitive title search. Two lists are kept: allItems holds every item and is the source
 * for each search, while visibleItems is what getCount, getItem and getView read and what the
 * filter replaces. Row sizes are derived once from the screen size given to the constructor. A tap
 * logs an Answers event and opens PlacesActivity for the item's place type, and every third tap
 * counted in AppPrefs runs the optional callback.
 */
package com.velvirix.quickfindplaces.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.activity.PlacesActivity;
import com.velvirix.quickfindplaces.callback.VoidCallback;
import com.velvirix.quickfindplaces.model.HomeItem;
import com.velvirix.quickfindplaces.prefs.AppPrefs;
import com.velvirix.quickfindplaces.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuAdapter extends BaseAdapter implements Filterable {
    private ArrayList<HomeItem> allItems = new ArrayList<>();
    private ArrayList<HomeItem> visibleItems = new ArrayList<>();
    private Context context;
    private Typeface typeface;

    int screenHeight, screenWidth, imageHeight, verticalPadding, horizontalPadding, edgePadding;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private Activity activity ;
    private VoidCallback clickListener;
    private AppPrefs prefs;

    public HomeMenuAdapter(ArrayList<HomeItem> items, Context context, int height,int width,Activity activity,VoidCallback listener) {
        this.allItems = items;
        // Both fields hold the same list object until the first filter result replaces
        // visibleItems, so until then the adapter shows every item.
        this.visibleItems = items;
        this.context = context;
        this.screenWidth = width;
        this.screenHeight = height;
        this.activity = activity;
        prefs = new AppPrefs(context);
        this.clickListener = listener;


        typeface = UiUtils.getBoldTypeface(context);
        displayOptions = UiUtils.getLocationImageOptions();

        imageLoader = ImageLoader.getInstance();

        computeSizes();
    }

    private void computeSizes() {
        // Sizes are percentages of the screen, truncated to int. With width 1080 and height 1920,
        // verticalPadding is 11, edgePadding 22, imageHeight 359 and horizontalPadding 30.
        // horizontalPadding comes from the height and the others from the width.
        verticalPadding = (int) ((screenWidth * 1.042) / 100);
        edgePadding = (int) ((screenWidth * 2.083) / 100);
        imageHeight = (int) ((screenWidth * 33.333) / 100);
        horizontalPadding = (int) ((screenHeight * 1.563) / 100);

    }

    /**
     * Called only for a newly inflated row, so the fixed image height, padding and typeface are
     * set once per view and carried over when the row is recycled.
     */
    private void initViews(View view, HomeMenuHolder holder) {
        holder.container = (FrameLayout) view.findViewById(R.id.frame_main);
        holder.icon = (ImageView) view.findViewById(R.id.img_background);
        holder.icon.getLayoutParams().height = imageHeight;
        holder.title = (TextView) view.findViewById(R.id.txt_header);
        holder.title.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        holder.title.setTypeface(typeface);
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        return new SearchFilter();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeMenuHolder holder = new HomeMenuHolder();
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.row_home_menu, null);
            initViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (HomeMenuHolder) convertView.getTag();
        }

        final HomeItem item = visibleItems.get(position);
        holder.title.setText(item.getTitle());
        imageLoader.displayImage("drawable://" + item.getIcon(), holder.icon, displayOptions);

        // The first two positions get top edge padding and the last gets bottom edge padding. With
        // two or fewer items the last position also falls in the first branch, so it gets only the
        // top padding.
        if (position == 0 || position == 1) {
            holder.container.setPadding(0, edgePadding, 0, 0);
        } else {
            if (position == visibleItems.size() - 1) {
                holder.container.setPadding(0, 0, 0, edgePadding);
            } else
                holder.container.setPadding(0, 0, 0, 0);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               Answers.getInstance().logCustom(new CustomEvent(item.getTitle()));
                UiUtils.hideKeyboard(activity.getCurrentFocus(),context);
                Intent placesIntent = new Intent(context, PlacesActivity.class);
                placesIntent.putExtra("header_text", item.getTitle());
                placesIntent.putExtra("place_type", item.getPlaceType());
                context.startActivity(placesIntent);

                // count clicks and notify the listener on every third one
                prefs.setAdAfterClick(prefs.getAdAfterClick() + 1);

                // Example: a stored count of 2 becomes 3 on this tap, is reset to 0, and the
                // callback runs if one was given. The count is kept in AppPrefs, not in this
                // adapter.
                if (prefs.getAdAfterClick()>=3){
                    // reset counter and notify

                    prefs.setAdAfterClick(0);
                    if (clickListener!=null)
                        clickListener.execute();
                }
            }
        });

        return convertView;
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs off the main thread, as Filter does for performFiltering. Each title is
            // lowercased and tested for containing the lowercased query, so an empty query keeps
            // every item, and the order follows allItems.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<HomeItem> list = allItems;

            int count = list.size();
            final ArrayList<HomeItem> nlist = new ArrayList<>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getTitle();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread. The new list replaces visibleItems while allItems stays
            // whole, so the next search again starts from every item.
            visibleItems = (ArrayList<HomeItem>) results.values;
            notifyDataSetChanged();
        }

    }

    private class HomeMenuHolder {
        TextView title;
        ImageView icon;
        FrameLayout container;
    }
}
