/*
 * Shows each TransactionSummarryList as a trans_summary_item row with its ID, date and time,
 * amount, balance, type and narration. Rows take no clicks.
 */
package com.ElbeLor.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ElbeLor.Models.TransactionSummarryList;
import com.ElbeLor.R;

import java.util.List;

/**
 * Rows of the wallet transaction history.
 */
public class TransSummaryAdapter extends RecyclerView.Adapter<TransSummaryAdapter.HistoryViewHolder> {

    /**
     * Held by reference, so the caller must notify the adapter after changing the list.
     */
    List<TransactionSummarryList> list;

    /**
     * Only the list is kept from the arguments.
     */
    public TransSummaryAdapter(List<TransactionSummarryList> list, RecyclerView recyclerView) {
        this.list = list;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trans_summary_item, parent, false);
        return new HistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // Values go to setText as the model returns them; the two money values get a label and the
        // rupee sign first.
        TransactionSummarryList item = list.get(position);
        holder.transID.setText(item.getTransID());
        holder.dateTime.setText(item.getDateTime());
        holder.amount.setText("Amount : \u20B9 " + item.getAmount());
        holder.balance.setText("Balance : \u20B9 " + item.getBalance());
        holder.transType.setText(item.getTransType());
        holder.narration.setText(item.getNarration());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once per holder, so binding a recycled row only sets text.
         */
        TextView transID, dateTime, amount, balance, transType, narration;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            transID = itemView.findViewById(R.id.trans_id);
            dateTime = itemView.findViewById(R.id.date_time);
            amount = itemView.findViewById(R.id.txt_amount);
            balance = itemView.findViewById(R.id.txt_balance);
            transType = itemView.findViewById(R.id.txt_trans_type);
            narration = itemView.findViewById(R.id.txt_narration);
        }
    }
}
