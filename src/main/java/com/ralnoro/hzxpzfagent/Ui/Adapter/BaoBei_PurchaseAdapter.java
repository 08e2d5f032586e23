package com.ralnoro.hzxpzfagent.Ui.Adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.entities.BaseName;

import java.util.ArrayList;

/**
 * Lists BaseName rows as checkboxes. arrayList2 collects the checked items, and strings holds the
 * preselected ids taken from a comma-separated string.
 */
public class BaoBei_PurchaseAdapter extends RecyclerView.Adapter<BaoBei_PurchaseAdapter.ViewHolder> {
    private ArrayList<BaseName> arrayList;
    private ArrayList<BaseName> arrayList2;
    private String[] strings;
    private int laypositon = -1;

    public BaoBei_PurchaseAdapter(ArrayList<BaseName> arrayList, ArrayList<BaseName> arrayList2, String str) {
        this.arrayList = arrayList;
        this.arrayList2 = arrayList2;

        // An empty string gives an empty array; split would otherwise return one empty token for
        // String_ID to convert.
        if (str.length() > 0)
            strings = str.split(",");
        else strings = new String[0];
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment1_newroom_details_baobei_purchase, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") int i) {

        // Holders are reused, so the box starts unticked; the earlier bind's listener is taken
        // off first, so neither this clear nor the tick below acts on the selection.
        viewHolder.check_purchase.setOnCheckedChangeListener(null);
        viewHolder.check_purchase.setChecked(false);

        // Ticks this row when a preselected entry, converted by String_ID, equals its ID, and
        // adds it to the selection unless a bind of this row already did. Integer.valueOf throws
        // NumberFormatException if an ID is not numeric.
        for (int j = 0; j < arrayList.size(); j++)
            for (String str : strings)
                if (BaseMethod.String_ID(str) == Integer.valueOf(arrayList.get(j).getID())) {
                    if (j == i) {
                        viewHolder.check_purchase.setChecked(true);
                        if (!arrayList2.contains(arrayList.get(i)))
                            arrayList2.add(arrayList.get(i));
                        laypositon = i;
                    }
                }


        viewHolder.check_purchase.setText(arrayList.get(i).getCity());


        viewHolder.itemView.setOnClickListener(view -> {
            // Reads the holder's current layout position rather than the i captured at bind time.
            laypositon = viewHolder.getLayoutPosition();
            // No null check here, so setOnItemClickListener must be called before any row is
            // clicked.
            onItemClickListener.OnItemClick(view, i);
            viewHolder.check_purchase.performClick();
        });

        viewHolder.check_purchase.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Ticking adds the item at bound position i. Unticking removes entries whose ID equals
            // the item at laypositon, which is first set to i, so a tap on the box itself acts on
            // its own row too.
            laypositon = i;
            if (isChecked)
                arrayList2.add(arrayList.get(i));
            else
                for (int j = 0; j < arrayList2.size(); j++)
                    if (arrayList.get(laypositon).getID().equals(arrayList2.get(j).getID()))
                        arrayList2.remove(j);
        });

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

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        CheckBox check_purchase;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            check_purchase = itemView.findViewById(R.id.check_purchase);

        }
    }

}
