/*
 * Lists BaseName entries by their city text in a single-selection list. A tap stores the tapped
 * row's layout position and rebinds all rows so only that row shows the highlight colour. It then
 * reports the bound index to an OnItemClickListener that receives no View.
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

public class SecondHand_baseAdapter extends RecyclerView.Adapter<SecondHand_baseAdapter.ViewHolder> {

    /**
     * The caller's list is used directly; changes to it appear after a notify call.
     */
    private ArrayList<BaseName> list;

    public SecondHand_baseAdapter(ArrayList<BaseName> list) {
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
     * Selected row index, 0 before any tap, so the first row starts out highlighted.
     */
    private int layoutPosition = 0;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int i) {
        holder.txt_area.setText(list.get(i).getCity());
        // Rows bound before a listener is set get no click handler until they are bound again.
        if (mOnItemClickListener != null){
            holder.view.setOnClickListener(v -> {
                layoutPosition = holder.getLayoutPosition();
                // notifyDataSetChanged must run for the old selection to lose its colour. For
                // example, tapping row 2 rebinds row 0 in black and row 2 in the highlight colour.
                notifyDataSetChanged();
                // Only the index captured at bind time is passed, not the tapped view.
                mOnItemClickListener.onClick(i);
            });
        }
        // Every row sets its colour on each bind, so recycled holders never carry over a stale
        // highlight.
        if(i == layoutPosition){
            holder.txt_area.setTextColor(Color.rgb(255, 152, 0));
        }else {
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
        void onClick(int position);
    }

}
