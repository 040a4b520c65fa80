/*
 * Feeds a list of School entries to an Android list view, one row per school showing its name and
 * base URL. Callers fill the backing list through the chainable clear, addSchool and addSchools
 * methods, and the view then calls getCount and getView for each row. Row views are inflated once
 * and reused, with a ViewHolder kept in the view's tag so the id lookups happen only on first
 * inflation.
 */
package shawn.xiafei.iwust.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import shawn.xiafei.core.log.Logger;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.main.model.School;

public class SchoolAdapter extends BaseAdapter {
    @Override
    public Object getItem(int position) {
        return getSchool(position);
    }

    private LayoutInflater inflater;
    /**
     * Single backing list for all rows. None of the mutators here call notifyDataSetChanged, so
     * callers must signal changes after editing it.
     */
    private List<School> schools;

    public SchoolAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.schools = new ArrayList<>();
    }

    public SchoolAdapter clear() {
        schools.clear();
        return this;
    }

    public SchoolAdapter addSchool(School school) {
        this.schools.add(school);
        return this;
    }

    /**
     * Appends after existing entries in the given order and keeps duplicates. A null list throws,
     * since ArrayList.addAll rejects null.
     */
    public SchoolAdapter addSchools(List<School> schools) {
        this.schools.addAll(schools);
        return this;
    }

    @Override
    public int getCount() {
        Logger.logWithTag(getClass().getSimpleName(), "size = " + schools.size());
        return schools.size();
    }

    public School getSchool(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes whenever entries before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // attached with setTag. Otherwise the holder stored at that earlier inflation is read
        // back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.is, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        School school = getSchool(position);
        holder.nameView.setText(school.name);
        holder.urlView.setText(school.baseUrl);
        return convertView;
    }

    private static final class ViewHolder {

        TextView nameView;

        TextView urlView;

        ViewHolder(View view) {
            nameView = view.findViewById(R.id.tvName);
            urlView = view.findViewById(R.id.tvUrl);
        }
    }
}
