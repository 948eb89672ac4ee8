/*
 * Builds a list of the .mp4 files in the saved-videos folder, sorted by modification time, and
 * hands their absolute paths to a VideoGridAdapter. The same paths list backs both the adapter and
 * onItemClick, so a tapped position indexes straight into it. The list is filled once in onCreate
 * and not changed afterwards.
 */
package com.elnorix.VideoEditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.elnorix.VideoEditor.util.MediaFolders;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the saved videos as thumbnails, newest first. A tap opens SharingActivity on that video.
 */
public class MyCreations extends AppCompatActivity implements VideoGridAdapter.OnItemClickListener {
    /**
     * Its order is fixed before the adapter gets it, so adapter positions and indexes here stay
     * the same.
     */
    private ArrayList<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_creations);

        // listFiles gives null when the folder is missing or unreadable; that is an empty list.
        File[] files = MediaFolders.videoDir.listFiles();
        if (files != null) {
            ArrayList<File> videos = new ArrayList<File>();
            for (File file : files) {
                // The extension test ignores case, so ".MP4" counts too; folders are skipped.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".mp4")) {
                    videos.add(file);
                }
            }
            Collections.sort(videos, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a puts newer files first; Collections.sort is stable, so
                    // files with equal times keep their listFiles order.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File video : videos) {
                this.paths.add(video.getAbsolutePath());
            }
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RecyclerView recyclerView = this.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new VideoGridAdapter(this, this.paths, displayMetrics));
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, SharingActivity.class);
        // "path" is the same extra key SavingActivity uses when it opens SharingActivity.
        intent.putExtra("path", this.paths.get(position));
        this.startActivity(intent);
    }
}
