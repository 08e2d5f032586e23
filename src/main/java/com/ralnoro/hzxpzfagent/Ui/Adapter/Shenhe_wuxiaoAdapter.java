/*
 * Shows BaseName city names as selectable rows in which one row at a time gets white text on a
 * selected background drawable. The other rows get black text on a plain one. A tap stores the
 * tapped row's layout position and rebinds all rows through notifyDataSetChanged. It then reports
 * the row's item view and bound index to the OnItemClickListener.
 */
package com.ralnoro.hzxpzfagent.Ui.Adapter;

import android.annotation.SuppressLint;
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

public class Shenhe_wuxiaoAdapter extends RecyclerView.Adapter<Shenhe_wuxiaoAdapter.ViewHolder> {

    /**
     * The caller's list is held by reference; changes show after a notify call.
     */
    private ArrayList<BaseName> arrayList;
    /**
     * Used only to load the two background drawables for selected and unselected rows.
     */
    private Context context;

    public Shenhe_wuxiaoAdapter(ArrayList<BaseName> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    private OnItemClickListener onItemClickListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment3_shenhe_wuxiao,viewGroup,false);
        return new ViewHolder(v);
    }

    /**
     * Selected row index; at 0 the first row is selected before any tap, and an empty list binds
     * no rows at all.
     */
    private int selectedPosition = 0;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int i) {
        holder.textView.setText(arrayList.get(i).getCity());
        // Handlers are attached only when a listener was set before this bind; later-set listeners
        // reach a row once it is rebound.
        if (onItemClickListener != null){
            holder.view.setOnClickListener(v -> {
                selectedPosition = holder.getLayoutPosition();
                // Rebinding every row is what clears the previous selection. For example, tapping
                // row 1 after row 0 redraws row 0 with the plain background and black text, and
                // row 1 with the selected background.
                notifyDataSetChanged();
                // holder.view is the row's item view, the same view that received the click, and i
                // is the index captured at bind time.
                onItemClickListener.OnItemClick(holder.view,i);
            });
        }
        // Text colour and background are both set in either branch so a recycled holder never
        // keeps the other state's look.
        if(i == selectedPosition){
            holder.textView.setTextColor(Color.rgb(255, 255, 255));
            holder.textView.setBackground(context.getResources().getDrawable(R.drawable.item_shenhe_wuxiao_bg2));
        }else {
            holder.textView.setTextColor(Color.rgb(0, 0, 0));
            holder.textView.setBackground(context.getResources().getDrawable(R.drawable.item_shenhe_wuxiao_bg));
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView textView;
        private View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            textView = itemView.findViewById(R.id.txt_shenhe_wuxiao);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void OnItemClick(View view,int i);
    }


}
