/*
 * Shows second-hand house listings, one row per SecondHandHouse with community, house type,
 * building area, sale price, unit price, plate type and a picture. onCreateViewHolder inflates the
 * row, and ViewHolder caches its views. onBindViewHolder fills them from the entry at the bound
 * position and loads the picture with Glide, showing the logo until it arrives. Row clicks go to
 * an optional listener as the bound position.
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
import com.ralnoro.hzxpzfagent.entities.SecondHandHouse;

import java.util.ArrayList;

public class SecondHandHouseAdapter extends RecyclerView.Adapter<SecondHandHouseAdapter.ViewHolder>{

    /**
     * Glide requests are tied to this activity's lifecycle.
     */
    private Activity activity;
    private ArrayList<SecondHandHouse> arrayList;
    /**
     * Null means rows get no click handler.
     */
    private OnItemClickListener onItemClickListener;

    public SecondHandHouseAdapter(Activity activity, ArrayList<SecondHandHouse> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public SecondHandHouseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment1_secondhandhouse, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull SecondHandHouseAdapter.ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {

        // Only rows bound after the listener is set get the handler, and it passes the position
        // from bind time.
        if (onItemClickListener != null)
            viewHolder.view.setOnClickListener(view ->
                    onItemClickListener.OnItemClick(i));
        // Every text view is set on each bind, so a recycled row shows nothing from the listing it
        // displayed before.
        viewHolder.txt_Community.setText(arrayList.get(i).getCommunity());
        viewHolder.txt_HouseType.setText(arrayList.get(i).getHouseType());
        viewHolder.txt_BuildingArea.setText(arrayList.get(i).getBuildingArea());
        viewHolder.txt_SalePrice.setText(arrayList.get(i).getSalePrice());
        // An empty price shows the fixed text for "no price yet" instead of a blank. getPrice must
        // not return null here, since equals is called on its result.
        if (arrayList.get(i).getPrice().equals(""))
            viewHolder.txt_Price.setText("暂无价格");
        else
            viewHolder.txt_Price.setText(arrayList.get(i).getPrice());
        viewHolder.txt_PlateType.setText(arrayList.get(i).getPlateType());
        // fitCenter scales the picture to fit the view without cropping, and the logo placeholder
        // fills the view while the picture loads.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.logo).fitCenter();
        // into() replaces any earlier request on this recycled ImageView, so a picture from a
        // previously bound listing does not land in this row.
        Glide.with(activity).load(arrayList.get(i).getPicture()).apply(options).into(viewHolder.img_picture);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Caches the row views found once at creation, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private View view;
        private ImageView img_picture;
        private TextView txt_Community, txt_HouseType, txt_BuildingArea, txt_SalePrice, txt_Price, txt_PlateType;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            view = itemView;
            img_picture = itemView.findViewById(R.id.img_picture);
            txt_Community = itemView.findViewById(R.id.txt_Community);
            txt_HouseType = itemView.findViewById(R.id.txt_HouseType);
            txt_BuildingArea = itemView.findViewById(R.id.txt_BuildingArea);
            txt_SalePrice = itemView.findViewById(R.id.txt_SalePrice);
            txt_Price = itemView.findViewById(R.id.txt_Price);
            txt_PlateType = itemView.findViewById(R.id.txt_PlateType);

        }
    }

    /**
     * Receives the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener{
        void OnItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

}
