/*
 * Shows one banner ad in a FrameLayout of the given activity, switching between the external unit
 * passed in and the app's own-product unit, and loads nothing until consent allows it.
 * updateAdVisibility is the entry point. Once per instance it starts a Remote Config fetch that
 * copies sizing and limit values into "ads_preferences". It then hides the container for an
 * ad-free licence, or resets the click count, picks a unit in decideAndRecordForRemove and calls
 * requestConsentThenLoad, which either asks for consent first or goes straight to loadBannerAd.
 * Counters and timestamps live in shared preferences, while consent state is a companion field
 * shared by every instance.
 */
package app.phrase

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.edit

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lorrevo.apps.phraselist.MyApplication
import com.lorrevo.apps.phraselist.R

/**
 * containerViewId must name a FrameLayout in the activity's current layout, because every lookup
 * here assigns it to a FrameLayout.
 */
class AdManager(
    @JvmField val activity: Activity,
    val containerViewId: Int,
    val adUnitId: String
) {

    // AdView（各種バナー表示用）
    var bannerView: AdView? = null

    // 同意確認前に広告領域へ配置するバナー
    @JvmField var consentBannerView: AdView? = null

    /**
     * Each new instance overwrites the shared companion field, so at least one AdManager must be
     * constructed before anything reads consentInformation.
     */
    init {
        // 同意取得コントローラ
        consentInformation = UserMessagingPlatform.getConsentInformation(activity.applicationContext)
    }

    // 同意情報の更新リクエストを行ったかを示すフラグ
    var consentRequested: Boolean = false

    // Remote Config初期化済みフラグ
    var remoteConfigInitialized = false

    // 自社広告に切り替えて表示中かどうかの状態を保持するフラグ
    var bannerShown = false

    // ADSレスポンシブを計算するAdSize（バナー領域幅px）
    fun computeAdaptiveSize(): AdSize {
        // Uses the container's measured width, or the screen width when the container is not laid
        // out yet, and converts pixels to dp for the adaptive size. Example: a width of 0 on a
        // 1080 px screen at density 2.75 gives 392 dp. Any exception during measuring falls back
        // to the fixed BANNER size.
        try {
            @Suppress("DEPRECATION")
            val display = activity.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density
            val adContainer = activity.findViewById<FrameLayout>(containerViewId)
            val w = adContainer.width.toFloat()
            // The width is 0 before the first layout pass, which is why the screen width is used
            // then.
            val adWidthPixels = if (w == 0f) outMetrics.widthPixels.toFloat() else w
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
        } catch (e: Exception) {
            return AdSize.BANNER
        }
    }

    // 設定に応じたAdSizeを返す
    fun getConfiguredAdSize(isOwn: Boolean): AdSize {
        // The values read here are written by updateAdVisibility from Remote Config, under
        // separate keys for the own-product and external banners.
        val prefs = MyApplication.appContext.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE)
        val configKey =
            if (isOwn) "remote_config_ads_own_is_adaptive_banners" else "remote_config_ads_is_adaptive_banners"

        // Codes 1 to 4 select a size. A missing key defaults to 1, and any unknown code is treated
        // as adaptive too.
        return when (prefs.getLong(configKey, 1L)) {
            1L -> computeAdaptiveSize()
            2L -> AdSize.SMART_BANNER
            3L -> AdSize.LARGE_BANNER
            4L -> AdSize.BANNER
            else -> computeAdaptiveSize()
        }
    }

    /**
     * Destroys the AdView and detaches it from the container, ignoring any errors. The field is
     * still cleared, so the next loadBannerAd can create a fresh banner.
     */
    fun destroyBanner() {
        val currentActivity = activity
        val banner = bannerView
        if (banner != null && currentActivity != null) {
            try {
                banner.destroy()
                val adContainer: FrameLayout = currentActivity.findViewById(containerViewId)
                adContainer.removeView(bannerView)
            } catch (ignored: Exception) {
            }
            bannerView = null
        }
    }

    fun pauseBanner() {
        bannerView?.pause()
    }

    fun resumeBanner() {
        bannerView?.resume()
    }

    /**
     * Keeps at most one banner alive: it returns at once if one exists or if consent does not yet
     * allow ad requests. To switch units, the banner must be destroyed first.
     */
    fun loadBannerAd(bannerAdUnitId: String, isOwn: Boolean) {
        val oldBanner = bannerView
        val currentActivity = activity

        if (oldBanner != null) return   // すでに表示済みなので何もしない

        // 広告をリクエストできる同意状態かを再確認
        if (!consentInformation.canRequestAds()) return

        // Runs on every call that gets past both guards, not only on the first one.
        MobileAds.initialize(currentActivity, AdInitListener())

        // Blocking descendant focus keeps the ad's child views from taking keyboard or D-pad focus
        // away from the app's UI.
        bannerView = AdView(currentActivity).apply { descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS }

        bannerView?.adUnitId = bannerAdUnitId
        val prefs = MyApplication.appContext.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE)

        val adSize: AdSize = getConfiguredAdSize(isOwn)

        bannerView?.setAdSize(adSize)

        // AdView にリスナーを付与
        bannerView?.adListener = AdClickCounter(isOwn, prefs, this)

        // The banner is added to the same container that holds the placeholder from
        // requestConsentThenLoad.
        val adContainer: FrameLayout = currentActivity.findViewById(containerViewId)
        adContainer.addView(bannerView)
        // Raises the new banner above the other children of the container, such as that
        // placeholder.
        bannerView?.bringToFront()
        val adRequest = AdRequest.Builder().build()
        // Any exception from loadAd is swallowed, and the impression count below is still
        // incremented.
        try {
            bannerView?.loadAd(adRequest)

        } catch (e: Exception) {
        }
        // 表示回数をカウント
        if (!isOwn) {
            // Counts load requests, not confirmed displays, and only for the external unit.
            // Example: a count of 149 becomes 150, which reaches the default limit of 150, so the
            // next decision picks the own-product unit.
            val iCount = prefs.getLong("ads_impression_count", 0L) + 1L
            prefs.edit().putLong("ads_impression_count", iCount).apply()
        }
    }

    /**
     * The placeholder AdView is created and added only once per instance. It gets a size here but
     * no unit or request.
     */
    fun requestConsentThenLoad(bannerAdUnitId: String, isOwn: Boolean) {
        val bannerView = consentBannerView
        val currentActivity = activity

        if (bannerView == null) {
            consentBannerView = AdView(currentActivity).apply { descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS }

            consentBannerView?.setAdSize(getConfiguredAdSize(isOwn))
            val adContainer = currentActivity.findViewById<FrameLayout>(containerViewId)
            adContainer.addView(consentBannerView)
        }

        // 同意情報の取得を試みる
        if (!consentInformation.canRequestAds() && !consentRequested) {
            // The flag is set before the asynchronous call, so repeated calls made while it is in
            // flight do not start a second request.
            consentRequested = true

            // リクエストパラメータの設定
            val params = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()

            consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                {
                    // Runs after the consent info update succeeds: the consent form, if one is
                    // required, comes first and ConsentFormCallback then loads the banner. The
                    // error callback loads nothing and clears the flag, so a later call asks again.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, ConsentFormCallback(this, bannerAdUnitId, isOwn))
                },
                {
                    consentRequested = false
                }
            )
        } else {
            // 同意済み、またはリクエスト済みの場合は直接ロード
            loadBannerAd(bannerAdUnitId, isOwn)
        }
    }

    /**
     * 表示条件を再評価してADバナー広告の表示・非表示を制御する
     */
    fun updateAdVisibility() {
        // The fetch is asynchronous. Its values reach preferences only after this call returns, so
        // this pass and any pass before a successful fetch use stored values or defaults.
        if (!remoteConfigInitialized) {
            remoteConfigInitialized = true
            val context = MyApplication.appContext
            val prefs = context.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE)

            try {
                val activity = activity
                if (activity != null) FirebaseApp.initializeApp(activity)
                val remoteConfig = FirebaseRemoteConfig.getInstance()

                // Bundled XML defaults apply until the fetched values are activated.
                remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

                // Because the listener is tied to the activity, it is removed when the activity
                // stops, so a fetch that finishes later writes nothing.
                remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity) { task ->
                        if (task.isSuccessful) {
                            // Values are copied under "remote_config_"-prefixed keys only on
                            // success. A failed fetch leaves the previously stored values in
                            // place.
                            val impressionIntervalMinutes = remoteConfig.getLong("ads_impression_count_interval_minutes")

                            val impressionMax = remoteConfig.getLong("ads_impression_max_times")

                            val isAdaptiveBanners = remoteConfig.getLong("ads_is_adaptive_banners")

                            val ownIsAdaptiveBanners = remoteConfig.getLong("ads_own_is_adaptive_banners")

                            prefs.edit {
                                putLong("remote_config_ads_impression_count_interval_minutes", impressionIntervalMinutes)
                                putLong("remote_config_ads_impression_max_times", impressionMax)
                                putLong("remote_config_ads_is_adaptive_banners", isAdaptiveBanners)
                                putLong("remote_config_ads_own_is_adaptive_banners", ownIsAdaptiveBanners)
                            }
                        }
                    }
            } catch (ignored: Exception) {
            }
        }

        val prefs = getAdsPreferences(MyApplication.appContext)

        // The licence flag is read through getAdsPreferences, not through the "ads_preferences"
        // lookup used elsewhere in this class.
        val hasAdFreeLicense = prefs.getBoolean("has_ad_free_license", false)
        if (hasAdFreeLicense) {
            // With the licence, the banner is destroyed and the container is collapsed, so it
            // takes up no space.
            destroyBanner()
            try {
                val adContainer: FrameLayout = activity.findViewById(containerViewId)
                adContainer.visibility = View.GONE
            } catch (ignored: Exception) {
            }
        } else {
            try {
                val adContainer: FrameLayout = activity.findViewById(containerViewId)
                adContainer.visibility = View.VISIBLE
            } catch (ignored: Exception) {
            }

            // 最後のクリックから一定時間（分）が経過し、クリック回数が上限に達していればクリック回数をリセットする
            val adHiddenTimeMin = prefs.getLong("remote_config_all_adsHiddenMinutes", 60L)
            // The hide duration and the click limit default to 60 minutes and 2 clicks when they
            // are not stored.
            val maxClickTimes = prefs.getLong("remote_config_all_adsMaxClickTimes", 2L)

            val context = MyApplication.appContext

            val adPrefs = context.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            val lastClickedTime = adPrefs.getLong("ads_last_clicked_time", 0L)
            // A missing click time of 0 gives a very large elapsed value, so only the click count
            // decides.
            val elapsedMin = (now - lastClickedTime) / 1000 / 60
            val clickedCount = adPrefs.getInt("ads_clicked_count", 0)

            // Example: with 2 stored clicks, limits of 2 clicks and 60 minutes, and the last click
            // 90 minutes ago, the count resets to 0 and the external unit becomes eligible again.
            if (clickedCount >= maxClickTimes && elapsedMin >= adHiddenTimeMin) {
                adPrefs.edit().putInt("ads_clicked_count", 0).apply()
            }

            // 自社広告または企業広告の表示ルールを適用
            val (currentAdUnitId, isOwnAd) = decideAndRecordForRemove(adPrefs, maxClickTimes, adUnitId)

            // The placeholder and the consent step run on every visibility update, but
            // loadBannerAd does nothing while a banner already exists.
            requestConsentThenLoad(currentAdUnitId, isOwnAd)
        }
    }

    /**
     * 企業広告と自社広告のどちらを表示するかを決定・記録するメソッド
     * クリック回数と一定時間内の表示回数がどちらも上限未満なら企業広告、それ以外は自社広告を載せる。
     * 広告の種類が切り替わる場合は現在のバナーを破棄する。
     * @param prefs SharedPreferences
     * @param maxClicks Long クリック回数の上限
     * @param defaultAdUnitId String 企業広告のユニットID
     * @return ADのIDおよび、自社広告かどうかのフラグ
     */
    private fun decideAndRecordForRemove(prefs: SharedPreferences, maxClicks: Long, defaultAdUnitId: String): Pair<String, Boolean> {
        // バナー広告：自社広告または企業広告を決定
        // クリック回数が上限に達している場合は自社広告に切り替える
        val belowClickLimit = prefs.getInt("ads_clicked_count", 0) < maxClicks
        // ADの表示回数チェックとリセット
        if (belowClickLimit) {

            // Impression limits default to 150 loads per 1440 minutes when Remote Config has not
            // stored them.
            val adPrefs = MyApplication.appContext.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE)

            // 広告の表示回数の最大を[remote_config_ads_impression_count_interval_minutes]分の間で[remote_config_ads_impression_max_times]回とする
            val adIntervalMin = adPrefs.getLong("remote_config_ads_impression_count_interval_minutes", 1440L)
            val adImpressionMax = adPrefs.getLong("remote_config_ads_impression_max_times", 150L)

            val now = System.currentTimeMillis()
            val startTime = adPrefs.getLong("ads_impression_count_start_time", 0L)
            // On the first run the start time is 0, so the elapsed time exceeds the interval and
            // the window starts now.
            val elapsedMin = (now - startTime) / 1000 / 60

            // 一定時間が経過したら表示回数をリセットする
            if (elapsedMin >= adIntervalMin) {
                // Resets the count and starts a new window. These are two separate asynchronous
                // edits.
                adPrefs.edit().putLong("ads_impression_count", 0L).apply()
                adPrefs.edit().putLong("ads_impression_count_start_time", now).apply()
            }

            // 指定回数未満なら他社広告
            val iCount = adPrefs.getLong("ads_impression_count", 0L)
            // Example: 149 loads so far, with a limit of 150, keeps the external unit.
            if (iCount < adImpressionMax) {
                // Destroying the banner when the choice flips lets loadBannerAd, which returns
                // early while any banner exists, build one for the new unit.
                if (bannerShown) destroyBanner()
                bannerShown = false
                return Pair(defaultAdUnitId, false)
            }
        }
        // This is reached either when the click limit is hit or when the impression limit is hit.
        if (!bannerShown) destroyBanner()
        bannerShown = true
        // The own-product unit ID comes from a string resource, not from the constructor.
        val ownUnitId = MyApplication.appContext.getString(R.string.ADS_BANNER_UNIT_ID_OWN_PRODUCT)
        return Pair(ownUnitId, true)
    }

    /**
     * consentInformation is lateinit, so reading it before any instance is constructed throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        // 同意情報（全インスタンスで共有）
        lateinit var consentInformation: ConsentInformation
    }
}
