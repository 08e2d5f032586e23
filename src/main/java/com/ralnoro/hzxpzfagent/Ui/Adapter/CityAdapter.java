/*
 * Shows each entry's city name in a list and colours one row as selected. Clicking a row stores
 * its layout position in layoutPosition and rebinds every row, and each bind compares its own
 * position with layoutPosition to pick blue or black. The click listener must be set before rows
 * are bound.
 */
package com.ralnoro.hzxpzfagent.Ui.Adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.entities.BaseName;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {
    private ArrayList<BaseName> list;
    /**
     * Starts at 0, so the first row shows as selected before any click.
     */
    private int layoutPosition = 0;

    public CityAdapter(ArrayList<BaseName> arrayList) {
        this.list = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment1_newroom_popupnewroom, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        viewHolder.txt_area.setText(list.get(i).getCity());

        // The click handler is attached only if a listener was registered before this bind.
        if (mOnItemClickListener != null)
            viewHolder.view.setOnClickListener(view -> {
                layoutPosition = viewHolder.getLayoutPosition();
                // Rebinds all rows so that the row selected before goes back to black.
                notifyDataSetChanged();
                mOnItemClickListener.onItemClick(view, i);
            });

        // Both branches set a colour because holders are reused, and a recycled holder may still
        // carry the blue colour.
        if (i == layoutPosition)
            viewHolder.txt_area.setTextColor(Color.rgb(20, 137, 203));
        else
            viewHolder.txt_area.setTextColor(Color.BLACK);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView txt_area;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            txt_area = itemView.findViewById(R.id.txt_area);

        }
    }
}
