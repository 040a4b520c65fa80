/*
 * Shows the holdings of a Book in a RecyclerAdapter list: createViewHolder wraps each inflated row
 * in a BookHolder, which looks up its four text views once, and onBindViewHolder fills them from
 * the Book at the given position.
 */
package shawn.xiafei.iwust.lib.adapter;

import android.view.View;
import android.widget.TextView;

import shawn.xiafei.core.adapter.RecyclerAdapter;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.lib.model.Book;

public class BookAdapter extends RecyclerAdapter<Book, BookAdapter.BookHolder> {

    public BookAdapter() {
        super(R.layout.ilbs, 5);
    }

    @Override
    protected BookHolder createViewHolder(View itemView) {
        return new BookHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BookHolder bookHolder, int position) {
        Book book = getItem(position);
        bookHolder.callNoView.setText(book.callNo);
        bookHolder.barcodeView.setText(book.barcode);
        bookHolder.locationView.setText(book.location);
        // The state text is split at each full-width colon, so a value such as "A：B" shows as A
        // above B; state must be set for this call.
        bookHolder.stateView.setText(book.state.replace("：", "\n"));
    }

    final static class BookHolder extends RecyclerHolder {
        TextView callNoView;
        TextView barcodeView;
        TextView locationView;
        TextView stateView;

        BookHolder(View itemView) {
            super(itemView);
            callNoView = findView(R.id.tvCallNo);
            barcodeView = findView(R.id.tvBarcode);
            locationView = findView(R.id.tvLocation);
            stateView = findView(R.id.tvState);
        }
    }
}
