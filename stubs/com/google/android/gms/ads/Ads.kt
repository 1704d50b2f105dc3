// Stand-in for the ads service's client (com.google.android.gms.ads), which no registry here serves and which
// is not rebuilt: it shows no ads and reaches no server. It keeps only the members that AdManager and the
// layouts use: a banner takes its request, and an interstitial is marked loaded by loadAd; show() of a loaded
// one unloads it and, later on the main looper, closes as a person would; show() of one not loaded does nothing.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

class AdRequest private constructor(val testDevices: List<String>) {
    class Builder {
        private val testDevices = ArrayList<String>()

        fun addTestDevice(id: String): Builder {
            testDevices.add(id)
            return this
        }

        fun build() = AdRequest(testDevices)
    }
}

open class AdListener {
    open fun onAdClosed() {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var request: AdRequest? = null
        private set

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun loadAd(request: AdRequest) {
        this.request = request
    }
}

class InterstitialAd(val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        Handler(Looper.getMainLooper()).post { adListener?.onAdClosed() }
    }
}
