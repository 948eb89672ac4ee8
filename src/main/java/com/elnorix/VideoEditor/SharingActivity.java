/*
 * Plays the exported video named by the "path" extra, resizes the player to the video's aspect
 * ratio once the media is prepared, and hands the file to other apps through ACTION_SEND intents
 * that carry the content Uri built in onCreate. Playback starts only when the play button is
 * tapped; the button hides while the video runs and comes back on completion. A banner ad is
 * requested on create and hidden when no network is connected. An interstitial is requested only
 * when the "show" extra is false, and it appears as soon as it loads. Every share handler reads
 * videoUri, so each depends on onCreate having set it.
 */
package com.elnorix.VideoEditor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * Shows the finished video, fits it to its container and offers sharing it through other apps. The
 * "path" extra is played as it is and shared as this app's content Uri for that file.
 */
public class SharingActivity extends AppCompatActivity {
    private VideoView videoView;
    private String videoPath;
    /**
     * Content Uri for videoPath, set once in onCreate and read by moreapps, openface, openinsta
     * and openwhatsapp.
     */
    private Uri videoUri;
    private ImageView playButton;
    private RelativeLayout videoLayout;
    /**
     * Kept in a field so the load listener can check and show this same instance.
     */
    private InterstitialAd interstitialAd;

    /**
     * The package manager throws NameNotFoundException for an unknown package name, so reaching
     * the return inside try means the package is installed, and the exception maps to false.
     */
    private boolean isPackageInstalled(String string) {
        PackageManager packageManager = this.getPackageManager();
        try {
            packageManager.getPackageInfo(string, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * No active network gives null and so false; a network that exists but is not connected also
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Each call creates a new interstitial and requests an ad. It is shown from onAdLoaded, so the
     * ad appears whenever loading finishes rather than at a fixed point in the flow. The listener
     * is attached after loadAd is called.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(this.getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
        this.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                if (SharingActivity.this.interstitialAd.isLoaded()) {
                    SharingActivity.this.interstitialAd.show();
                }
            }
        });
    }

    /**
     * Sends the video through the system chooser, so the user picks any app that accepts
     * video/mp4.
     */
    public void moreapps(View view) {
        Intent ishare = new Intent(Intent.ACTION_SEND);
        ishare.setType("video/mp4");
        ishare.putExtra(Intent.EXTRA_STREAM, this.videoUri);
        this.startActivity(Intent.createChooser(ishare, "Share Video"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sharing);

        this.videoView = this.findViewById(R.id.vedio);
        this.videoLayout = this.findViewById(R.id.videoview_addaudio_parentLayout);

        Intent intent = this.getIntent();
        this.videoPath = intent.getStringExtra("path");

        // The "show" extra defaults to true when absent, and the interstitial is requested only
        // when it is false.
        boolean show = intent.getBooleanExtra("show", true);

        if (!show) {
            this.loadInterstitialAd();
        }

        // A plain path such as /sdcard/MyEditorAudio/SlowMotionVideos/a.mp4 becomes a content Uri
        // that the receiving app may read.
        this.videoUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", new File(videoPath));

        this.playButton = this.findViewById(R.id.play);
        AdView adView = this.findViewById(R.id.adView);

        // GONE hides the banner and takes up no space when offline; the ad is still requested on
        // the next lines either way.
        adView.setVisibility(!this.isNetworkAvailable() ? View.GONE : View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);

        TextView tv1 = findViewById(R.id.tv1);
        TextView tv4 = findViewById(R.id.tv4);
        TextView tv3 = findViewById(R.id.tv3);
        TextView tv2 = findViewById(R.id.tv2);
        TextView tv5 = findViewById(R.id.tv5);

        // One asset font is loaded once and shared by all five labels.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "JervinhoRegular.ttf");
        tv1.setTypeface(tf);
        tv4.setTypeface(tf);
        tv3.setTypeface(tf);
        tv2.setTypeface(tf);
        tv5.setTypeface(tf);

        // setVideoPath only sets the source; preparation finishes later in the prepared listener
        // below. A null controller leaves no on-screen playback controls, so playback is driven by
        // the play button.
        try {
            this.videoView.setVideoPath(this.videoPath);
            this.videoView.setMediaController(null);
            this.videoView.requestFocus();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Worked example: a 1920x1080 video gives 1.78. In a 1080x1500 layout (0.72) the
                // video is the wider of the two, so the width stays 1080 and the height becomes
                // 1080 / 1.78 = 607.
                float videoProportion = (float)mp.getVideoWidth() / (float)mp.getVideoHeight();

                // Size of the parent layout
                int screenWidth = videoLayout.getWidth();
                int screenHeight = videoLayout.getHeight();
                float screenProportion = (float)screenWidth / (float)screenHeight;

                // Fit the video view into the layout, keeping the video's aspect ratio
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int)((float)screenWidth / videoProportion);
                }
                else {
                    // For a video narrower than the layout, the height fills it and the width
                    // scales: a 720x1280 video (0.5625) in 1080x1500 gives 843x1500.
                    lp.width = (int)(videoProportion * (float)screenHeight);
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);
                // The parent layout is given exactly the fitted size, so it wraps the video with
                // no leftover space.
                FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(lp.width,lp.height);
                videoLayout.setLayoutParams(lp1);
            }
        });

        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Showing the button again lets the user replay; calling start after completion
                // plays from the beginning.
                playButton.setVisibility(View.VISIBLE);
            }
        });

        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharingActivity.this.playButton.setVisibility(View.INVISIBLE);
                SharingActivity.this.videoView.start();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shares the video to one fixed package. A missing package gives a long toast.
     */
    public void openface(View view) {
        if (!this.isPackageInstalled("com.facebook.katana")) {
            Toast.makeText(this.getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // A second lookup with no flags. A NameNotFoundException here, like a failing
            // startActivity, lands in the catch and shows the short toast.
            this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent ishare1 = new Intent(Intent.ACTION_SEND);
            ishare1.putExtra(Intent.EXTRA_STREAM, this.videoUri);
            ishare1.setType("video/mp4");
            ishare1.setPackage("com.facebook.katana");
            this.startActivity(ishare1);
            return;
        }
        catch (Exception e) {
            Toast.makeText(this.getApplicationContext(), "Facebook Not Updated", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Follows the same flow as openface for another fixed package: a long toast if the package is
     * missing, otherwise an ACTION_SEND with the content Uri, and a short toast if starting the
     * activity throws.
     */
    public void openinsta(View view) {
        if (!this.isPackageInstalled("com.instagram.android")) {
            Toast.makeText(this.getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            Intent ishare1 = new Intent(Intent.ACTION_SEND);
            ishare1.setType("video/mp4");
            ishare1.putExtra(Intent.EXTRA_STREAM, this.videoUri);
            ishare1.setPackage("com.instagram.android");
            this.startActivity(ishare1);
            return;
        }
        catch (Exception e) {
            Toast.makeText(this.getApplicationContext(), "Internal Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the send intent step by step instead of through the constructor, and is the only
     * handler here that adds the read-permission grant flag.
     */
    public void openwhatsapp(View view) {
        if (!this.isPackageInstalled("com.whatsapp")) {
            Toast.makeText(this.getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage("com.whatsapp");
            share.putExtra(Intent.EXTRA_STREAM, this.videoUri);
            share.setType("video/mp4");
            // Lets the receiving app read the shared Uri.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(share);
            return;
        }
        catch (Exception e) {
            Toast.makeText(this.getApplicationContext(), "Internal Error", Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
