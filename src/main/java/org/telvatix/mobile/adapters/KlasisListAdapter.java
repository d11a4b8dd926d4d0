/*
 * Backs an expandable list in which each group is a Klasis and its children are the GerejaItem
 * entries stored under that Klasis's id. Every child lookup goes from group position to the
 * header's id and then into the map, so the map must hold a list for each header id; a missing key
 * makes getChildrenCount and getChild throw NullPointerException. Group rows show the Klasis's
 * toString in bold, and child rows show nama_gereja.
 */
package org.telvatix.mobile.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.items.GerejaItem;
import org.telvatix.mobile.items.Klasis;

/**
 * Adapter for list of Gereja (group by Klasis)
 */
public final class KlasisListAdapter extends BaseExpandableListAdapter{

    private Context _context;
    private List<Klasis> _listDataHeader; // header titles
    // child data keyed by Klasis id
    private HashMap<Integer, List<GerejaItem>> _listDataChild;

    public KlasisListAdapter(Context context, List<Klasis> listDataHeader,
                                 HashMap<Integer, List<GerejaItem>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public final int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Example: if the header at position 1 has id 7, the count is the size of the list mapped
        // to 7, not of anything stored at index 1.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).id).size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).id)
                .get(childPosition);
    }

    @Override
    public final long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false: after the data changes
        // the same id can name a different group or child.
        return groupPosition;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        Klasis headerTitle = (Klasis) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the row is returned unattached, and the expandable list view places
            // it.
            convertView = infalInflater.inflate(R.layout.list_group_klasis, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.lblNmKlasis);
        // Bold is reapplied on every call, so a recycled group row keeps the same style.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle.toString());

        return convertView;
    }

    @Override
    public final View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final GerejaItem childText = (GerejaItem) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_klasis, null);
        }

        TextView txtListChild = convertView
                .findViewById(R.id.lblKlasisItem);

        txtListChild.setText(childText.nama_gereja);
        return convertView;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts selection, so child click listeners on the list receive taps.
        return true;
    }
}
