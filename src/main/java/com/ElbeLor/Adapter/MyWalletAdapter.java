/*
 * Binds parallel arrays of titles and icon resources into wallet rows and reports row taps to the
 * listener as a position.
 */
package com.ElbeLor.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElbeLor.Activitys.WalletActivity;
import com.ElbeLor.R;

public class MyWalletAdapter extends RecyclerView.Adapter<MyWalletAdapter.MyViewHolder> {

    public String[] itemList;
    public int[] img;
    public Context context;
    private ItemClickListener listener;

    /**
     * itemList and img are indexed together, so img needs at least as many entries as itemList.
     */
    public MyWalletAdapter(WalletActivity context, String[] itemList, int[] img, ItemClickListener listener) {
        this.itemList = itemList;
        this.img = img;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mywallet_item_adapter, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.title.setText(itemList[position]);
        holder.iconImg.setImageResource(img[position]);
        // The position captured at bind time is passed to the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OnClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from itemList alone.
        return itemList.length;
    }

    /**
     * Caches the title and icon views so binding does not search the row again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView iconImg;
        View itemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title_name);
            this.iconImg = itemView.findViewById(R.id.img_icon);
            this.itemView = itemView;
        }
    }

    public interface ItemClickListener {
        void OnClick(int pos);
    }
}
