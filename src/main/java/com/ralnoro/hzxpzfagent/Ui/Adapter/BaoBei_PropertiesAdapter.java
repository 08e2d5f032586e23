package com.ralnoro.hzxpzfagent.Ui.Adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.entities.BaoBei_Properties;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists properties with a checkbox per row. arrayList is the full list and arrayList2 holds the
 * checked items. The adapter edits arrayList2 in place, so the caller's list reflects every tick
 * and untick.
 */
public class BaoBei_PropertiesAdapter extends RecyclerView.Adapter<BaoBei_PropertiesAdapter.ViewHolder> {
    private ArrayList<BaoBei_Properties> arrayList;
    private ArrayList<BaoBei_Properties> arrayList2;
    /**
     * The row that the checkbox listener adds or removes. It stays -1 until a row or its box is
     * clicked or the row is matched against the selection.
     */
    private int layposition = -1;

    public BaoBei_PropertiesAdapter(ArrayList<BaoBei_Properties> arrayList, ArrayList<BaoBei_Properties> arrayList2) {
        this.arrayList = arrayList;
        this.arrayList2 = arrayList2;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment1_newroom_details_baobei_properties, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {
        bindview(viewHolder, i);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i, @NonNull List<Object> payloads) {
        // With no payloads this takes the full-bind path. Both paths end in bindview, so a partial
        // update rebinds the whole row.
        if (payloads.isEmpty())
            onBindViewHolder(viewHolder, i);
        else bindview(viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_baobei_title, txt_baobei_phone, txt_baobei_price;
        CheckBox check_baobei_checked;
        View view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            txt_baobei_title = itemView.findViewById(R.id.txt_baobei_title);
            txt_baobei_phone = itemView.findViewById(R.id.txt_baobei_phone);
            txt_baobei_price = itemView.findViewById(R.id.txt_baobei_price);
            check_baobei_checked = itemView.findViewById(R.id.check_baobei_checked);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindview(@NonNull ViewHolder viewHolder, int i) {
        // Cleared first because holders are reused, so a recycled row starts unticked. The
        // earlier bind's listener is taken off first, so the clear does not act on the selection.
        viewHolder.check_baobei_checked.setOnCheckedChangeListener(null);
        viewHolder.check_baobei_checked.setChecked(false);

        if (arrayList2.size() > 0) {
            // Runs only when something is already selected. It removes duplicate ids from the
            // selection, then ticks this row if its id is in it.
            removeList(arrayList2);

            for (int j = 0; j < arrayList.size(); j++)
                for (int i1 = 0; i1 < arrayList2.size(); i1++)
                    if (arrayList.get(j).getId() == arrayList2.get(i1).getId() && i == j) {
                        layposition = i;
                        viewHolder.check_baobei_checked.setChecked(true);
                    }
        }

        viewHolder.txt_baobei_title.setText(arrayList.get(i).getTitle());
        viewHolder.txt_baobei_phone.setText("联系方式:" + arrayList.get(i).getTelphone());
        if (arrayList.get(i).getPrice().equals(""))
            viewHolder.txt_baobei_price.setText("暂无价格");
        else
            viewHolder.txt_baobei_price.setText(arrayList.get(i).getPrice() + "元/m²");

        if (onItemClickListener != null)
            viewHolder.view.setOnClickListener(view -> {
                onItemClickListener.OnItemClick(view, i);
                layposition = i;
                // performClick toggles the checkbox and fires the change listener below.
                viewHolder.check_baobei_checked.performClick();
            });

        // The listener acts on layposition, which it first sets to this row i, so a tap on the box
        // itself acts on its own row too. Ticking appends that item and then drops duplicate ids;
        // unticking removes the entries with its id.
        viewHolder.check_baobei_checked.setOnCheckedChangeListener((buttonView, isChecked) -> {
            layposition = i;
            if (isChecked) {
                arrayList2.add(arrayList.get(layposition));
                removeList(arrayList2);
            } else
                for (int j = 0; j < arrayList2.size(); j++)
                    if (arrayList2.get(j).getId() == arrayList.get(layposition).getId())
                        arrayList2.remove(j);


        });

    }

    // Removes entries whose id already appeared earlier in the list
    private void removeList(ArrayList<BaoBei_Properties> arrayList) {
        // After a removal, j-- re-examines the element that shifted into slot j, and the first
        // occurrence is kept. For example, ids 5,7,5,5 become 5,7. A list of fewer than two
        // entries is left as is.
        for (int i = 0; i < arrayList.size() - 1; i++)
            for (int j = i + 1; j < arrayList.size(); j++)
                if (arrayList.get(i).getId() == arrayList.get(j).getId())
                    arrayList.remove(j--);

    }
}
