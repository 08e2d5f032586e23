/*
 * Shows plain strings as a single-selection list, reusing the row layout also used for the area
 * list. The selected row gets a white background and highlight text, and the others a grey
 * background and black text. A tap stores the row's layout position, rebinds all rows so the
 * highlight moves, and passes the tapped view and bound index to the OnItemClickListener.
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

import java.util.ArrayList;

public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.ViewHolder> {

    /**
     * The caller's list is used as is; edits appear after a notify call.
     */
    private ArrayList<String> list;

    public TypeAdapter(ArrayList<String> list) {
        this.list = list;
    }

    private OnItemClickListener mOnItemClickListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment1_newroom_popupnewroom,viewGroup,false);
        return new ViewHolder(v);
    }

    /**
     * Selected index, 0 before any tap, so the first string starts highlighted.
     */
    private int layoutPosition = 0;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int i) {
        holder.txt_area.setText(list.get(i));
        // No click handler is set on rows bound while no listener is registered; they gain one
        // only when rebound.
        if (mOnItemClickListener != null){
            holder.view.setOnClickListener(view1 -> {
                layoutPosition = holder.getLayoutPosition();
                // The full rebind is needed so the old row loses its highlight. For example,
                // tapping row 2 when row 0 was selected repaints row 0 grey and row 2 white.
                notifyDataSetChanged();
                mOnItemClickListener.onItemClick(view1,i);
            });
        }
        // Both branches set background and text colour, since recycled holders would otherwise
        // keep the previous row's look.
        if(i == layoutPosition){
            holder.txt_area.setBackgroundColor(Color.rgb(255, 255, 255));
            holder.txt_area.setTextColor(Color.rgb(20, 137, 203));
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
