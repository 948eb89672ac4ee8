/*
 * Feeds a RecyclerView with one thumbnail per file path. Each item is as wide as the screen and as
 * tall as the screen height divided by 2.7. Glide loads each image from its file Uri at that size.
 * A tap stores the position and forwards it to the owning MyCreations activity. setPaths swaps in
 * a new list and redraws every item.
 */
package com.elnorix.VideoEditor;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class VideoGridAdapter extends RecyclerView.Adapter {
    private MyCreations activity;
    private ArrayList<String> paths;
    private OnItemClickListener itemClickListener;
    private int selectedPosition;
    private final DisplayMetrics displayMetrics;
    DisplayMetrics screenMetrics;

    /**
     * The item size is computed once in the constructor from the activity's display metrics. It
     * sets both the holder's layout size and the size Glide decodes to.
     */
    private int itemWidth;
    private int itemHeight;

    @Override
    public int getItemCount() {
        return this.paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from inflateViewHolder, so each one is a VideoViewHolder.
        this.bindThumbnail((VideoViewHolder)holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The activity serves both as Glide's context and as the click listener, so MyCreations has to
     * implement OnItemClickListener.
     */
    public VideoGridAdapter(MyCreations activity, ArrayList<String> paths, DisplayMetrics displayMetrics) {
        this.paths = paths;

        this.activity = activity;
        this.itemClickListener = activity;

        this.displayMetrics = displayMetrics;

        this.screenMetrics = activity.getResources().getDisplayMetrics();

        this.itemWidth = this.screenMetrics.widthPixels;
        // Example: a 1080x1920 screen gives items of 1080x711 pixels (1920 / 2.7 = 711.1,
        // truncated).
        this.itemHeight = (int)((float)this.screenMetrics.heightPixels / 2.7f);
    }

    public void bindThumbnail(final VideoViewHolder holder, final int position) {
        File file = new File(this.paths.get(position));
        final Uri uri = Uri.fromFile(file);

        System.out.println("rrrrrr........." + file.getAbsolutePath().endsWith("mp3"));
        System.out.println("cjkdbcsd        " + this.itemWidth + "-----" + this.itemHeight);
        // override makes Glide decode at the item size instead of the source size.
        Glide.with(this.activity).load(uri).override(this.itemWidth, this.itemHeight).into(holder.thumbnail);

        // Each bind sets a new listener that replaces the one left from the holder's previous
        // item, with position captured at bind time.
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoGridAdapter.this.selectedPosition = position;
                VideoGridAdapter.this.itemClickListener.onItemClick(position);
            }
        });
    }

    /**
     * The adapter keeps the caller's list itself rather than a copy, and notifyDataSetChanged
     * rebinds every visible item.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
        this.notifyDataSetChanged();
    }

    public VideoViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.square_frame_item, viewGroup, false);
        return new VideoViewHolder(view);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View clickArea;
        private final ImageView menuButton;
        private final RelativeLayout videoLayout;
        private final ImageView duplicateThumbnail;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.theme_img);
            this.clickArea = itemView.findViewById(R.id.list_item_video_clicker);
            this.menuButton = itemView.findViewById(R.id.menu);
            this.videoLayout = itemView.findViewById(R.id.video_layout);
            this.duplicateThumbnail = itemView.findViewById(R.id.theme_img);

            // Sizes each holder's video layout once, centered with 15-pixel margins. These are
            // FrameLayout params.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(VideoGridAdapter.this.itemWidth, VideoGridAdapter.this.itemHeight);
            layoutParams.setMargins(15, 15, 15, 15);
            layoutParams.gravity = Gravity.CENTER;

            this.videoLayout.setLayoutParams(layoutParams);
        }
    }
}
