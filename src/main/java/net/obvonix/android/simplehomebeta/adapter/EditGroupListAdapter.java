/*
 * Shows apps as checkable rows (icon, title, checkbox) and records each tick in the checked flag
 * of the matching entry in mlist, the list given to the constructor. Tapping anywhere in a row
 * flips its checkbox, which fires the checkbox listener that writes the state back. With
 * mFilterMode off, a row is matched to its entry by position. With it on, the row is matched by
 * indexOf, so an entry must compare equal to itself across filtering.
 */
package net.obvonix.android.simplehomebeta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.obvonix.android.simplehomebeta.R;
import net.obvonix.android.simplehomebeta.liststate.EditGroupAppListState;

public class EditGroupListAdapter extends ArrayAdapter<EditGroupAppListState> {

    private LayoutInflater inflater;
    private List<EditGroupAppListState> mlist;
    private boolean mFilterMode;

    public EditGroupListAdapter(Context context, int resourceId, List<EditGroupAppListState> list) {
        super(context, resourceId, list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mlist = list;
        mFilterMode = false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EditGroupAppListState item = getItem(position);
        if (convertView == null) convertView = inflater.inflate(R.layout.list_edit_group_app_list, null);

        ImageView appIcon = (ImageView) convertView.findViewById(R.id.edit_group_applist_appIcon);
        appIcon.setImageDrawable(item.getDrawable());

        TextView appTitle = (TextView) convertView.findViewById(R.id.edit_group_applist_appName);
        appTitle.setText(item.getAppTitle());

        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.edit_group_applist_check);
        // The listener is attached before the checkbox is set from stored state below. On a
        // recycled row, the old listener, tied to the previous item, is therefore replaced before
        // the restore, so the restore cannot write into that item's entry.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mFilterMode) {
                    // In filter mode a position refers to the filtered items, so the entry is
                    // looked up by value; an item that is not found (-1) is left unchanged.
                    final int res = mlist.indexOf(item);
                    if (res != -1) {
                        mlist.get(res).setChecked(isChecked);
                    }
                } else {
                    mlist.get(position).setChecked(isChecked);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the checkbox here goes through its change listener, so the stored flag
                // is updated as well.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        });

        // Restores the checkbox from the stored flag; the new listener fires and writes the same
        // value back, so the entry does not change.
        if (mFilterMode) {
            int res = mlist.indexOf(item);
            if (res != -1) {
                checkBox.setChecked(mlist.get(res).isChecked());
            }
        } else {
            checkBox.setChecked(mlist.get(position).isChecked());
        }

        return convertView;
    }

    public boolean isFilterMode() {
        return mFilterMode;
    }

    public void setFilterMode(boolean filterMode) {
        // Only stores the flag; the list is not redrawn here.
        mFilterMode = filterMode;
    }


}
