/*
 * Binds hot-selling property entries: title, remark, area name, price, two optional tags and a
 * picture loaded with Glide. Both onBindViewHolder overloads end in bindview, which always rebinds
 * the whole row. A click reports the bound position to a listener that must be registered before
 * binding.
 */
package com.ralnoro.hzxpzfagent.Ui.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.entities.Hostsaleproperty;

import java.util.ArrayList;
import java.util.List;

public class HotsalepropertyAdapter extends RecyclerView.Adapter<HotsalepropertyAdapter.ViewHolder> {
    private ArrayList<Hostsaleproperty> list;
    private Activity activity;

    public HotsalepropertyAdapter(ArrayList<Hostsaleproperty> arrayList, Activity activity) {
        this.list = arrayList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment1_hotsaleproperty, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        bindview(viewHolder, i);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i, @NonNull List<Object> payloads) {
        if (payloads.isEmpty())
            onBindViewHolder(viewHolder, i);
        else bindview(viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so an item's id changes when the list shifts.
        return position;
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClick(int i);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View itemview;
        private ImageView img_loupan;
        private TextView txt_title, txt_remark, txt_areaname, price, taglist, taglist2;

        public ViewHolder(View itemView) {
            super(itemView);
            itemview = itemView;
            img_loupan = itemView.findViewById(R.id.img_loupan);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_remark = itemView.findViewById(R.id.txt_remark);
            txt_areaname = itemView.findViewById(R.id.txt_areaname);
            price = itemView.findViewById(R.id.txt_price);
            taglist = itemView.findViewById(R.id.txt_taglist);
            taglist2 = itemView.findViewById(R.id.txt_taglist2);

        }
    }

    @SuppressLint("SetTextI18n")
    private void bindview(ViewHolder viewHolder, int i) {
        viewHolder.txt_title.setText(list.get(i).getTitle());
        viewHolder.txt_remark.setText(list.get(i).getRemark());
        viewHolder.txt_areaname.setText(list.get(i).getAreaName());
        // Compares with the text "null", not a null reference. A price of "12000" is shown as
        // "12000元/m²", and the text "null" is shown as "暂无价格".
        if (!list.get(i).getPrice().equals("null"))
            viewHolder.price.setText(list.get(i).getPrice() + "元/m²");
        else
            viewHolder.price.setText("暂无价格");

        // An empty tag is hidden with INVISIBLE, which keeps its space in the layout. Visibility
        // is reset each time because holders are reused.
        if (!list.get(i).getTaglist().equals("")) {
            viewHolder.taglist.setVisibility(View.VISIBLE);
            viewHolder.taglist.setText(list.get(i).getTaglist());
        } else viewHolder.taglist.setVisibility(View.INVISIBLE);

        if (!list.get(i).getTaglist2().equals("")) {
            viewHolder.taglist2.setVisibility(View.VISIBLE);
            viewHolder.taglist2.setText(list.get(i).getTaglist2());
        } else viewHolder.taglist2.setVisibility(View.INVISIBLE);

        // Shows the logo drawable while the picture loads and scales the result with fitCenter.
        // Passing the activity to Glide.with ties the request to that activity's lifecycle.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.logo).fitCenter();
        Glide.with(activity).load(list.get(i).getPic()).apply(requestOptions).into(viewHolder.img_loupan);

        // Attached only if a listener was set before this bind. It reports the position i captured
        // at bind time.
        if (mOnItemClickListener != null)
            viewHolder.itemview.setOnClickListener(view -> mOnItemClickListener.onClick(i));

    }

}
