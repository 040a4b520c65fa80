/*
 * Lists Exceed records in a RecyclerAdapter: an ExceedHolder caches four text views per row, and
 * onBindViewHolder fills them from the record at the given position.
 */
package shawn.xiafei.iwust.lib.adapter;

import android.view.View;
import android.widget.TextView;

import shawn.xiafei.core.adapter.RecyclerAdapter;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.lib.model.Exceed;

public class ExceedAdapter extends RecyclerAdapter<Exceed, ExceedAdapter.ExceedHolder> {
    public ExceedAdapter() {
        super(R.layout.ile, 10);
    }

    @Override
    protected ExceedHolder createViewHolder(View itemView) {
        return new ExceedHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ExceedHolder holder, int position) {
        Exceed exceed = getItem(position);
        // Reader and unit share one view, so reader R with unit U shows as "R @ U".
        holder.readerView.setText(exceed.reader + " @ " + exceed.unit);
        // The book title is wrapped in Chinese title marks, so X becomes 《X》.
        holder.bookView.setText("《" + exceed.book + "》");
        holder.barcodeView.setText(exceed.barcode);
        holder.dateView.setText(exceed.date);
    }

    final static class ExceedHolder extends RecyclerHolder {
        TextView readerView;
        TextView bookView;
        TextView barcodeView;
        TextView dateView;

        ExceedHolder(View itemView) {
            super(itemView);
            readerView = findView(R.id.tvReader);
            bookView = findView(R.id.tvBook);
            barcodeView = findView(R.id.tvBarcode);
            dateView = findView(R.id.tvDate);
        }
    }
}
