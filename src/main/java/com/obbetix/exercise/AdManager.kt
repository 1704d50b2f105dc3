package com.obbetix.exercise

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

object AdManager {
    var ENABLE_TEST = false
    var TEST_DEVICE="YOUR_TEST_DEVICE_ID"
    /**
     * Must be assigned by setUpInterstitialAd before showIntentAds, loadAd or onBackPress run, or
     * the lateinit access throws.
     */
    lateinit var ad:InterstitialAd
    var adCount=0

    //setup banner
    fun setUpBanner(activity: Activity){


        if (ENABLE_TEST){
            activity.findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().addTestDevice(TEST_DEVICE).build())
        }else{
            activity.findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())

        }
    }

    //setup Interstitial Ad
    fun setUpInterstitialAd(activity: Activity){
        ad= InterstitialAd(activity)
        ad.adUnitId=activity.getString(R.string.AdmobFullScreenAdsID)
        loadAd()
        // Reloading on every close keeps an ad ready for the next show.
        ad.adListener=object :AdListener(){
            override fun onAdClosed() {
                super.onAdClosed()
                loadAd()
            }
        }
    }

    //show ads and start any intent action
    fun showIntentAds(i:Intent,c:Context){
        if (ad.isLoaded) {
            ad.show()
                // Replaces the setup listener until this ad closes, so the intent starts only after
                // the close, the reload still happens, and later closes only reload.
                val setupListener=ad.adListener
                ad.adListener=object :AdListener(){
                    override fun onAdClosed() {
                        super.onAdClosed()
                        ad.adListener=setupListener
                        loadAd()
                        c.startActivity(i)
                    }
                }
        }
        else
            c.startActivity(i)
    }

//    load ad
    internal fun loadAd(){
        if (ENABLE_TEST){
            ad.loadAd(AdRequest.Builder().addTestDevice(TEST_DEVICE).build())
        }else{
            ad.loadAd(AdRequest.Builder().build())
        }
    }

//    call this on press back button
    fun onBackPress(){
        // Starting from 0, the sixth press shows an ad; the reset then increment leaves 1, so
        // after that every fifth press shows one.
        if (adCount>4){
            ad.show()
            adCount=0
        }
        adCount++
    }
}
