/*
 * Shows each SurchargeData as one surcharge_item row, the header included, so the header is
 * counted and laid out like any data row. The list is held by reference, not copied.
 */
package com.ElbeLor.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ElbeLor.Models.SurchargeData;
import com.ElbeLor.R;

import java.util.List;

/**
 * The surcharge table; its first row is the header that the caller puts in the list.
 */
public class SurchargeAdapter extends RecyclerView.Adapter<SurchargeAdapter.SurchargeViewHolder> {

    private List<SurchargeData> list;
    private Context context;

    /**
     * The context is used only to inflate rows.
     */
    public SurchargeAdapter(List<SurchargeData> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public SurchargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.surcharge_item, parent, false);
        return new SurchargeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SurchargeViewHolder holder, int position) {
        // Position 0 is the caller's header entry; with a single view type it gets the same layout
        // as every other row.
        SurchargeData data = list.get(position);
        holder.sno.setText(data.getSno());
        holder.flat.setText(data.getIsFlat());
        holder.start.setText(data.getStartval());
        holder.end.setText(data.getEndval());
        holder.surcharge.setText(data.getSurcharge());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class SurchargeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once per holder; a recycled row then only has its text reset.
         */
        TextView sno, flat, start, end, surcharge;

        public SurchargeViewHolder(View itemView) {
            super(itemView);
            sno = itemView.findViewById(R.id.txt_sno);
            flat = itemView.findViewById(R.id.txt_flat);
            start = itemView.findViewById(R.id.txt_start);
            end = itemView.findViewById(R.id.txt_end);
            surcharge = itemView.findViewById(R.id.txt_surcharge);
        }
    }
}
