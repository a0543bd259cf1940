/*
 * Binds a list of AppListItem rows to a RecyclerView, showing each item's title and price. Tapping
 * a row first records the item's id and package name through DatabaseHelper, then opens the item's
 * link with an ACTION_VIEW intent sent through the stored context. The constructor keeps the list
 * it is given rather than a copy.
 */
package com.alvavio.earndogecoin.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavio.earndogecoin.DatabaseHelper;
import com.alvavio.earndogecoin.R;
import com.alvavio.earndogecoin.model.AppListItem;

import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

    private List<AppListItem> appListItems;
    private Context context;

    public AppAdapter(List<AppListItem> appListItems,Context context) {
        this.appListItems=appListItems;
        this.context=context;
    }

    @Override
    public AppAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params. attachToRoot is false because RecyclerView attaches
        // the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AppAdapter.ViewHolder holder, int position) {
        // The item is final so the click listener can capture it. Holders are recycled, so each
        // bind sets a new listener over the one left from the holder's previous item.
        final AppListItem appListItem = appListItems.get(position);

        holder.textViewTitle.setText(appListItem.getTitle());
        holder.textViewPrice.setText(appListItem.getPrice());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is written before the intent is sent, so it stays even if startActivity
                // throws because no app handles the link.
                new DatabaseHelper(context).insertApp(appListItem.getId(), appListItem.getPackage_name());
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appListItem.getLink())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return appListItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewTitle;
        public TextView textViewPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder looks up both TextViews once, so each later bind skips findViewById.
            textViewTitle=(TextView) itemView.findViewById(R.id.textViewTitle);
            textViewPrice=(TextView) itemView.findViewById(R.id.textViewPrice);
        }
    }
}
