package com.renrelio.priyankahotvideos.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelio.priyankahotvideos.Models.VideoListModel;
import com.renrelio.priyankahotvideos.R;

import java.util.List;

/**
 * Shows each video's title and date in a row.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    private final List<VideoListModel.Item> items;

    /**
     * The context may be null, as when a page arrives after its screen is gone; rows inflate from
     * the list's own.
     */
    public VideoListAdapter(Context context, List<VideoListModel.Item> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoListModel.Item item = items.get(position);
        holder.title.setText(item.title);
        holder.date.setText(item.publishedAt);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Pages are only appended, so a row's position is its own id. */
    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, date;

        ViewHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.video_title);
            date = (TextView) row.findViewById(R.id.video_date);
        }
    }
}
