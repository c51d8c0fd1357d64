/*
 * Shows dispute records from a list of RaiseDisputeSummaryList items, choosing between a dispute
 * row and a progress-bar row by comparing the position with the list size. Dispute rows copy the
 * transaction id, date, remark, message and status into text views.
 */
package com.ElbeLor.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ElbeLor.Models.RaiseDisputeSummaryList;
import com.ElbeLor.R;

import java.util.List;

public class RaiseDisputeSummaryAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes: getItemViewType returns one of these, and onCreateViewHolder branches on
     * them.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private boolean Prog;
    private int visibleThreshold = 5;
    List<RaiseDisputeSummaryList> list;

    public RaiseDisputeSummaryAdapter(List<RaiseDisputeSummaryList> list, RecyclerView recyclerView) {
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // A position below the list size is a dispute row; a position at or past the size would be
        // a progress row.
        return list.size() > position ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raise_dispute_adapter, parent, false);
            return new HistoryViewHolder(v);
        } else if (viewType == VIEW_PROG) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);
            return new ProgressViewHolder(v);
        }
        // Any view type other than the two codes yields null.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, set in onCreateViewHolder, decides which binding runs.
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder history = (HistoryViewHolder) holder;
            history.TransID.setText(list.get(position).getTransID());
            history.disputeDate.setText(list.get(position).getDateTime());
            history.remark.setText(list.get(position).getDisputeRemark());
            history.msg.setText(list.get(position).getMessage());
            history.disputeStatus.setText(list.get(position).getDisputeStatus());
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // The count is exactly the list size, with no extra row added.
        return list.size();
    }

    /**
     * Holds the five text views of one dispute row.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView remark, msg, TransID, disputeDate, disputeStatus;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            remark = itemView.findViewById(R.id.txtremark);
            msg = itemView.findViewById(R.id.txtmessage);
            TransID = itemView.findViewById(R.id.trans_id);
            disputeDate = itemView.findViewById(R.id.date_time);
            disputeStatus = itemView.findViewById(R.id.disput_status);

        }
    }

    /**
     * Holds the spinner for a progress row, which binding sets to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
