/*
 * Binds place results to RecyclerView rows: name, address, a five-star rating drawn in halves, a
 * distance in metric or miles by preference, an open/closed label and a photo. The photo comes
 * from a local file saved earlier under the place id, or else is fetched from the Google Places
 * photo service and saved once loaded. Every size is a percentage of the screen given to the
 * constructor and is fixed into each row when its PlaceHolder is built. Tapping a row opens
 * PlaceDetailActivity with the place id and the fromFavorites flag, and bumps the HomeActivity ad
 * counter.
 */
package com.velvirix.quickfindplaces.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.activity.HomeActivity;
import com.velvirix.quickfindplaces.activity.PlaceDetailActivity;
import com.velvirix.quickfindplaces.api.PlaceApi;
import com.velvirix.quickfindplaces.model.PlaceInfo;
import com.velvirix.quickfindplaces.prefs.AppPrefs;
import com.velvirix.quickfindplaces.util.UiUtils;
import com.velvirix.quickfindplaces.widget.SimpleRecyclerAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter for place rows. fromFavorites is passed on to the detail screen.
 */
public class PlaceAdapter extends SimpleRecyclerAdapter {
    private Context context;
    private List<PlaceInfo> places = new ArrayList<>();
    private Resources resources;
    private Typeface titleTypeface, bodyTypeface;
    private int iconSize, textGap, smallPadding, innerPaddingH, innerPaddingV, outerPadding, starHeight, starWidth, starGap, screenWidth, screenHeight;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private boolean fromFavorites = false;
    private AppPrefs prefs;
    private String apiKey = "";

    public PlaceAdapter(Context c, List<PlaceInfo> placeList, int width, int height, boolean fromFavorites) {
        // The base class gets the same list, width and height. onCreateViewHolder defers to it
        // first and builds a PlaceHolder only when it returns null.
        super(c, placeList, width, height);
        this.places = placeList;
        this.context = c;
        resources = context.getResources();
        this.fromFavorites = fromFavorites;
        prefs = new AppPrefs(context);

        this.screenWidth = width;
        this.screenHeight = height;
        titleTypeface = UiUtils.getBoldTypeface(context);
        bodyTypeface = UiUtils.getRegularTypeface(context);

        displayOptions = UiUtils.getLocationImageOptions();

        imageLoader = ImageLoader.getInstance();

        // The key is read once here and added to every photo request URL built in loadPlacePhoto.
        apiKey = new PlaceApi(context).getApiKey();

        computeSizes();
    }

    private void setOpenStatus(String status, PlaceHolder holder) {
        // The view is made visible first because rows are recycled and an earlier bind may have
        // hidden it. An empty status hides it, "true" and "false" set the matching text and color,
        // and any other value leaves the text and color from the previous bind.
        holder.openStatusView.setVisibility(View.VISIBLE);

        if (status.equals("")) {
            holder.openStatusView.setVisibility(View.INVISIBLE);
        } else if (status.equals("true")) {
            holder.openStatusView.setText(resources.getString(R.string.open_status_true));
            holder.openStatusView.setTextColor(resources.getColor(R.color.colorplaceopen));
        } else if (status.equals("false")) {
            holder.openStatusView.setText(resources.getString(R.string.open_status_false));
            holder.openStatusView.setTextColor(resources.getColor(R.color.colorplaceclosed));
        }
    }

    /**
     * reference is the place id the bitmap is filed under. shouldSave is true only when
     * loadPlacePhoto built a network URL, so images read from a file are never written again.
     */
    private ImageLoadingListener createImageListener(final String reference, final boolean shouldSave) {

        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (shouldSave) {
                    String path = UiUtils.getImagePath(context, reference);
                    // The saved path is checked again at completion, and the bitmap is written
                    // only when none exists yet for this id.
                    if (path.equals("")) {
                        UiUtils.saveBitmap(context, reference, bitmap);
                    }
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        };
    }

