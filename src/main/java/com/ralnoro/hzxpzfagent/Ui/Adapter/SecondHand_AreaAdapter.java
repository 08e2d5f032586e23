/*
 * Shows a list of SecondHand_Area entries as one text row each and keeps exactly one row
 * highlighted. Tapping a row records its layout position and rebinds every row through
 * notifyDataSetChanged, which clears the old highlight and draws the new one. It then forwards the
 * tap to the registered OnItemClickListener.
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
import com.ralnoro.hzxpzfagent.entities.SecondHand_Area;

import java.util.ArrayList;

public class SecondHand_AreaAdapter extends RecyclerView.Adapter<SecondHand_AreaAdapter.ViewHolder> {

    /**
     * Kept as the caller's list itself, so edits to it reach this adapter, but rows only refresh
     * after a notify call.
     */
    private ArrayList<SecondHand_Area> areaArrayList;

    public SecondHand_AreaAdapter(ArrayList<SecondHand_Area> areaArrayList) {
        this.areaArrayList = areaArrayList;
    }

    private OnItemClickListener onItemClickListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment1_newroom_popupnewroom, viewGroup,false);
        return new ViewHolder(v);
    }

    /**
     * Index of the highlighted row. Starting at 0 means the first row is highlighted before any
     * tap; with an empty list no row is bound, so nothing is highlighted.
     */
    private int layoutPosition = 0;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int i) {
        holder.txt_area.setText(areaArrayList.get(i).getArea());
        // The click handler is only attached when a listener was set before this bind. A listener
        // set later reaches a row only once that row is rebound.
        if (onItemClickListener != null){
            holder.view.setOnClickListener(v -> {
                layoutPosition = holder.getLayoutPosition();
                // Rebinding every row is what moves the highlight. For example, after tapping row
                // 3, row 3 is drawn in the highlight colour and the previously highlighted row 0
                // goes back to black.
                notifyDataSetChanged();
                // The listener gets i, the index captured when this row was bound, while the
                // highlight uses the holder's current layout position.
                onItemClickListener.OnItemClick(v,i);
            });
        }
        // Both branches set a colour because holders are recycled; a holder last used for the
        // highlighted row would otherwise keep its colour.
        if(i == layoutPosition){
            holder.txt_area.setTextColor(Color.rgb(255, 152, 0));
        }else {
            holder.txt_area.setTextColor(Color.rgb(0, 0, 0));
        }
    }

    @Override
    public int getItemCount() {
        return areaArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private View view;
        private TextView txt_area;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            txt_area = itemView.findViewById(R.id.txt_area);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void OnItemClick(View view, int position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
