/*
 * Displays magazine issues in a RecyclerView, each cell showing a cover image decoded from Base64
 * and the text edisi/periode. onCreateViewHolder inflates a cell, and its ViewHolder finds the
 * cover and text views once. onBindViewHolder fills them and installs a click handler that passes
 * the bound Majalah to the listener supplied at construction.
 */
package org.telvatix.mobile.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.telvatix.mobile.fragments.MajalahFragment;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.items.Majalah;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Majalah} and makes a call to the
 * specified {@link MajalahFragment.OnListFragmentInteractionListener}.
 *
 */
public final class MajalahAdapter extends RecyclerView.Adapter {

    private final List<Majalah> mValues;
    final MajalahFragment.OnListFragmentInteractionListener mListener;

    public MajalahAdapter(List<Majalah> data, MajalahFragment.OnListFragmentInteractionListener listener) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        mValues = data == null ? new ArrayList<>() : data;
        mListener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_majalah, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The adapter is declared without a type argument, so the holder arrives as the base type
        // and is cast to this class's ViewHolder, which onCreateViewHolder always creates.
        final ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.mItem = mValues.get(position);
        final String imgStringEncoded = mValues.get(position).imgCoverEncoded;
        final byte[] decodedBytes = Base64.decode(imgStringEncoded, Base64.DEFAULT);
        final Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes,0, decodedBytes.length);
        viewHolder.mCover.setImageBitmap(bmp);
        // For edisi 5 and periode 3 the label reads "5/3".
        final String edisiPeriode = mValues.get(position).edisi + "/" + mValues.get(position).periode;
        viewHolder.mContentView.setText(edisiPeriode);

        // The handler reads viewHolder.mItem when clicked, and a new handler is set on each bind,
        // so a rebound cell reports its newest item.
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, clicks are ignored.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(viewHolder.mItem);
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        return mValues.size();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        ImageView mCover;
        TextView mContentView;
        Majalah mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCover = view.findViewById(R.id.cover_majalah);
            mContentView = view.findViewById(R.id.content);
        }

        /**
         * Appends the shown label in quotes; for example a cell showing 5/3 adds " '5/3'" to the
         * default text.
         */
        @Override
        public final String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
