/*
 * Lists filter options from BaseName entries as single-choice chips. The selected chip gets the
 * highlighted background and blue text; the others get the plain background and black text.
 * Selection lives in layoutPosition, which starts at 0. A click stores the row's layout position,
 * rebinds all rows and then tells the listener the view and the position tagged at bind time.
 */
package com.ralnoro.hzxpzfagent.Ui.Adapter;

import android.content.Context;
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

public class ScreenAdapter extends RecyclerView.Adapter<ScreenAdapter.ViewHolder>{

    private int layoutPosition = 0;
    private ArrayList<BaseName> list;
    /**
     * Used only to load the two chip backgrounds.
     */
    private Context context;
    private OnItemClickListener mOnItemClickListener;

    public ScreenAdapter(ArrayList<BaseName> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        View view;
        TextView txt_screen;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            txt_screen = view.findViewById(R.id.txt_screen);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment1_newroom_popupscreen, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {

        holder.txt_screen.setText(list.get(i).getCity());
        // The click handler reads this tag back as the position it reports.
        holder.view.setTag(i);

        if (mOnItemClickListener != null)
            holder.view.setOnClickListener(view -> {
                //获取当前选定状态下当前条目的layoutPosition
                layoutPosition = holder.getLayoutPosition();
                // Rebinding all rows swaps both background and colour. After a click on row 4
                // while row 0 is selected, row 0 returns to the plain chip and row 4 gets the
                // highlighted one. Repainting happens before the callback runs.
                notifyDataSetChanged();
                mOnItemClickListener.onItemClick(holder.view, (int) holder.view.getTag());
            });


        // Background and text colour change together in both branches, so a recycled chip never
        // keeps half of its old state.
        if (i == layoutPosition) {
            holder.txt_screen.setBackground(context.getDrawable(R.drawable.newroom_screen2));
            holder.txt_screen.setTextColor(Color.rgb(20, 137, 203));
        }
        else {
            holder.txt_screen.setBackground(context.getDrawable(R.drawable.newroom_screen));
            holder.txt_screen.setTextColor(Color.rgb(0, 0, 0));
        }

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

}
