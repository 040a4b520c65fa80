/*
 * Backs a ListView-style widget with an in-memory list and one fixed row layout, using the
 * view-holder pattern. getView inflates a row only when no recycled view is offered, asks the
 * subclass for a holder and stores it in the view's tag. Recycled views reuse that holder, and
 * bindViewHolder fills it for the position. Subclasses supply only holder creation and binding.
 */
package shawn.xiafei.core.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有非动态LayoutId的ListAdapter的父类<p/>
 */
public abstract class BaseListAdapter<Item, VH extends BaseListAdapter.ViewHolder> extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Item> items;

    private int layoutId;

    public BaseListAdapter(Context context, @LayoutRes int layoutId) {
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        items = new ArrayList<>();
    }


    /**
     * Returns this for chaining. Neither clear nor addAll calls notifyDataSetChanged, so the list
     * on screen changes only when the caller calls it.
     */
    @SuppressWarnings("unchecked")
    public final BaseListAdapter clear() {
        items.clear();
        return this;
    }

    @SuppressWarnings("unchecked")
    public final BaseListAdapter addAll(List<Item> appendedItems) {
        // A null list makes ArrayList throw NullPointerException.
        items.addAll(appendedItems);
        return this;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Item getItem(int position) {
        return items.get(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final View getView(int position, View convertView, ViewGroup parent) {
        VH viewholder;
        if (convertView == null) {
            // inflateNow
            convertView = inflater.inflate(layoutId, parent, false);
            viewholder = createViewHolder(convertView);
            convertView.setTag(viewholder);
        } else {
            // The unchecked cast holds because every view this adapter inflates gets its holder as
            // its tag above.
            viewholder = (VH) convertView.getTag();
        }

        // bindData
        bindViewHolder(viewholder, position);

        return convertView;
    }

    protected abstract VH createViewHolder(View convertView);

    protected abstract void bindViewHolder(VH viewHolder, int position);

    @Override
    public final long getItemId(int position) {
        // Position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    public static abstract class ViewHolder {
        private final View itemView;

        protected ViewHolder(View itemView) {
            if (itemView == null)
                throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        protected final <V extends View> V findView(int id) {
            return itemView.findViewById(id);
        }
    }
}
