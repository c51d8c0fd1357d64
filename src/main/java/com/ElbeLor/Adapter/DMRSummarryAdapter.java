/*
 * Binds each DMRSummarryData to one dmr_summarry_item row. The adapter keeps the caller's list
 * itself, not a copy, so the row count follows that list's size. A caller that changes the list
 * must notify the adapter before the view redraws.
 */
package com.ElbeLor.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ElbeLor.Models.DMRSummarryData;
import com.ElbeLor.R;

import java.util.List;

/**
 * Rows of the DMR transaction summary.
 */
public class DMRSummarryAdapter extends RecyclerView.Adapter<DMRSummarryAdapter.SummarryViewHolder> {

    /**
     * Package-private, so other classes in this package can reach the same list.
     */
    List<DMRSummarryData> list;
    /**
     * Used only as the context that inflates rows.
     */
    private Activity activity;

    public DMRSummarryAdapter(List<DMRSummarryData> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public SummarryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.dmr_summarry_item, parent, false);
        return new SummarryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SummarryViewHolder holder, int position) {
        DMRSummarryData data = list.get(position);
        // The three amounts are shown exactly as stored, after a label and the rupee sign; nothing
        // is parsed or rounded.
        holder.totalAmount.setText("Total Amount : \u20B9 " + data.getTotalAmount());
        holder.netAmount.setText("Net Amount : \u20B9 " + data.getNetAmount());
        holder.surchargeAmount.setText("Surcharge : \u20B9 " + data.getSurchargeAmount());
        holder.narration.setText(data.getNarration());
        holder.response.setText(data.getResponse());
        holder.status.setText(data.getStatus());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class SummarryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding a recycled row only sets text.
         */
        TextView totalAmount, netAmount, surchargeAmount, narration, response, status;

        public SummarryViewHolder(View itemView) {
            super(itemView);
            totalAmount = itemView.findViewById(R.id.txt_total_amount);
            netAmount = itemView.findViewById(R.id.txt_net_amount);
            surchargeAmount = itemView.findViewById(R.id.txt_surcharge_amount);
            narration = itemView.findViewById(R.id.txt_narration);
            response = itemView.findViewById(R.id.txt_response);
            status = itemView.findViewById(R.id.txt_status);
        }
    }
}
