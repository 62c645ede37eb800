/*
 * Checks how MainActivity's ad manager chooses, loads and tears down its banner over several
 * launches, with consent, impression and click counters kept in the "ads_preferences" file. Each
 * test launches MainActivity one or more times through launch(), which runs the full setup and
 * drains the main looper so queued consent and load callbacks have finished before anything is
 * asserted. The counters persist from one launch to the next within a test because they live in
 * shared preferences. banner() and frame() read the current AdView and its host frame from a
 * controller, so a launch must come before them.
 */
package com.lorrevo.apps.phraselist

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The banner of MainActivity (app.phrase.AdManager) on the ad, consent and remote-config stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AdBannerTest {

    /**
     * A getter rather than a stored value, so the preference, consent and string helpers below
     * resolve against the current test's application each time they are read.
     */
    private val app: Context get() = ApplicationProvider.getApplicationContext()
    private val ads get() = app.getSharedPreferences("ads_preferences", 0)
    private val consent get() = UserMessagingPlatform.getConsentInformation(app)
    /**
     * These two unit ids are what tests compare adUnitId against: the first is the normal banner,
     * and the second is the own-product banner chosen once a cap or click limit is reached.
     */
    private val admobUnit get() = app.getString(R.string.admob_unit_id_banner)
    private val ownUnit get() = app.getString(R.string.ADS_BANNER_UNIT_ID_OWN_PRODUCT)

    @Before
    fun setUp() {
        // Clears consent state left by an earlier test so updateRequestCount starts from zero; the
        // flag in "data" keeps the first-launch notification question from opening over the
        // activity.
        consent.reset()
        app.getSharedPreferences("data", 0).edit().putBoolean("done_setup_notification_button", true).commit()
    }

    /**
     * setup() drives create, start and resume; the idle afterwards runs posted work, so the banner
     * exists and has loaded by the time the controller is returned.
     */
    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun banner(c: ActivityController<MainActivity>): AdView? = c.get().getAdsManager().bannerView

    private fun frame(c: ActivityController<MainActivity>) = c.get().findViewById<FrameLayout>(R.id.ad_banner_frame_main)

    @Test
    fun startAsksForConsentThenLoadsTheBannerInItsFrameAndCountsAnImpression() {
        val main = launch()
        val banner = banner(main)!!
        assertEquals(1, consent.updateRequestCount)
        assertTrue(consent.canRequestAds())
        assertSame(frame(main), banner.parent)
        assertEquals(admobUnit, banner.adUnitId)
        // One launch gives exactly one load and one counted impression, which the cap test below
        // builds on.
        assertEquals(1, banner.loadCount)
        assertEquals(1L, ads.getLong("ads_impression_count", 0))
    }

    @Test
    fun impressionCapSwitchesToTheOwnBannerUntilTheIntervalEnds() {
        // With a cap of 1, the first launch's counted impression already reaches it.
        ads.edit().putLong("remote_config_ads_impression_max_times", 1).commit()
        assertEquals(admobUnit, banner(launch())!!.adUnitId)
        // The cap is reached: the next decision loads the own banner, which is not counted.
        val second = banner(launch())!!
        assertEquals(ownUnit, second.adUnitId)
        assertEquals(1, second.loadCount)
        assertEquals(1L, ads.getLong("ads_impression_count", 0))
        // Once the interval (1440 minutes) has passed the count restarts and the first unit is back.
        ads.edit().putLong("ads_impression_count_start_time", System.currentTimeMillis() - 1441 * 60_000L).commit()
        // The normal unit is back, and the count was restarted and then took this launch's
        // impression, so it reads 1 again rather than 2.
        assertEquals(admobUnit, banner(launch())!!.adUnitId)
        assertEquals(1L, ads.getLong("ads_impression_count", 0))
    }

    @Test
    fun clickLimitSwitchesToTheOwnBannerUntilTheHiddenMinutesPass() {
        // Two onAdOpened calls count as two clicks, which is enough to switch the next launch to
        // the own unit.
        val listener = banner(launch())!!.adListener!!
        listener.onAdOpened()
        listener.onAdOpened()
        assertEquals(2, ads.getInt("ads_clicked_count", 0))
        assertEquals(ownUnit, banner(launch())!!.adUnitId)
        // Moving the last click 61 minutes into the past ends the hidden period, so the next
        // launch goes back to the normal unit and resets the click count to 0.
        ads.edit().putLong("ads_last_clicked_time", System.currentTimeMillis() - 61 * 60_000L).commit()
        assertEquals(admobUnit, banner(launch())!!.adUnitId)
        assertEquals(0, ads.getInt("ads_clicked_count", -1))
    }

    @Test
    fun adFreeLicenceDestroysTheBannerAndHidesItsFrame() {
        val main = launch()
        val banner = banner(main)!!
        ads.edit().putBoolean("has_ad_free_license", true).commit()
        // Pause followed by resume makes the activity re-check the licence flag written above; the
        // AdView captured earlier is kept so its destroyed state can still be read after the
        // manager drops it.
        main.pause().resume()
        assertTrue(banner.isDestroyed)
        assertNull(banner(main))
        assertEquals(View.GONE, frame(main).visibility)
        // A later start loads no banner at all.
        val next = launch()
        assertNull(banner(next))
        assertEquals(View.GONE, frame(next).visibility)
    }

    @Test
    fun failedRemoteConfigFetchKeepsTheStoredValues() {
        // Seeds a stored value that must survive the second launch's fetch; the first launch's
        // banner is then expected at AdSize.BANNER.
        ads.edit().putLong("remote_config_ads_is_adaptive_banners", 4).commit()
        val main = launch()
        // The counter is read after the first launch, so the assertion below isolates exactly one
        // fetch made by the second launch.
        val fetches = FirebaseRemoteConfig.getInstance().fetchCount
        launch()
        assertEquals(fetches + 1, FirebaseRemoteConfig.getInstance().fetchCount)
        assertEquals(4L, ads.getLong("remote_config_ads_is_adaptive_banners", 0))
        assertEquals(AdSize.BANNER, banner(main)!!.adSize)
    }

    @Test
    fun pauseResumeAndDestroyReachTheBanner() {
        val main = launch()
        val banner = banner(main)!!
        main.pause()
        assertTrue(banner.isPaused)
        main.resume()
        assertFalse(banner.isPaused)
        // Destroy must also detach the AdView from its frame, which the parent check confirms.
        main.pause().stop().destroy()
        assertTrue(banner.isDestroyed)
        assertNull(banner.parent)
    }
}
