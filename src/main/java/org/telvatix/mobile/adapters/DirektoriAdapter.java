/*
 * Feeds a spinner with Direktori entries, showing each entry's nama in one text view inflated from
 * a single row layout. The closed spinner view and the drop-down rows share the same
 * inflate-or-reuse steps, so they look identical. A recycled row carries its DirektoriHolder in
 * its tag, so the text view is looked up only once per inflated row.
 */
package org.telvatix.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.items.Direktori;

public final class DirektoriAdapter extends ArrayAdapter<Direktori> {

    Context context;
    int layoutResourceId;
    List<Direktori> data = new ArrayList<>();

    /**
     * The list given here is both handed to ArrayAdapter and kept in data, so the positions passed
     * to getView index the same items the superclass counts.
     */
    public DirektoriAdapter(Context context, List<Direktori> dataArray){
        super(context, R.layout.spinner_direktori_item, dataArray);
        layoutResourceId = R.layout.spinner_direktori_item;
        this.context = context;
        data = dataArray;
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        DirektoriHolder holder;

        if(convertView == null){
            // The context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new DirektoriHolder();
            holder.txtTitle = convertView.findViewById(R.id.direktori_name);

            convertView.setTag(holder);
        }else{
            holder = (DirektoriHolder)convertView.getTag();
        }
        Direktori item = data.get(position);

        holder.txtTitle.setText(item.nama);

        return convertView;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {

        DirektoriHolder holder;

        if(convertView == null){
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new DirektoriHolder();
            holder.txtTitle = convertView.findViewById(R.id.direktori_name);

            convertView.setTag(holder);
        }else{
            holder = (DirektoriHolder)convertView.getTag();
        }
        Direktori item = data.get(position);

        holder.txtTitle.setText(item.nama);

        return convertView;
    }

    /**
     * Holds the row's text view and is stored in the row's tag, so a recycled row skips
     * findViewById.
     */
    static final class DirektoriHolder {
        TextView txtTitle;
    }
}