    private void loadPlacePhoto(String placeId, boolean hasPhoto, String photoUrl, ImageView placeIcon) {
        boolean savePhoto = false;

        if (hasPhoto && !photoUrl.equals("")) {
            String path = UiUtils.getImagePath(context, placeId);
            if (path.equals("")) {
                //download
                savePhoto = true;
                photoUrl = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=" + iconSize + "&photoreference=" + photoUrl + "&key=" + apiKey;
            } else {
                photoUrl = "file://" + path;
            }
        }

        imageLoader.displayImage(photoUrl, placeIcon, displayOptions, createImageListener(placeId, savePhoto));
    }

    /**
     * distance is in meters. Unit preference 0 shows kilometers from 1000 m up and meters below
     * that; any other value shows miles. DecimalFormat uses the default locale and up to three
     * fraction digits: 1500 gives ~1.5 km, 750 gives ~750 m, and 1609.34 in miles mode gives ~1
     * mi.
     */
    private void setDistanceText(double distance, PlaceHolder holder) {
        final String space = " ";
        String dist = "";
        String unitKM = "km";
        String unitMI = "mi";
        String unitM = "m";
        String tilde = "~";

        if (prefs.getDistanceUnit() == 0) {
            //distance in meters comes in

            double rem;
            double km = distance / 1000;
            rem = distance % 1000;

            DecimalFormat df = new DecimalFormat();
            df.setDecimalSeparatorAlwaysShown(false);

            if (km >= 1) {
                dist = tilde + df.format(km) + space + unitKM;
            } else {
                dist = tilde + df.format(rem) + space + unitM;
            }

        } else {

            DecimalFormat df = new DecimalFormat();
            df.setDecimalSeparatorAlwaysShown(false);
            double toMile = 1609.34;

            dist = tilde + df.format(distance / toMile) + space + unitMI;
        }

        holder.distanceView.setText(dist);
    }

    /**
     * Each bind starts from five empty stars, so a recycled row never keeps stars from an earlier
     * place. A whole rating fills that many stars. A fraction fills the stars below it and draws a
     * half star next, so 3.5 and 3.9 both show three full stars and a half fourth. Zero, negatives
     * and values above 5 leave all stars empty.
     */
    private void setRating(double rating, PlaceHolder holder) {
        //clear first
        holder.star1.setImageResource(R.drawable.empty_star);
        holder.star2.setImageResource(R.drawable.empty_star);
        holder.star3.setImageResource(R.drawable.empty_star);
        holder.star4.setImageResource(R.drawable.empty_star);
        holder.star5.setImageResource(R.drawable.empty_star);

        if (rating > 0.0 && rating < 1.0) holder.star1.setImageResource(R.drawable.halfstar);
        else if (rating == 1) holder.star1.setImageResource(R.drawable.full_star);
        else if (rating > 1.0 && rating < 2.0) {
            holder.star1.setImageResource(R.drawable.full_star);
            holder.star2.setImageResource(R.drawable.halfstar);
        } else if (rating == 2) {
            holder.star1.setImageResource(R.drawable.full_star);
            holder.star2.setImageResource(R.drawable.full_star);
        } else if (rating > 2.0 && rating < 3.0) {
            holder.star1.setImageResource(R.drawable.full_star);
            holder.star2.setImageResource(R.drawable.full_star);
            holder.star3.setImageResource(R.drawable.halfstar);
        } else if (rating == 3) {
            holder.star1.setImageResource(R.drawable.full_star);
            holder.star2.setImageResource(R.drawable.full_star);
            holder.star3.setImageResource(R.drawable.full_star);
        } else if (rating > 3.0 && rating < 4) {
            holder.star1.setImageResource(R.drawable.full_star);
            holder.star2.setImageResource(R.drawable.full_star);
            holder.star3.setImageResource(R.drawable.full_star);
            holder.star4.setImageResource(R.drawable.halfstar);
        } else if (rating == 4) {
            holder.star1.setImageResource(R.drawable.full_star);
            holder.star2.setImageResource(R.drawable.full_star);
            holder.star3.setImageResource(R.drawable.full_star);
            holder.star4.setImageResource(R.drawable.full_star);
        } else if (rating > 4.0 && rating < 5.0) {
            holder.star1.setImageResource(R.drawable.full_star);
            holder.star2.setImageResource(R.drawable.full_star);
            holder.star3.setImageResource(R.drawable.full_star);
            holder.star4.setImageResource(R.drawable.full_star);
            holder.star5.setImageResource(R.drawable.halfstar);
        } else if (rating == 5) {
            holder.star1.setImageResource(R.drawable.full_star);
            holder.star2.setImageResource(R.drawable.full_star);
            holder.star3.setImageResource(R.drawable.full_star);
            holder.star4.setImageResource(R.drawable.full_star);
            holder.star5.setImageResource(R.drawable.full_star);
        }
    }

