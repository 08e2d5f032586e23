/*
 * Shows a list of KeHu records in a RecyclerView, one row per record with name, mobile, project
 * name, creation time and a row of five progress steps. onCreateViewHolder inflates the row
 * layout, and ViewHolder looks up its views once. onBindViewHolder then fills those views from the
 * record at the bound position. The integer from getRealType decides how many steps are drawn in
 * the highlight colour; the rest stay grey. Row clicks are passed to an optional
 * OnItemClickListener as the bound position.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.entities.KeHu;

import java.util.ArrayList;

public class KeHuAdapter extends RecyclerView.Adapter<KeHuAdapter.ViewHolder> {

    /**
     * Used only to load the step drawables from resources during binding.
     */
    private Context context;
    /**
     * Backing list, kept by reference as passed in; getItemCount reads its size, so a caller that
     * changes the list must notify the adapter.
     */
    private ArrayList<KeHu> arrayList;
    /**
     * May stay null, in which case rows get no click handler.
     */
    private OnItemClickListener onItemClickListener;

    public KeHuAdapter(Context context, ArrayList<KeHu> arrayList){
        this.arrayList = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public KeHuAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment3_kehu, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull KeHuAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int i) {

        // The handler is set only while a listener exists, so a listener set after rows were bound
        // reaches them only once they are bound again. The lambda keeps the position i from bind
        // time.
        if (onItemClickListener != null){
            holder.view.setOnClickListener(view ->
                    onItemClickListener.onItemClick(i));
        }
        int realType = arrayList.get(i).getRealType();
        holder.txt_kehu_realname.setText(arrayList.get(i).getRealName());
        holder.txt_kehu_mobile.setText(arrayList.get(i).getMobile());
        holder.txt_kehu_projectName.setText(arrayList.get(i).getProjectName());
        holder.txt_kehu_createTime.setText(arrayList.get(i).getCreateTime());
        // Every step is first reset to grey text, the grey drawable and a grey connector. A
        // recycled holder still shows the colours of the record it displayed before, and without
        // this reset a row could keep highlights from an earlier, further-advanced record.
        holder.txt_kehu_shenhe.setTextColor(Color.rgb(238, 238, 238));
        holder.img_kehu_shenhe.setBackground(context.getResources().getDrawable(R.drawable.myfragment3_kehu));
        holder.txt_kehu_tongguo.setTextColor(Color.rgb(238, 238, 238));
        holder.img_kehu_tongguo.setBackground(context.getResources().getDrawable(R.drawable.myfragment3_kehu));
        holder.view_kehu_tongguo.setBackgroundColor(Color.rgb(238, 238, 238));
        holder.txt_kehu_daikan.setTextColor(Color.rgb(238, 238, 238));
        holder.img_kehu_daikan.setBackground(context.getResources().getDrawable(R.drawable.myfragment3_kehu));
        holder.view_kehu_daikan.setBackgroundColor(Color.rgb(238, 238, 238));
        holder.txt_kehu_rengou.setTextColor(Color.rgb(238, 238, 238));
        holder.img_kehu_rengou.setBackground(context.getResources().getDrawable(R.drawable.myfragment3_kehu));
        holder.view_kehu_rengou.setBackgroundColor(Color.rgb(238, 238, 238));
        holder.txt_kehu_qianyue.setTextColor(Color.rgb(238, 238, 238));
        holder.img_kehu_qianyue.setBackground(context.getResources().getDrawable(R.drawable.myfragment3_kehu));
        holder.view_kehu_qianyue.setBackgroundColor(Color.rgb(238, 238, 238));
        // The checks below are cumulative thresholds, not exclusive cases: each step turns blue
        // once realType reaches its value. For example, realType 3 lights shenhe, tongguo and
        // daikan and leaves rengou and qianyue grey. realType 5 draws the same as 4, since qianyue
        // needs 6, and 0 or less leaves every step grey.
        if (realType >= 1){
            holder.txt_kehu_shenhe.setTextColor(Color.rgb(20, 137, 203));
            holder.img_kehu_shenhe.setBackground(context.getResources().getDrawable(R.drawable.myfragment3_kehu2));
        }
        // From this step on, each step also colours its connector view; the first step has none.
        if (realType >= 2){
            holder.txt_kehu_tongguo.setTextColor(Color.rgb(20, 137, 203));
            holder.img_kehu_tongguo.setBackground(context.getResources().getDrawable(R.drawable.myfragment3_kehu2));
            holder.view_kehu_tongguo.setBackgroundColor(Color.rgb(20, 137, 203));
        }
        if (realType >= 3){
            holder.txt_kehu_daikan.setTextColor(Color.rgb(20, 137, 203));
            holder.img_kehu_daikan.setBackground(context.getResources().getDrawable(R.drawable.myfragment3_kehu2));
            holder.view_kehu_daikan.setBackgroundColor(Color.rgb(20, 137, 203));
        }
        if (realType >= 4){
            holder.txt_kehu_rengou.setTextColor(Color.rgb(20, 137, 203));
            holder.img_kehu_rengou.setBackground(context.getResources().getDrawable(R.drawable.myfragment3_kehu2));
            holder.view_kehu_rengou.setBackgroundColor(Color.rgb(20, 137, 203));
        }
        if (realType >= 6){
            holder.txt_kehu_qianyue.setTextColor(Color.rgb(20, 137, 203));
            holder.img_kehu_qianyue.setBackground(context.getResources().getDrawable(R.drawable.myfragment3_kehu2));
            holder.view_kehu_qianyue.setBackgroundColor(Color.rgb(20, 137, 203));
        }


    }

    /**
     * Row count follows the list size at the moment RecyclerView asks.
     */
    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Holds the row views found once at creation, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * The whole row, used as the click target.
         */
        private View view;
        private TextView txt_kehu_realname,txt_kehu_mobile,txt_kehu_projectName,txt_kehu_createTime;
        private TextView txt_kehu_shenhe,txt_kehu_tongguo,txt_kehu_daikan,txt_kehu_rengou,txt_kehu_qianyue;
        /**
         * Connector views exist only for the last four steps, matching the blocks in
         * onBindViewHolder.
         */
        private View view_kehu_tongguo,view_kehu_daikan,view_kehu_rengou,view_kehu_qianyue;
        private ImageView img_kehu_shenhe,img_kehu_tongguo,img_kehu_daikan,img_kehu_rengou,img_kehu_qianyue;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            txt_kehu_realname = itemView.findViewById(R.id.txt_kehu_realname);
            txt_kehu_mobile = itemView.findViewById(R.id.txt_kehu_mobile);
            txt_kehu_projectName = itemView.findViewById(R.id.txt_kehu_projectName);
            txt_kehu_createTime = itemView.findViewById(R.id.txt_kehu_createTime);
            txt_kehu_shenhe = itemView.findViewById(R.id.txt_kehu_shenhe);
            txt_kehu_tongguo = itemView.findViewById(R.id.txt_kehu_tongguo);
            txt_kehu_daikan = itemView.findViewById(R.id.txt_kehu_daikan);
            txt_kehu_rengou = itemView.findViewById(R.id.txt_kehu_rengou);
            txt_kehu_qianyue = itemView.findViewById(R.id.txt_kehu_qianyue);
            view_kehu_tongguo = itemView.findViewById(R.id.view_kehu_tongguo);
            view_kehu_daikan = itemView.findViewById(R.id.view_kehu_daikan);
            view_kehu_rengou = itemView.findViewById(R.id.view_kehu_rengou);
            view_kehu_qianyue = itemView.findViewById(R.id.view_kehu_qianyue);
            img_kehu_shenhe = itemView.findViewById(R.id.img_kehu_shenhe);
            img_kehu_tongguo = itemView.findViewById(R.id.img_kehu_tongguo);
            img_kehu_daikan = itemView.findViewById(R.id.img_kehu_daikan);
            img_kehu_rengou = itemView.findViewById(R.id.img_kehu_rengou);
            img_kehu_qianyue = itemView.findViewById(R.id.img_kehu_qianyue);
        }
    }

    /**
     * Receives the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Uses the position as the item id, so an id names a slot in the list rather than a particular
     * record.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
