package com.velvirix.quickfindplaces.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvirix.quickfindplaces.R;

import java.util.List;

/**
 * Base adapter with a loading row. The loading row is a null element at the end of the list the
 * adapter shares with its owner, so getItemCount() of a subclass counts it too.
 */
public abstract class SimpleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    private Context context;
    private List<?> items;

    /**
     * The screen sizes are not used here: the loading row is sized by its layout.
     */
    public SimpleRecyclerAdapter(Context context, List<?> items, int screenWidth, int screenHeight) {
        this.context = context;
        this.items = items;
    }

    public void addLoadingItem() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    public void removeLoadingItem() {
        int position = items.lastIndexOf(null);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Gives the loading row's holder, and null for every other view type so that the subclass
     * makes its own rows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_loading, parent, false);
            return new LoadingHolder(view);
        }
        return null;
    }

    private static class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View itemView) {
            super(itemView);
        }
    }
}
