/*
 * Binds app entries (icon and title) to rows inflated from list_app, and slides each newly reached
 * row in with anim_app_row. mFilterMode chooses between two read paths. When it is off, getView
 * and getCount go straight to mList, the list given to the constructor. When it is on, they go
 * through ArrayAdapter's own getItem and getCount, which follow any filtered contents. updateList
 * swaps in new entries and resets the animation watermark so rows animate again.
 */
package net.obvonix.android.simplehomebeta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.obvonix.android.simplehomebeta.R;
import net.obvonix.android.simplehomebeta.liststate.AppListState;

public class AppListAdapter extends ArrayAdapter<AppListState> {

    private LayoutInflater inflater;
    private List<AppListState> mList;
    /**
     * Chooses the item source in both getView and getCount; the two must agree, or a counted
     * position could point past the list getView reads.
     */
    private boolean mFilterMode;

    /**
     * Highest position animated so far; a row animates only when its position is above this, so
     * scrolling back up does not replay the animation.
     */
    private int mLastAnimationPosition;

    public AppListAdapter(Context context, int textViewResourceId, List<AppListState> objects) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFilterMode = false;
        mList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppListState item;
        if (mFilterMode) {
            item = getItem(position);
        } else {
            item = mList.get(position);
        }
        // A recycled row keeps its view tree, and both fields below are overwritten, so no stale
        // icon or title survives.
        if (convertView == null) convertView = inflater.inflate(R.layout.list_app, null);

        ImageView appIcon = (ImageView) convertView.findViewById(R.id.applist_appIcon);
        appIcon.setImageDrawable(item.getDrawable());

        TextView appTitle = (TextView) convertView.findViewById(R.id.applist_appName);
        appTitle.setText(item.getAppTitle());

        // Example: with the mark at 0, showing rows 0 to 4 animates rows 1 to 4 and leaves the
        // mark at 4; row 0 does not animate, because 0 < 0 is false.
        if (mLastAnimationPosition < position) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_app_row);
            convertView.startAnimation(animation);
            mLastAnimationPosition = position;
        }
        return convertView;
    }

    public boolean isFilterMode() {
        return mFilterMode;
    }

    public void setFilterMode(boolean filterMode) {
        mFilterMode = filterMode;
        // Redraws right away so getCount and getView switch sources together.
        notifyDataSetChanged();
    }

    public void updateList(List<AppListState> list) {
        // Copies the entries first, because clear() empties the adapter's backing list, and that
        // may be the very list passed in.
        List<AppListState> tmp = new ArrayList<AppListState>();
        for (AppListState st : list) {
            tmp.add(st);
        }
        clear();
        for (AppListState st : tmp) {
            add(st);
        }
        // Resets the watermark so the refreshed rows animate from the top again.
        mLastAnimationPosition = 0;
    }

    /**
     * ArrayAdapterのカウント数をオーバライド。
     *
     * @return カウント数
     */
    @Override
    public int getCount() {
        return mFilterMode ? super.getCount() : mList.size();
    }

}
