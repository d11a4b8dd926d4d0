/*
 * Shows news items in a list, each row with a headline, a time text and an image decoded from the
 * item's Base64 newsImgEncode, and paints the one row chosen by selectedItem with the accent
 * colour. getView reuses a recycled row through the ViewHolder kept in its tag or inflates a new
 * one, then binds the item of itemsLatest at that position. addNewsList appends to that same list.
 */
package org.telvatix.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.items.NewsItem;

public final class LatestAdapter extends ArrayAdapter<NewsItem> {

    // ATTRIBUTES ------------------------------------------------------------------------------------------------------
    public List<NewsItem> itemsLatest;
    private Activity activity;
    private int row;
    private NewsItem objLatestBean;
    /**
     * Public so callers can move the highlight; the default 0 marks the first row, and a change
     * shows only when rows are bound again.
     */
    public int selectedItem = 0;
    // METHODS ---------------------------------------------------------------------------------------------------------


    public LatestAdapter(Activity act, List<NewsItem> arrayList) {
        super(act, R.layout.latest_lsv_item, arrayList);
        this.activity = act;
        this.row = R.layout.latest_lsv_item;
        // Keeping the constructor's list lets addNewsList grow the same list ArrayAdapter counts
        // from.
        this.itemsLatest = arrayList;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(row,null);
            holder = new ViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // positions outside the list are left unfilled
        if(itemsLatest != null && position + 1 <= itemsLatest.size()) {
            objLatestBean = itemsLatest.get(position);
            // The three child views are found again on each bind, so the holder always points at
            // views inside this row.
            holder.txt_newsheadinglatest = view.findViewById(R.id.txt_newslistheadinglatest);
            holder.img_newslatest = view.findViewById(R.id.img_newslistlatest);
            holder.text_newsdatelsv = view.findViewById(R.id.text_newsdatelsv);

            holder.txt_newsheadinglatest.setText(objLatestBean.newsJudul);
            holder.text_newsdatelsv.setText(objLatestBean.newsWaktu);

            // newsImgEncode must be non-null. Malformed input throws IllegalArgumentException, and
            // non-image bytes give a null bitmap.
            byte[] decodedBytes = Base64.decode(objLatestBean.newsImgEncode, Base64.DEFAULT);
            Bitmap bmp= BitmapFactory.decodeByteArray(decodedBytes,0,decodedBytes.length);
            holder.img_newslatest.setImageBitmap(bmp);

            // Every bind sets one of the two colours, so a reused row never keeps an old
            // highlight; with selectedItem 0, only row 0 is accent and every other row is white.
            if (position == selectedItem) {
                view.setBackgroundColor(view.getResources().getColor(R.color.colorAccent));
            }
            else {
                view.setBackgroundColor(view.getResources().getColor(R.color.white));
            }
        }
        return view;
    }

    /**
     * No refresh is triggered here; the caller must call notifyDataSetChanged afterwards for the
     * appended news to appear.
     */
    public final void addNewsList(List<NewsItem> itemsAdd) {
        this.itemsLatest.addAll(itemsAdd);
    }


    public final class ViewHolder{
        TextView txt_newsheadinglatest;
        TextView text_newsdatelsv;
        ImageView img_newslatest;
    }
}
