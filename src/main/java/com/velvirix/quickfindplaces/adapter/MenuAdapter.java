/*
 * Lists menu entries as text rows, drawing the selected entry with a drawable background and the
 * rest with a plain menu color. Padding is computed once from the screen size and applied when a
 * row is inflated. A tap reports the row's position to the IntCallback and then bumps the ad
 * counter on HomeActivity when an instance is available.
 */
package com.velvirix.quickfindplaces.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.activity.HomeActivity;
import com.velvirix.quickfindplaces.callback.IntCallback;
import com.velvirix.quickfindplaces.model.SelectableItem;
import com.velvirix.quickfindplaces.util.UiUtils;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    ArrayList<SelectableItem> items = new ArrayList<>();
    private Context context;
    Typeface typeface;
    Resources resources;

    int width, height, leftPadding, rightPadding, verticalPadding, spacing;
    IntCallback selectionListener;

    public MenuAdapter(ArrayList<SelectableItem> items, Context context, int width, int height, IntCallback listener) {
        // The list is kept by reference, and selection state is read from each SelectableItem at
        // bind time, so after changing it the caller has to notify the adapter for rows to
        // repaint.
        this.items = items;
        this.context = context;
        this.width = width;
        this.height = height;
        this.selectionListener = listener;
        resources = context.getResources();
        typeface = UiUtils.getRegularTypeface(this.context);
        computePadding();
    }

    /**
     * With a height of 1920: verticalPadding 60. With a width of 1080: spacing 16, rightPadding
     * 67, leftPadding 135.
     */
    private void computePadding() {
        verticalPadding = (int) ((height * 3.125) / 100);
        spacing = (int) ((width * 1.563) / 100);
        rightPadding = (int) (width * 6.25 / 100);
        leftPadding = (int) (width * 12.5 / 100);
    }

    /**
     * Runs only for a newly inflated row; recycled rows keep the typeface and padding set here.
     */
    private void initViews(View view, MenuHolder holder) {
        holder.container = (FrameLayout) view.findViewById(R.id.layout_main);
        holder.label = (TextView) view.findViewById(R.id.txt_item);
        holder.label.setTypeface(typeface);
        holder.label.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MenuHolder holder = new MenuHolder();
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.row_menu, null);
            initViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();

        }

        SelectableItem item = items.get(position);
        holder.label.setText(item.getTitle());
        // Both branches set a background on every bind, so a recycled row never keeps the look of
        // the item it showed before.
        if (item.isSelected()) {
            holder.container.setBackground(resources.getDrawable(R.drawable.menu_item_background));
        } else
            holder.container.setBackgroundColor(resources.getColor(R.color.colormenu));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, so the selection is reported even if the counter step
                // then throws. Any such exception is caught and printed, not passed on.
                selectionListener.onCallback(position);
                try {
                    if (HomeActivity.getInstance() != null) {
                       HomeActivity.getInstance().incrementAdCounter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    private class MenuHolder {
        TextView label;
        FrameLayout container;
    }
}
