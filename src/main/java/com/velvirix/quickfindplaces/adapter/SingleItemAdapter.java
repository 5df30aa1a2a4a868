/*
 * Shows a list of strings as single text rows in the app's regular typeface. The vertical padding
 * comes from the screen height given to the constructor and is set on each row only when it is
 * first inflated. Recycled rows reuse the holder stored in their tag and only get new text.
 */
package com.velvirix.quickfindplaces.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvirix.quickfindplaces.R;
import com.velvirix.quickfindplaces.util.UiUtils;

import java.util.ArrayList;

public class SingleItemAdapter extends BaseAdapter {
    private ArrayList<String> items = new ArrayList<>();
    private Context context;
    Typeface typeface;
    int screenWidth, screenHeight, textPadding;

    /**
     * Takes height before width, as HomeMenuAdapter does and MenuAdapter does not.
     */
    public SingleItemAdapter(Context context,int height,int width,ArrayList<String> list){
        this.context = context;
        this.items = list;
        this.screenWidth = width;
        this.screenHeight = height;

        computePadding();

        typeface = UiUtils.getRegularTypeface(context);
    }

    /**
     * Public, but the padding is applied only when a row is inflated. Calling this again changes
     * only rows created afterwards. With a height of 1920, textPadding is 39.
     */
    public void computePadding(){
        textPadding  = (int) ((screenHeight * 2.083) / 100);
    }



    private void initViews(View view, SingleItemHolder holder) {

        holder.label = (TextView) view.findViewById(R.id.txt_name);
        holder.label.setTypeface(typeface);
        holder.label.setPadding(0,textPadding,0,textPadding);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleItemHolder holder = new SingleItemHolder();

        if (convertView == null) {
            // Inflated without a parent, so the layout params declared on the row's root are not
            // applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_single_item, null);
            initViews(convertView, holder);
            convertView.setTag(holder);
        } else
            holder = (SingleItemHolder) convertView.getTag();


        holder.label.setText(items.get(position));

        return convertView;
    }

    public static class SingleItemHolder {
        TextView label;
    }
}
