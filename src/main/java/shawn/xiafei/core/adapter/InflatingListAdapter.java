/*
 * Adapts an in-memory list to a ListView-style widget with one fixed row layout and the
 * view-holder pattern, needing no Context at construction. The LayoutInflater comes from the
 * parent's context the first time a row is inflated. getView keeps each row's holder in the view's
 * tag so recycled rows skip inflation, then lets the subclass bind the item at that position.
 */
package shawn.xiafei.core.adapter;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class InflatingListAdapter<Item, VH extends InflatingListAdapter.ItemHolder>
        extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Item> items;

    private int layoutId;

    public InflatingListAdapter(@LayoutRes int layoutId, int initCapacity) {
        this.layoutId = layoutId;
        // initCapacity only presizes the list. A negative value makes ArrayList throw
        // IllegalArgumentException.
        items = new ArrayList<>(initCapacity);
    }


    /**
     * Returns this for chaining. No change notification is sent, so the widget updates only when
     * the caller calls notifyDataSetChanged.
     */
    public final InflatingListAdapter clear() {
        items.clear();
        return this;
    }

    public final InflatingListAdapter addAll(List<Item> appendedItems) {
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
            // 首次使用时再创建LayoutInflater
            if (inflater == null)
                inflater = LayoutInflater.from(parent.getContext());
            // inflateNow
            convertView = inflater.inflate(layoutId, parent, false);
            viewholder = createViewHolder(convertView);
            convertView.setTag(viewholder);
        } else {
            // The tag was set to a holder when this view was inflated, and the unchecked cast
            // relies on that.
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
        return position;
    }

    public static abstract class ItemHolder {
        private final View itemView;

        protected ItemHolder(View itemView) {
            if (itemView == null)
                throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        protected final <V extends View> V findView(int id) {
            return itemView.findViewById(id);
        }
    }
}
