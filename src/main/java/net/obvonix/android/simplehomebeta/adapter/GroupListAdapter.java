/*
 * Adapts a caller-owned list of Group objects to a list view: count and items are read from that
 * list on every call, and each row is one text view with the group's name, so whatever the list
 * holds when the view asks is what appears.
 */
package net.obvonix.android.simplehomebeta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.obvonix.android.simplehomebeta.properties.Group;

/**
 * Shows each group's name, in the drawer's spinner and its drop-down alike. The list is the
 * caller's own, so notifyDataSetChanged shows the changes made to it.
 */
public class GroupListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Group> mList;

    public GroupListAdapter(Context context, List<Group> list) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not group numbers, so an id changes when groups are added or
        // removed ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast to TextView depends on simple_list_item_1's
        // root being a TextView.
        if (convertView == null) convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

        ((TextView) convertView).setText(mList.get(position).getName());
        return convertView;
    }

}
