/*
 * Binds ShenHe_list records to cards of labelled text fields and decides per record whether
 * btn_shenhe or a status text is shown. Taps on txt_Detail, btn_fuzhi and btn_shenhe all go to the
 * single OnItemClickListener, together with the row index captured at bind time. The receiver
 * tells the three apart by the View it is given. Rows are rebuilt from the caller's list on each
 * bind, so every visibility set here must cover the values the record can hold.
 */
package com.ralnoro.hzxpzfagent.Ui.Adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.entities.ShenHe_list;

import java.util.ArrayList;

public class ShenHeAdapter extends RecyclerView.Adapter<ShenHeAdapter.ViewHolder> {

    /**
     * The caller's list itself; changes to it show after a notify call.
     */
    private ArrayList<ShenHe_list> arrayList;

    public ShenHeAdapter(ArrayList<ShenHe_list> arrayList) {
        this.arrayList = arrayList;
    }

    /**
     * The click handlers set in onBindViewHolder call this without checking it, so it must be set
     * before any row can be tapped.
     */
    private OnItemClickListener onItemClickListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_myfragment3_shenhe,viewGroup,false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int i) {
        // Each field is shown after a fixed Chinese label (project name, customer name, customer
        // number, and so on). A null field appears as the text "null", since string concatenation
        // renders null that way.
        holder.txt_ProjectName.setText("项目名称:"+arrayList.get(i).getProjectName());
        holder.txt_RealName.setText("客户姓名:"+arrayList.get(i).getRealName());
        holder.txt_Mobile.setText("客户号码:"+arrayList.get(i).getMobile());
        holder.txt_VisitTime.setText("预约采访时间:"+arrayList.get(i).getVisitTime());
        holder.txt_Name.setText("报备经纪人:"+arrayList.get(i).getName());
        holder.txt_uMobile.setText("经纪人号码:"+arrayList.get(i).getuMobile());
        holder.txt_CompanyName.setText("所属门店:"+arrayList.get(i).getCompanyName());
        holder.txt_CreateTime.setText("报备时间:"+arrayList.get(i).getCreateTime());
        // Type "1" shows btn_shenhe and hides txt_type, while "2" and "3" hide the button and show
        // txt_type as 有效 (valid) or 无效 (invalid). Any other type changes neither view, so a
        // recycled holder keeps the visibility left by its previous record.
        if("1".equals(arrayList.get(i).getType())) {
            holder.btn_shenhe.setVisibility(View.VISIBLE);
            holder.txt_type.setVisibility(View.GONE);
        }else if (arrayList.get(i).getType().equals("2")){
            holder.txt_type.setVisibility(View.VISIBLE);
            holder.btn_shenhe.setVisibility(View.GONE);
            holder.txt_type.setText("有效");
        }else if (arrayList.get(i).getType().equals("3")){
            holder.txt_type.setVisibility(View.VISIBLE);
            holder.btn_shenhe.setVisibility(View.GONE);
            holder.txt_type.setText("无效");
        }
        // Both a null detail and the literal string "null" hide txt_Detail; any other value shows
        // it.
        if(arrayList.get(i).getDetail()==null || arrayList.get(i).getDetail().equals("null")){
            holder.txt_Detail.setVisibility(View.GONE);
        }
        else {
            holder.txt_Detail.setVisibility(View.VISIBLE);
        }
        // The three handlers share one callback. The View argument is the tapped child, which is
        // how the receiver can tell which of the three was pressed, and i is the index captured at
        // this bind.
        holder.txt_Detail.setOnClickListener(view -> onItemClickListener.OnItemClick(view,i));
        holder.btn_fuzhi.setOnClickListener(view -> onItemClickListener.OnItemClick(view,i));
        holder.btn_shenhe.setOnClickListener(view -> onItemClickListener.OnItemClick(view,i));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{

        /**
         * Looked up once per holder so binding does no findViewById calls.
         */
        private TextView txt_ProjectName,txt_RealName,txt_Mobile,txt_VisitTime,txt_Name,txt_uMobile,
                txt_CompanyName,txt_CreateTime,txt_type,txt_Detail;
        private Button btn_shenhe;
        private Button btn_fuzhi;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_ProjectName = itemView.findViewById(R.id.txt_projectname);
            txt_RealName = itemView.findViewById(R.id.txt_RealName);
            txt_Mobile = itemView.findViewById(R.id.txt_Mobile);
            txt_VisitTime = itemView.findViewById(R.id.txt_VisitTime);
            txt_Name = itemView.findViewById(R.id.txt_Name);
            txt_uMobile = itemView.findViewById(R.id.txt_uMobile);
            txt_CompanyName = itemView.findViewById(R.id.txt_CompanyName);
            txt_CreateTime = itemView.findViewById(R.id.txt_CreateTime);
            txt_type = itemView.findViewById(R.id.txt_type);
            txt_Detail = itemView.findViewById(R.id.txt_Detail);
            btn_shenhe = itemView.findViewById(R.id.btn_shenhe);
            btn_fuzhi = itemView.findViewById(R.id.btn_fuzhi);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void OnItemClick(View view, int i);
    }
}
