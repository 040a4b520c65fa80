/*
 * Shows Bullet entries through InflatingListAdapter, built with layout R.layout.ilb and 20: each
 * row is wrapped in a BulletHolder holding its title and date views, and bindViewHolder copies the
 * Bullet at that position into them.
 */
package shawn.xiafei.iwust.lib.adapter;

import android.view.View;
import android.widget.TextView;

import shawn.xiafei.core.adapter.InflatingListAdapter;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.lib.model.Bullet;

public class BulletAdapter extends InflatingListAdapter<Bullet, BulletAdapter.BulletHolder> {

    public BulletAdapter() {
        super(R.layout.ilb, 20);
    }

    @Override
    protected BulletHolder createViewHolder(View itemView) {
        return new BulletHolder(itemView);
    }

    @Override
    protected void bindViewHolder(BulletHolder bulletHolder, int position) {
        Bullet bullet = getItem(position);
        // Title and date are shown as stored; no formatting of the date happens here.
        bulletHolder.titleView.setText(bullet.title);
        bulletHolder.dateView.setText(bullet.date);
    }

    static class BulletHolder extends InflatingListAdapter.ItemHolder {
        TextView titleView;
        TextView dateView;

        protected BulletHolder(View itemView) {
            super(itemView);
            titleView = findView(R.id.tvTitle);
            dateView = findView(R.id.tvDate);
        }
    }
}
