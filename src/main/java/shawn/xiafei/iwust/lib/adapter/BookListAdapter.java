/*
 * Lists books through BaseListAdapter: createViewHolder builds a BookListHolder that caches the
 * title, author and call-number views, and bindViewHolder writes the Book at each position into
 * them.
 */
package shawn.xiafei.iwust.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import shawn.xiafei.core.adapter.BaseListAdapter;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.lib.model.Book;

public class BookListAdapter extends BaseListAdapter<Book, BookListAdapter.BookListHolder> {

    public BookListAdapter(Context context) {
        super(context, R.layout.ilbk);
    }

    @Override
    protected BookListHolder createViewHolder(View itemView) {
        return new BookListHolder(itemView);
    }

    @Override
    protected void bindViewHolder(BookListHolder holder, int position) {
        Book book = getItem(position);
        // The title is prefixed with the book's num, so num 3 and title T show as "3. T"; num is
        // an int and stays 0 if never assigned.
        holder.titleView.setText(book.num + ". " + book.title);
        holder.authorView.setText(book.author);
        holder.callNoView.setText(book.callNo);
    }

    final static class BookListHolder extends ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView callNoView;

        BookListHolder(View itemView) {
            super(itemView);
            titleView = findView(R.id.tvTitle);
            authorView = findView(R.id.tvAuthor);
            callNoView = findView(R.id.tvCallNo);
        }
    }
}
