/*
 * Displays app entries in a dialog list, filling each list_dialog_app row with the entry's icon
 * and title. Item storage, counting and any filtering come from ArrayAdapter; this class only
 * supplies the row binding.
 */
package net.obvonix.android.simplehomebeta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.obvonix.android.simplehomebeta.R;
import net.obvonix.android.simplehomebeta.liststate.AppListState;

public class DialogAppListAdapter extends ArrayAdapter<AppListState> {

    private LayoutInflater inflater;

    public DialogAppListAdapter(Context context, int textViewResourceId, List<AppListState> objects) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppListState item = getItem(position);
        // A row is inflated only when no recycled view is given; a recycled row has both fields
        // overwritten below, so nothing from its previous entry lingers.
        if (convertView == null) convertView = inflater.inflate(R.layout.list_dialog_app, null);

        ImageView appIcon = (ImageView) convertView.findViewById(R.id.dialog_applist_appIcon);
        appIcon.setImageDrawable(item.getDrawable());

        TextView appTitle = (TextView) convertView.findViewById(R.id.dialog_applist_appName);
        appTitle.setText(item.getAppTitle());
        return convertView;
    }

}
