/*
 * Holds the item list for a RecyclerView and creates holders from one fixed layout, leaving
 * binding to subclasses through the framework's onBindViewHolder. The inflater is made lazily from
 * the first parent. List edits send no change notifications, so the view reflects them only after
 * the caller notifies the adapter.
 */
package shawn.xiafei.core.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private LayoutInflater inflater;
    private List<E> items;
    private int layoutId;

    public RecyclerAdapter(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        items = new ArrayList<>();
    }

    public RecyclerAdapter(@LayoutRes int layoutId, int initCapacity) {
        this.layoutId = layoutId;
        items = new ArrayList<>(initCapacity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean addAll(Collection<? extends E> collection) {
        // Returns true only if the list changed, so an empty collection gives false.
        return items.addAll(collection);
    }

    public void clear() {
        items.clear();
    }

    public E getItem(int index) {
        return items.get(index);
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(layoutId, parent, false);
        return createViewHolder(convertView);
    }

    protected abstract VH createViewHolder(View convertView);

    public static abstract class RecyclerHolder extends RecyclerView.ViewHolder {
        public RecyclerHolder(View view) {
            super(view);
        }

        protected <V extends View> V findView(int id) {
            return itemView.findViewById(id);
        }
    }
}
