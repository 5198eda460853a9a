/*
 * Shows a loading overlay while a 10-second countdown fills the progress bar in 200 ms steps, then
 * asks the ad manager to show a start ad or hides the overlay. The constructor builds and starts
 * the timer. hideLoading marks the activity's startedUnity flag and, after a further 100 ms timer,
 * removes the overlay's click listener and sets it to GONE.
 */
package com.zallalin.aplication.template.Helpers;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zallalin.aplication.template.LoadingActivity;
import com.zallalin.aplication.template.Manager.WebelinxAdManager;

public class LoadingHelper {

    /**
     * Elapsed progress in milliseconds, raised by loadingTick on each tick and never reset.
     */
    int pStatus = 0; 
    int loadingDuration = 10000;
    int loadingTick = 200;

    LoadingActivity loadingActivity;
    RelativeLayout loadingContainerR;
    public ProgressBar progressBar;
    public CountDownTimer loadingTimer;

    public LoadingHelper(Activity loadingActivity, RelativeLayout loadingContainerR, ProgressBar progressBar){
        // The cast requires the caller to be a LoadingActivity; any other Activity throws
        // ClassCastException here.
        this.loadingActivity = (LoadingActivity)loadingActivity;
        if(!this.loadingActivity.firstTime){
            // The overlay field is still unset at this point, but hideLoading reads it only when
            // its 100 ms timer ends, so it hides the container assigned just below.
            hideLoading();
        }
        this.loadingContainerR = loadingContainerR;
        this.progressBar = progressBar;
        if(this.progressBar != null && this.loadingContainerR != null) {
            progressBar.setVisibility(View.VISIBLE);
            // The bar's max equals the duration in milliseconds, so pStatus maps straight onto it.
            progressBar.setMax(loadingDuration);
            // swallow clicks so views under the loading screen are not reachable
            loadingContainerR.setOnClickListener( new View.OnClickListener(){
                public void onClick(View view){ }
            });
            loadingTimer = new CountDownTimer(loadingDuration, loadingTick) {
                public void onTick(long millisUntilFinished) {
                    pStatus += loadingTick;
                    if(pStatus <= loadingDuration && LoadingHelper.this.progressBar != null) {
                        LoadingHelper.this.progressBar.setProgress(pStatus);
                        // Ticks may not land on exact 200 ms steps, so a tick with under 400 ms
                        // left fills the bar; for example, a tick at 300 ms remaining sets it to
                        // 10000.
                        if(millisUntilFinished < loadingTick*2){
                            LoadingHelper.this.progressBar.setProgress(loadingDuration);
                        }
                    }
                }
                public void onFinish() {
                    // When a start ad is shown, the overlay stays up and the timer reference is
                    // kept; closing the ad hides it.
                    if(WebelinxAdManager.getInstance()==null || !WebelinxAdManager.getInstance().showStartAd()){
                        hideLoading();
                        loadingTimer = null;
                    }
                }
            }.start();
        }
    }

    public void hideLoading(){
        // The flag is set at once, before the overlay disappears 100 ms later.
        loadingActivity.startedUnity = true;
        new CountDownTimer(100, 10) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if(loadingContainerR != null){
                    loadingContainerR.setOnClickListener(null);
                    loadingContainerR.setVisibility(View.GONE);
                }

            }

        }.start();
    }

}
