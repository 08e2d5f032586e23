/*
 * Lists price ranges from Price entries as a single-choice list, with the selected row drawn blue
 * and the others black, reusing the row layout of the city picker. The adapter holds the selection
 * in layoutPosition, which starts at 0. A click updates it, rebinds every row so the colours move,
 * and then reports the view and position to the listener.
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
import com.ralnoro.hzxpzfagent.entities.Price;

import java.util.ArrayList;

/**
 * 新房主页价格的适配器
 */
public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.ViewHolder>{

    /**
     * Selected row index, shared by all holders; row 0 starts highlighted.
     */
    private int layoutPosition = 0;
    private ArrayList<Price> list;
    private OnItemClickListener mOnItemClickListener;

    public PriceAdapter(ArrayList<Price> list) {
        this.list = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        View view;
        TextView txt_area;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            txt_area = view.findViewById(R.id.txt_area);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment1_newroom_popupnewroom, viewGroup, false);
        return new ViewHolder(view);

    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int i) {

        holder.txt_area.setText(list.get(i).getTitle());
        holder.view.setTag(i);

        if (mOnItemClickListener != null)
            holder.view.setOnClickListener(view -> {
                    //获取当前选定状态下当前条目的layoutPosition
                    layoutPosition = holder.getLayoutPosition();
                    // Redraws all rows so the previous selection turns black and the clicked one
                    // blue. For example, clicking row 2 while row 0 is selected sets
                    // layoutPosition to 2 before the repaint. The listener runs afterwards, with
                    // the clicked view and the position captured at bind time.
                    notifyDataSetChanged();
                    mOnItemClickListener.onItemClick(view, i);
            });


        // Each bind sets one of the two colours, so a recycled holder drops the colour of its
        // earlier row.
        if (i == layoutPosition)
            holder.txt_area.setTextColor(Color.rgb(20, 137, 203));
        else
            holder.txt_area.setTextColor(Color.rgb(0, 0, 0));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View itemView, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * The position doubles as the item id, so ids name slots rather than particular Price entries.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
