/*
 * Shows info items in a list, each row with a title, a time text and an image decoded from a
 * Base64 string, and highlights the one row chosen by selectedItem. getView inflates a row or
 * reuses a recycled one whose tag holds its ViewHolder, then fills it from itemsLatest.
 * addNewsList grows that same list in place, so new rows show once the list view is refreshed.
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
import org.telvatix.mobile.items.InfojemaatItem;

public final class InfojemaatAdapter extends ArrayAdapter<InfojemaatItem> {

    // ATTRIBUTES ------------------------------------------------------------------------------------------------------
    public List<InfojemaatItem> itemsLatest;
    private Activity activity;
    private int row;
    private InfojemaatItem objLatestBean;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is highlighted until a
     * caller changes it.
     */
    public int selectedItem = 0;
    // METHODS ---------------------------------------------------------------------------------------------------------


    public InfojemaatAdapter(Activity act, List<InfojemaatItem> arrayList) {
        super(act, R.layout.infojemaat_lsv_item, arrayList);
        this.activity = act;
        this.row = R.layout.infojemaat_lsv_item;
        // itemsLatest is the same list given to ArrayAdapter, so the superclass count and this
        // adapter's lookups stay in step.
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
            // Overwritten on every bind and only read within the same call.
            objLatestBean = itemsLatest.get(position);
            holder.txt_newsheadinglatest = view.findViewById(R.id.txt_infolistheadinglatest);
            holder.img_newslatest = view.findViewById(R.id.img_infolistlatest);
            holder.text_infodatelsv = view.findViewById(R.id.text_infodatelsv);

            holder.txt_newsheadinglatest.setText(objLatestBean.infoJudul);
            holder.text_infodatelsv.setText(objLatestBean.infoWaktu);

            // Malformed Base64 throws IllegalArgumentException. Bytes that are not an image give a
            // null bitmap, which clears the image.
            byte[] decodedBytes = Base64.decode(objLatestBean.infoImgEncode, Base64.DEFAULT);
            Bitmap bmp= BitmapFactory.decodeByteArray(decodedBytes,0,decodedBytes.length);
            holder.img_newslatest.setImageBitmap(bmp);

            // Both branches set the background, so a recycled row that was highlighted before is
            // reset; for example with selectedItem 2, row 2 gets colorAccent and rows 0, 1 and 3
            // get white.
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
     * Appends in place without calling notifyDataSetChanged, so the caller must trigger the
     * refresh for the new rows to appear.
     */
    public final void addNewsList(List<InfojemaatItem> itemsAdd) {
        this.itemsLatest.addAll(itemsAdd);
    }


    public final class ViewHolder{
        TextView txt_newsheadinglatest;
        TextView text_infodatelsv;
        ImageView img_newslatest;
    }
}
