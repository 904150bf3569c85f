/*
 * Adds nothing to GroupListAdapter: rows, items and position ids come from it, over the same
 * caller-owned group list.
 */
package net.obvonix.android.simplehomebeta.adapter;

import android.content.Context;

import java.util.List;

import net.obvonix.android.simplehomebeta.properties.Group;

/**
 * The group management screen's list: one row per group, showing its name.
 */
public class ManageGroupListAdapter extends GroupListAdapter {

    public ManageGroupListAdapter(Context context, List<Group> list) {
        super(context, list);
    }

}
