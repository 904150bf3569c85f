/*
 * Fills list_notification rows with a notification entry's icon and description text. Storage,
 * counting and filtering all come from ArrayAdapter; this class only binds one entry to one row,
 * reusing recycled rows when they are given.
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
import net.obvonix.android.simplehomebeta.liststate.NotificationListState;

public class NotificationListAdapter extends ArrayAdapter<NotificationListState> {

    private LayoutInflater inflater;

    public NotificationListAdapter(Context context, int textViewResourceId, List<NotificationListState> objects) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationListState item = getItem(position);
        // Both views of a recycled row are overwritten below, so content from its previous entry
        // does not linger.
        if (convertView == null) convertView = inflater.inflate(R.layout.list_notification, null);

        ImageView icon = (ImageView) convertView.findViewById(R.id.notiflist_appIcon);
        icon.setImageDrawable(item.getIcon());

        TextView text = (TextView) convertView.findViewById(R.id.notiflist_appName);
        text.setText(item.getDescription());
        return convertView;
    }

}
