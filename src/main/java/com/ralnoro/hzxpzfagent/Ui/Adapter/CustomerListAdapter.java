/*
 * Fills one row per customer with name, plate type, building area, sale price, city, add time and
 * user name. A row click passes the bound position to a listener that the caller registers. That
 * listener is read at bind time, so it must be set before the rows are bound.
 */
package com.ralnoro.hzxpzfagent.Ui.Adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.entities.Customer;

import java.util.ArrayList;

public class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.ViewHolder> {
    private ArrayList<Customer> mArrayList;

    public CustomerListAdapter(ArrayList<Customer> arrayList) {
        this.mArrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment4_customerlist, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        viewHolder.txt_CustomerName.setText(mArrayList.get(i).getCustomerName());
        viewHolder.txt_PlateType.setText(mArrayList.get(i).getPlateType());
        viewHolder.txt_BuildingArea.setText(mArrayList.get(i).getBuildingArea());
        viewHolder.txt_SalePrice.setText(mArrayList.get(i).getSalePrice());
        // The listener is read here, when the row is bound, so setting one later has no effect on
        // rows that are already bound.
        if (onItemClickListener != null)
            viewHolder.view.setOnClickListener(view -> {
                // Passes the position i captured at bind time, not the holder's current position.
                onItemClickListener.onClick(i);
            });
        // An empty city string shows the placeholder "暂无". Any other value is shown as it is.
        if (mArrayList.get(i).getCity().equals(""))
            viewHolder.txt_City.setText("暂无");
        else
            viewHolder.txt_City.setText(mArrayList.get(i).getCity());
        viewHolder.txt_addtime.setText(mArrayList.get(i).getAddTime());
        viewHolder.txt_UserName.setText(mArrayList.get(i).getUserName());
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View view;
        /**
         * These fields are private, but the enclosing adapter can still reach them because
         * ViewHolder is an inner class.
         */
        private TextView txt_CustomerName, txt_PlateType, txt_BuildingArea, txt_SalePrice, txt_City, txt_addtime, txt_UserName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            txt_CustomerName = itemView.findViewById(R.id.txt_CustomerName);
            txt_PlateType = itemView.findViewById(R.id.txt_PlateType);
            txt_BuildingArea = itemView.findViewById(R.id.txt_BuildingArea);
            txt_SalePrice = itemView.findViewById(R.id.txt_SalePrice);
            txt_City = itemView.findViewById(R.id.txt_City);
            txt_addtime = itemView.findViewById(R.id.txt_addtime);
            txt_UserName = itemView.findViewById(R.id.txt_UserName);

        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Receives only the row position; the listener looks up the Customer in its own list.
         */
        void onClick(int position);
    }


}
