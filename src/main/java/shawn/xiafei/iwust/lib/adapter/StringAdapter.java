/*
 * Shows plain strings through BaseListAdapter, one per row: each row's StringHolder keeps the
 * tvTitle view from layout R.layout.ilt10, and bindViewHolder sets that view to the string at the
 * same position, with no further formatting.
 */
package shawn.xiafei.iwust.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import shawn.xiafei.core.adapter.BaseListAdapter;
import shawn.xiafei.iwust.R;

public class StringAdapter extends BaseListAdapter<String, StringAdapter.StringHolder> {

    public StringAdapter(Context context) {
        super(context, R.layout.ilt10);
    }

    @Override
    protected StringHolder createViewHolder(View itemView) {
        return new StringHolder(itemView);
    }

    @Override
    protected void bindViewHolder(StringHolder stringHolder, int position) {
        String string = getItem(position);
        stringHolder.titleView.setText(string);
    }

    final static class StringHolder extends ViewHolder {
        TextView titleView;

        StringHolder(View itemView) {
            super(itemView);
            titleView = findView(R.id.tvTitle);
        }
    }
}