    /**
     * Percentages of the screen, truncated to int. textGap, innerPaddingV and smallPadding come
     * from the height and the rest from the width. With width 1080 and height 1920: textGap 12,
     * innerPaddingV 20, smallPadding 39, starGap 10, outerPadding 16, innerPaddingH 33, starHeight
     * 40, starWidth 50, iconSize 236.
     */
    private void computeSizes() {
        textGap = (int) ((screenHeight * 0.625) / 100);
        innerPaddingV = (int) ((screenHeight * 1.042) / 100);
        smallPadding = (int) ((screenHeight * 2.083) / 100);
        starGap = (int) ((screenWidth * 0.938) / 100);
        outerPadding = (int) ((screenWidth * 1.563) / 100);
        innerPaddingH = (int) ((screenWidth * 3.125) / 100);
        starHeight = (int) ((screenWidth * 3.75) / 100);
        starWidth = (int) ((screenWidth * 4.688) / 100);
        iconSize = (int) ((screenWidth * 21.875) / 100);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (places == null) ? 0 : places.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders supplied by the base adapter are left untouched; only PlaceHolder rows are bound
        // here.
        if (holder instanceof PlaceHolder) {
            final PlaceInfo place = places.get(position);
            PlaceHolder placeHolder = (PlaceHolder) holder;
            //adjust padding for first and last
            if (position == 0) {
                // Neighboring rows each give half of outerPadding, so the gap between rows matches
                // the full padding at the list edges. With outerPadding 16, rows are 8 + 8 apart
                // and have 16 at the top and bottom. A single-item list takes this first branch
                // and so gets only a half bottom padding.
                placeHolder.outerLayout.setPadding(outerPadding, outerPadding, outerPadding, outerPadding / 2);
            } else {
                if (position == places.size() - 1) {
                    placeHolder.outerLayout.setPadding(outerPadding, outerPadding / 2, outerPadding, outerPadding);
                } else {
                    placeHolder.outerLayout.setPadding(outerPadding, outerPadding / 2, outerPadding, outerPadding / 2);
                }
            }

            //adjust sizes for icon
            if (place.hasPhoto())
                placeHolder.placeIcon.setPadding(0, 0, 0, 0);
            else
                placeHolder.placeIcon.setPadding(starWidth, starWidth, starWidth, starWidth);

            //get the icon
            loadPlacePhoto(place.getPlaceId(), place.hasPhoto(), place.getImage(), placeHolder.placeIcon);

            placeHolder.nameView.setText(place.getName());
            placeHolder.addressView.setText(place.getAddress());

            //place rating
            setRating(place.getRating(), placeHolder);

            //place distance
            setDistanceText(place.getDistance(), placeHolder);

            //place open status
            setOpenStatus(place.getOpenNow(), placeHolder);

            // The listener captures this bind's place, so a tap opens the place the row currently
            // shows.
            placeHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent placeIntent = new Intent(context, PlaceDetailActivity.class);
                    placeIntent.putExtra("place_id", place.getPlaceId());
                    placeIntent.putExtra("from_favorite", fromFavorites);
                    context.startActivity(placeIntent);

                    // The ad counter step runs after the detail screen is started. Any exception
                    // from it is swallowed, so the tap itself still goes through.
                    try {
                        if (HomeActivity.getInstance() != null) {
                            HomeActivity.getInstance().incrementAdCounter();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);

        if (viewHolder == null) {
            // fall back to a place row when the base adapter supplies no holder

            View inflatableView = LayoutInflater.from(context).inflate(R.layout.row_place, parent, false);
            viewHolder = new PlaceHolder(inflatableView);
        }


        return viewHolder;
    }

    /**
     * Looks up the row's views once and applies the adapter's computed sizes, padding and
     * typefaces, so binding then only sets content. As an inner class it reads the sizes from the
     * adapter's fields, so they must be computed before the first holder is created.
     */
    private class PlaceHolder extends RecyclerView.ViewHolder {
        TextView addressView;
        ImageView placeIcon;
        LinearLayout infoLayout, mainLayout, outerLayout;
        TextView nameView;
        ImageView star1, star2, star3, star4, star5;
        TextView distanceView, openStatusView;

        PlaceHolder(View itemView) {
            super(itemView);
            outerLayout = (LinearLayout) itemView.findViewById(R.id.layout_outer);
            // This full padding is replaced on each bind by the position-based padding in
            // onBindViewHolder.
            outerLayout.setPadding(outerPadding, outerPadding, outerPadding, outerPadding);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.layout_main);
            mainLayout.setPadding(innerPaddingH, innerPaddingV, innerPaddingH, innerPaddingV);
            placeIcon = (ImageView) itemView.findViewById(R.id.place_icon);
            // The icon is a square of iconSize, the same width used as maxwidth in photo requests.
            placeIcon.getLayoutParams().width = iconSize;
            placeIcon.getLayoutParams().height = iconSize;

            infoLayout = (LinearLayout) itemView.findViewById(R.id.layout_info);
            infoLayout.setPadding(innerPaddingH, 0, 0, 0);

            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            nameView.setTypeface(titleTypeface);

            addressView = (TextView) itemView.findViewById(R.id.txt_address);
            addressView.setTypeface(bodyTypeface);
            addressView.setPadding(0, 0, 0, textGap);

            // All five stars share one size, starWidth by starHeight, with starGap to their right.
            star1 = (ImageView) itemView.findViewById(R.id.star1);
            star1.getLayoutParams().width = starWidth;
            star1.getLayoutParams().height = starHeight;
            star1.setPadding(0, 0, starGap, 0);
            star2 = (ImageView) itemView.findViewById(R.id.star2);
            star2.getLayoutParams().width = starWidth;
            star2.getLayoutParams().height = starHeight;
            star2.setPadding(0, 0, starGap, 0);

            star3 = (ImageView) itemView.findViewById(R.id.star3);
            star3.getLayoutParams().width = starWidth;
            star3.getLayoutParams().height = starHeight;
            star3.setPadding(0, 0, starGap, 0);

            star4 = (ImageView) itemView.findViewById(R.id.star4);
            star4.getLayoutParams().width = starWidth;
            star4.getLayoutParams().height = starHeight;
            star4.setPadding(0, 0, starGap, 0);

            star5 = (ImageView) itemView.findViewById(R.id.star5);
            star5.getLayoutParams().width = starWidth;
            star5.getLayoutParams().height = starHeight;
            star5.setPadding(0, 0, starGap, 0);

            distanceView = (TextView) itemView.findViewById(R.id.txt_distance);
            distanceView.setTypeface(bodyTypeface);
            distanceView.setPadding(0, textGap, starGap, 0);

            openStatusView = (TextView) itemView.findViewById(R.id.txt_open_status);
            openStatusView.setTypeface(bodyTypeface);
            openStatusView.setPadding(starGap, textGap, 0, 0);
        }
    }
}
