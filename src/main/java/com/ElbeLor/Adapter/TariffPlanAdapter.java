/*
 * Shows each TariffPlanList as a tariff_plan_item row and turns a tap into a call on
 * FullTalktime.OnTariffPlanSelectedListener with that plan's amount. BrowsePlansActivity
 * implements that interface and ends its screen with the amount as its result.
 */
package com.ElbeLor.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ElbeLor.Fragments.FullTalktime;
import com.ElbeLor.Models.TariffPlanList;
import com.ElbeLor.R;

import java.util.List;

/**
 * Tariff plans; a tap on a plan reports its recharge amount to the listener.
 */
public class TariffPlanAdapter extends RecyclerView.Adapter<TariffPlanAdapter.PlanViewHolder> {

    List<TariffPlanList> list;
    private FullTalktime.OnTariffPlanSelectedListener listener;

    /**
     * Only the list and the listener are kept from the arguments.
     */
    public TariffPlanAdapter(List<TariffPlanList> list, RecyclerView recyclerView, FullTalktime.OnTariffPlanSelectedListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tariff_plan_item, parent, false);
        return new PlanViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        final TariffPlanList plan = list.get(position);
        // Amount, talktime and validity are shown as the model holds them, each after its label.
        holder.amount.setText("\u20B9 " + plan.getRechargeAmount());
        holder.talktime.setText("Talktime : " + plan.getRechargeTalktime());
        holder.validity.setText("Validity : " + plan.getRechargeValidity());
        holder.desc.setText(plan.getRechargeLongDesc());
        // The listener is set again on every bind and captures this position's plan. A recycled
        // row therefore reports the plan it shows now, not the one it first showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount is passed as text, the same value the row displays.
                listener.onTariffPlanSelected(plan.getRechargeAmount());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class PlanViewHolder extends RecyclerView.ViewHolder {
        TextView amount, talktime, validity, desc;

        public PlanViewHolder(View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.txt_plan_amount);
            talktime = itemView.findViewById(R.id.txt_plan_talktime);
            validity = itemView.findViewById(R.id.txt_plan_validity);
            desc = itemView.findViewById(R.id.txt_plan_desc);
        }
    }
}
