/*
 * Shows BaseName city names as a single-selection list in which the selected row gets a white
 * background and highlight text. Other rows get a grey background and black text. A tap records
 * the row's layout position and redraws all rows through notifyDataSetChanged. It then passes the
 * tapped view and bound index to the OnItemClickListener.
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

public class SecondHand_mengdianAdapter extends RecyclerView.Adapter<SecondHand_mengdianAdapter.ViewHolder> {

    /**
     * The caller's list is held by reference; edits show after a notify call.
     */
    private ArrayList<BaseName> list;

    public SecondHand_mengdianAdapter(ArrayList<BaseName> list) {
        this.list = list;
    }

    private OnItemClickListener mOnItemClickListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment1_secondhand_mengdian,viewGroup,false);
        return new ViewHolder(v);
    }

    /**
     * Index of the selected row; at 0 the first row is selected before any tap.
     */
    private int layoutPosition = 0;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int i) {
        holder.txt_area.setText(list.get(i).getCity());
        // The click handler is attached only if a listener exists at bind time. Setting one later
        // affects rows only as they are rebound.
        if (mOnItemClickListener != null){
            holder.view.setOnClickListener(v -> {
                layoutPosition = holder.getLayoutPosition();
                // Redrawing every row lets the previous selection revert. For example, tapping row
                // 4 when row 0 was selected leaves row 4 white with highlight text and row 0 grey
                // with black text.
                notifyDataSetChanged();
                // The listener receives the tapped item view and i, the index captured when the
                // row was bound.
                mOnItemClickListener.onItemClick(v,i);
            });
        }
        // Background and text colour are both set in each branch so a recycled holder never keeps
        // the other state's look.
        if(i == layoutPosition){
            holder.txt_area.setBackgroundColor(Color.rgb(255, 255, 255));
            holder.txt_area.setTextColor(Color.rgb(255, 152, 0));
        }else {
            holder.txt_area.setBackgroundColor(Color.rgb(238, 238, 238));
            holder.txt_area.setTextColor(Color.rgb(0, 0, 0));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        View view;
        TextView txt_area;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            txt_area = itemView.findViewById(R.id.txt_area);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

}
