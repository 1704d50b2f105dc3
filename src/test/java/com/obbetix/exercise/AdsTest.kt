/*
 * Checks AdManager's interstitial handling. A banner request names AdManager.TEST_DEVICE, and an
 * intent passed to showIntentAds starts only after the shown ad closes, which happens when the
 * main looper runs. With no ad loaded, the intent starts at once. After adCount is reset, back
 * presses on a detail screen show an ad only on certain presses.
 */
package com.obbetix.exercise

import android.content.Intent
import android.os.Looper
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Test
    fun adsLoadShowAndLetTheIntentStartOnlyAfterTheClose() {
        val menu = launch()
        val bmi = openDetail(DetailActivity.TYPE_BMI)
        assertEquals(listOf(AdManager.TEST_DEVICE), bmi.findViewById<AdView>(R.id.adView).request!!.testDevices)
        assertTrue(AdManager.ad.isLoaded)

        val list = Intent(menu, DetailActivity::class.java)
        // Showing unloads the ad and posts its close, so at this point nothing has started yet.
        AdManager.showIntentAds(list, menu)
        assertFalse(AdManager.ad.isLoaded)
        assertNull(shadowOf(menu).nextStartedActivity)
        // Running the looper delivers onAdClosed, which starts the held intent and loads the next
        // ad.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(list, shadowOf(menu).nextStartedActivity)
        assertTrue(AdManager.ad.isLoaded)

        // Unloads the ad by hand so the next showIntentAds finds nothing loaded and must start the
        // intent immediately.
        AdManager.ad.show()
        AdManager.showIntentAds(list, menu)
        assertEquals(list, shadowOf(menu).nextStartedActivity)

        AdManager.adCount = 0
        shadowOf(Looper.getMainLooper()).idle()
        // A press counts as showing an ad when the ad is unloaded right after it; idling then lets
        // it close and load again before the next press.
        val shown = (1..16).filter {
            bmi.onBackPressed()
            val closed = !AdManager.ad.isLoaded
            shadowOf(Looper.getMainLooper()).idle()
            closed
        }
        assertEquals(listOf(6, 11, 16), shown)
        assertNull(shadowOf(menu).nextStartedActivity)
    }
}
