/*
 * Home screen with four buttons: pick a video to edit, open saved creations, share the app's store
 * link as text, or open the store listing to rate. Each button plays the same bounce animation and
 * acts only when it ends. The first two need both storage permissions. With both granted, navigate
 * runs at once; otherwise a permission request is made whose code, 1 or 2, records the target, and
 * onRequestPermissionsResult resumes navigation. A picked video returns with request code 111, and
 * onActivityResult turns its Uri into a file path through UriPathHelper and passes it to the
 * editor screen as "input_path".
 */
package com.elnorix.VideoEditor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.net.URISyntaxException;

public class StartActivity extends AppCompatActivity {
    private LinearLayout startLayout;
    private LinearLayout creationLayout;
    private LinearLayout shareLayout;
    private LinearLayout rateLayout;

    /**
     * Default preferences. The "rate" key is read into rated on create and set to true after the
     * store listing opens.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean rated;

    private InterstitialAd interstitialAd;

    /**
     * Static, so it needs only a Context. A network that is still connecting also counts as online
     * here.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * The request code comes back in onRequestPermissionsResult, where 1 and 2 stand for the start
     * and creations buttons.
     */
    private void requestStoragePermission(int requestId) {
        ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestId);
    }

    /**
     * Target 1 opens the document picker for any video type, and its result arrives in
     * onActivityResult with code 111. Target 2 opens MyCreations directly. Any other value only
     * requests the interstitial, which shows once it has loaded.
     */
    private void navigate(int target) {
        this.loadInterstitialAd();

        if (target == 1) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            // CATEGORY_OPENABLE limits results to documents that can be opened as streams.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
            this.startActivityForResult(intent, 111);

        }
        else if (target == 2) {
            this.startActivity(new Intent(this, MyCreations.class));
        }
    }

    private void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(this.getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
        this.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                if (StartActivity.this.interstitialAd.isLoaded()) {
                    StartActivity.this.interstitialAd.show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 111 with non-null data is handled. If the path cannot be resolved,
        // absolutePath stays null and is still put into the editor intent.
        if (requestCode == 111 && data != null) {
            Uri uri = data.getData();
            String absolutePath = null;
            try {
                absolutePath = UriPathHelper.getPath(StartActivity.this, uri);
            }
            catch (URISyntaxException e) {
                System.out.println("zcc.................");
                e.printStackTrace();
            }
            Intent editor = new Intent(StartActivity.this, MyeEditor.class);
            System.out.println("RRRRRR......." + uri + " " + absolutePath);
            editor.putExtra("input_path", absolutePath);
            StartActivity.this.startActivity(editor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_start);

        // Initializes the Mobile Ads SDK with the app id before any ad in this activity loads.
        MobileAds.initialize(this, this.getString(R.string.admob_app_id));

        // Asks up front with request code 3, which onRequestPermissionsResult does not act on; the
        // start and creations buttons check again and ask with their own codes.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 3);
        }

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept for the activity's lifetime and reused by the rate handler.
        this.prefsEditor = this.prefs.edit();
        this.rated = this.prefs.getBoolean("rate", false);

        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner has already been requested at this point; when offline it is only hidden, not
        // skipped.
        if (!StartActivity.isOnline(this.getApplicationContext())) {
            adView.setVisibility(View.GONE);
        }
        TextView tv1 = this.findViewById(R.id.tv1);
        TextView tv4 = this.findViewById(R.id.tv4);
        TextView tv3 = this.findViewById(R.id.tv3);
        TextView tv2 = this.findViewById(R.id.tv2);
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "JervinhoRegular.ttf");
        tv1.setTypeface(tf);
        tv4.setTypeface(tf);
        tv3.setTypeface(tf);
        tv2.setTypeface(tf);
        this.startLayout = this.findViewById(R.id.start);
        this.creationLayout = this.findViewById(R.id.creation);
        this.shareLayout = this.findViewById(R.id.share);
        this.rateLayout = this.findViewById(R.id.rate);

        // The click only starts the bounce; the real action waits for onAnimationEnd, so it runs
        // after the animation has played in full.
        this.startLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final Animation myAnim = AnimationUtils.loadAnimation(StartActivity.this, R.anim.bounce2);
                myAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Both permissions must be granted here. Otherwise request code 1 makes
                        // onRequestPermissionsResult call navigate(1) after the user grants them.
                        if (ActivityCompat.checkSelfPermission(StartActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(StartActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            StartActivity.this.navigate(1);
                        }
                        else {
                            StartActivity.this.requestStoragePermission(1);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                v.startAnimation(myAnim);
            }
        });

        this.creationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final Animation myAnim = AnimationUtils.loadAnimation(StartActivity.this, R.anim.bounce2);
                myAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Same check as the start button, but target and request code 2 lead to
                        // the creations list.
                        if (ActivityCompat.checkSelfPermission(StartActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(StartActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            StartActivity.this.navigate(2);
                        }
                        else {
                            StartActivity.this.requestStoragePermission(2);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                v.startAnimation(myAnim);
            }
        });

        this.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation myAnim = AnimationUtils.loadAnimation(StartActivity.this, R.anim.bounce2);
                myAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A plain-text share through the chooser, which needs no storage
                        // permission.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        // When the task is reset from the launcher, the chosen app's activity is
                        // cleared from this task.
                        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                        String shareBodyText = "The Best Slowmotion Video Editor app  " + "https://play.google.com/store/apps/details?id=com.elnorix.VideoEditor";
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                        startActivity(Intent.createChooser(sharingIntent, "Share link!"));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(myAnim);
            }
        });

        this.rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Animation myAnim = AnimationUtils.loadAnimation(StartActivity.this, R.anim.bounce2);
                myAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Opens the store listing through the market scheme. The "rate" flag is
                        // stored right after launching, whether or not a rating is left; without
                        // an app for that scheme nothing opens and nothing is stored.
                        final Uri uri = Uri.parse("market://details?id=com.elnorix.VideoEditor");
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            StartActivity.this.startActivity(goMarket);
                        }
                        catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            return;
                        }
                        System.gc();
                        Runtime.getRuntime().gc();
                        StartActivity.this.prefsEditor.putBoolean("rate", true);
                        // commit writes synchronously, so the flag is stored before this handler
                        // returns.
                        StartActivity.this.prefsEditor.commit();
                        StartActivity.this.rated = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(myAnim);
            }
        });
    }

    /**
     * Navigation resumes only for codes 1 and 2 when exactly two results arrive and the first one,
     * read storage, is granted. Code 3 from onCreate matches neither branch, so nothing follows
     * it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("qqqqqqq          " + grantResults.length + "        " + permissions.length);

        if (requestCode == 1 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.navigate(1);
        }
        else if (requestCode == 2 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.navigate(2);
        }
    }
}
