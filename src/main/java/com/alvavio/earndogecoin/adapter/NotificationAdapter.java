/*
 * Displays a list of NotificationListItem objects in a RecyclerView, with each row showing its
 * title and topic. The RecyclerView calls onCreateViewHolder to inflate a row layout and cache its
 * two text views in a ViewHolder. It then calls onBindViewHolder to fill those views from the list
 * entry at a given position. getItemCount reports the list size, which bounds those positions.
 */
package com.alvavio.earndogecoin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavio.earndogecoin.R;
import com.alvavio.earndogecoin.model.NotificationListItem;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private String[] mDataset;
    private List<NotificationListItem> notificationListItems;
    private Context context;


    public NotificationAdapter(List<NotificationListItem> notificationListItems,Context context) {
        this.notificationListItems=notificationListItems;
        this.context=context;
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves the attaching of the row to the RecyclerView, which adds it itself;
        // parent still supplies the layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.ViewHolder holder, int position) {
        NotificationListItem notificationListItem = notificationListItems.get(position);

        //binding the data with the viewholder views
        holder.textViewTitle.setText(notificationListItem.getTitle());
        holder.textViewTopic.setText(notificationListItem.getTopic());
    }

    @Override
    public int getItemCount() {
        return notificationListItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewTopic;
        public TextView textViewTitle;



        public ViewHolder(View itemView) {
            super(itemView);
            // The lookups run once per holder, so rebinding a recycled row only calls setText.
            textViewTopic=(TextView) itemView.findViewById(R.id.textViewTopic);
            textViewTitle=(TextView) itemView.findViewById(R.id.textViewTitle);
        }
    }
}
