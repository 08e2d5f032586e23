/*
 * Shows contacts from a Maillist list, each row with a name, class name, phone and round avatar.
 * Rows are inflated once in onCreateViewHolder, their views cached in ViewHolder, and filled per
 * position in onBindViewHolder. There, Glide loads the avatar from its URL with a circle crop. Row
 * clicks go to a listener of type BaseAdapter.OnItemClickListener, called with the bound position.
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
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.entities.Maillist;

import java.util.ArrayList;

public class MailListAdapter extends RecyclerView.Adapter<MailListAdapter.ViewHolder>{

    /**
     * Glide is started with this activity, so image loads follow its lifecycle.
     */
    private Activity activity;
    /**
     * Null until setOnItemClickListener is called; only rows bound after that get a click handler.
     */
    private BaseAdapter.OnItemClickListener mOnItemClickListener;
    private ArrayList<Maillist> list;

    public MailListAdapter(ArrayList<Maillist> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment4_mailist, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        viewHolder.txt_item_alias.setText(list.get(i).getName());
        // getClassName() must not return null. An empty value clears the class name view, so a
        // recycled holder does not keep the class name of the contact it showed before.
        if (!list.get(i).getClassName().equals(""))
            viewHolder.txt_item_classname.setText(list.get(i).getClassName());
        else
            viewHolder.txt_item_classname.setText("");

        // Set only when a listener exists; the lambda calls onClick with the position from bind
        // time.
        if (mOnItemClickListener != null)
            viewHolder.view.setOnClickListener(view -> mOnItemClickListener.onClick(i));


        viewHolder.txt_item_phone.setText(list.get(i).getPhone());
        // The placeholder fills the avatar view while the image loads.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.maillist_img);
        // into() replaces any request still running for this ImageView, so a recycled row does not
        // end up with the previous contact's picture.
        Glide.with(activity).load(list.get(i).getImg_Url()).apply(options).into(viewHolder.round_item_img);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the row views found once at creation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private ImageView round_item_img;
        private TextView txt_item_alias,txt_item_classname,txt_item_phone;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            view = itemView;

            round_item_img = itemView.findViewById(R.id.round_item_img);
            txt_item_alias = itemView.findViewById(R.id.txt_item_alias);
            txt_item_classname = itemView.findViewById(R.id.txt_item_classname);
            txt_item_phone = itemView.findViewById(R.id.txt_item_phone);

        }
    }

    public interface OnItemClickListener{
        void onClick(int position);
    }

    public void setOnItemClickListener(BaseAdapter.OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
