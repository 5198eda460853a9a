/*
 * Lists the app links from Constants in a vertical list; tapping one opens its path with
 * ACTION_VIEW when an app can handle it, and then closes the screen. Back tries to show the
 * interstitial named by R.string.Ad: the screen finishes at once if there is no manager or no ad
 * was shown, and otherwise onInterstitialClose finishes it. The manager's inApp flag is true only
 * while this screen is in the foreground.
 */
package com.zallalin.aplication.template;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zallalin.aplication.template.Adapters.MoreAppsAdapter;
import com.zallalin.aplication.template.Helpers.Constants;
import com.zallalin.aplication.template.Helpers.Link;
import com.zallalin.aplication.template.Manager.WebelinxAdManager;

import java.util.ArrayList;

public class MoreAppsActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener{
    ImageView back;
    RecyclerView recView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        // A new manager is constructed with this activity and false, and this screen then
        // registers as the listener on whatever instance getInstance returns.
        new WebelinxAdManager(this,false);
        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        back = findViewById(R.id.backMore);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recView = findViewById(R.id.recyclerMore);

        LinearLayoutManager layoutManager;
        layoutManager=new LinearLayoutManager(MoreAppsActivity.this,LinearLayoutManager.VERTICAL,false);
        recView.setLayoutManager(layoutManager);

        ArrayList<Link> links = Constants.getInstance().getLinks();

        MoreAppsAdapter adapter = new MoreAppsAdapter(this, links, new MoreAppsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Link link) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link.getPath()));

                // If no app handles the link, nothing is launched, but the screen still closes.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                finish();
            }
        });

        recView.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        if(WebelinxAdManager.getInstance() != null){
            // A false result means no ad was shown, so the screen closes directly.
            if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
                finish();
            }
        }else{
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp=true;
    }

    @Override
    public void onInterstitialClose(String adName) {
        // Any interstitial close ends the screen, completing the back press that showed the ad.
        finish();
    }

    @Override
    public void onInterstitialShow(String adName) {

    }

    /**
     * This screen takes no action on banner or native ad events.
     */
    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd obj) {

    }

    @Override
    public void onNativeClicked() {

    }
}
