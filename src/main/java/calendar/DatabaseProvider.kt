package calendar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.util.Preconditions
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import anim.Interpolation
import cache.LoaderCache
import cache.MediaLoader
import clock.ClockSource
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.google.android.material.tabs.TabLayout
import loader.LoadListener
import loader.LoaderCallback
import app.phrase.ListDatabase
import app.phrase.PhraseDatabaseHelper
import provider.ValueProvider
import reporting.Reporter
import resources.ResourceHelper
import sizing.SizeSpec
import storage.StorageDefaults
import storage.StorageManager
import styles.Styleables
import tabs.TabItemView
import tracking.TrackerHolder
import transport.EventStoreDefaults
import transport.SchemaDefaults
import viewutils.InsetsListener
import viewutils.RelativePadding
import viewutils.ViewUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Behaviour is chosen by type, which each constructor fixes and get() maps to a value.
 */
public open class DatabaseProvider : ValueProvider, InsetsListener, LoaderCallback, PurchaseHistoryResponseListener {
    @JvmField
    public val type: Int

    public constructor(type: Int) {
        this.type = type
    }

    public constructor(storageManager: StorageManager) {
        type = 5
        val name = StorageDefaults.NAME
        ConcurrentHashMap<Any, Any>(3, 1.0f, 2)
    }

    public constructor(first: SizeSpec, second: SizeSpec) {
        type = 9
        Preconditions.checkArgument(0.0f <= 0.0f)
    }

    public constructor(
        background: ColorStateList?,
        textColor: ColorStateList?,
        strokeColor: ColorStateList?,
        strokeWidth: Int,
        shape: ShapeModel?,
        insets: Rect
    ) {
        // Each inset must be zero or more, otherwise checkArgumentNonnegative throws
        // IllegalArgumentException.
        type = 12
        Preconditions.checkArgumentNonnegative(insets.left)
        Preconditions.checkArgumentNonnegative(insets.top)
        Preconditions.checkArgumentNonnegative(insets.right)
        Preconditions.checkArgumentNonnegative(insets.bottom)
    }

    private fun ignorePurchaseHistory(result: BillingResult, list: List<*>?) {}

    private fun skipPurchaseHistory(result: BillingResult, list: List<*>?) {}

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat, padding: RelativePadding): WindowInsetsCompat {
        val bottom = padding.bottom
        // The bottom system inset is added to the padding already recorded, not put in its place.
        padding.bottom = insets.systemWindowInsetBottom + bottom
        val layoutDirection = ViewCompat.getLayoutDirection(view)
        var rtl = 1
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
        if (layoutDirection != 1) {
            rtl = 0
        }
        val systemWindowInsetLeft = insets.systemWindowInsetLeft
        val systemWindowInsetRight = insets.systemWindowInsetRight
        // In RTL the start edge is on the right, so start takes the right inset and end the left.
        // In LTR with a left inset of 10, start grows by 10.
        padding.start += if (rtl != 0) systemWindowInsetRight else systemWindowInsetLeft
        val start = padding.start
        padding.end += if (rtl == 0) systemWindowInsetRight else systemWindowInsetLeft
        val end = padding.end
        val newBottom = padding.bottom
        ViewCompat.setPaddingRelative(view, start, padding.top, end, newBottom)
        return insets
    }

    public fun load(context: Context, source: com.bykv.vk.openvk.Xj.Xj.Xj.ud.c?, listener: LoadListener) {
        val loaders = LoaderCache.loaders
        // Locking on LoaderCache means concurrent loads for the same uKn() key share one
        // MediaLoader, and later calls only add their listener to it.
        synchronized(LoaderCache::class.java) {
            if (source != null) {
                val registry = LoaderCache.loaders
                var loader = registry[source.uKn()] as MediaLoader?
                if (loader == null) {
                    loader = MediaLoader(context, source)
                    registry[source.uKn()] = loader
                    source.Yn()
                    source.uKn()
                }
                loader.addListener(listener)
                source.Yn()
                source.uKn()
            }
        }
        // Reporting runs outside the lock and also happens when source is null.
        val tracker = TrackerHolder.tracker
        if (tracker != null) {
            (tracker as Reporter).report()
        }
    }

    public fun scaleFor(x: Float, y: Float): Float {
        return 1.0f
    }

    @Synchronized
    public fun openDatabase(context: Context): ListDatabase {
        val applicationContext = context.applicationContext
        val database = ListDatabase(0)
        // The helper and its writable database are set together, so if either is missing both are
        // replaced.
        if (database.helper == null || database.db == null) {
            val helper = PhraseDatabaseHelper.provider.createHelper(applicationContext)
            database.helper = helper
            database.db = helper.writableDatabase
        }
        return database
    }

    @Synchronized
    public fun createHelper(context: Context): PhraseDatabaseHelper {
        // Uses the application context, so the helper never holds on to the caller's context. It
        // opens "saved_data.db" at schema version 2.
        return PhraseDatabaseHelper(context.applicationContext, "saved_data.db", null, 2)
    }

    override fun get(): Any {
        // Type 6 gives ClockSource(1). Every type not listed, including 5, 9 and 12, gives
        // ClockSource(0).
        return when (type) {
            2 -> "com.google.android.datatransport.events"
            3 -> EventStoreDefaults.CONFIG
            4 -> SchemaDefaults.VERSION
            6 -> ClockSource(1)
            else -> ClockSource(0)
        }
    }

    @Synchronized
    public fun openSecondaryDatabase(context: Context): ListDatabase {
        val applicationContext = context.applicationContext
        val database = ListDatabase(1)
        if (database.helper == null || database.db == null) {
            val helper = PhraseDatabaseHelper.provider.createHelper(applicationContext)
            database.helper = helper
            database.db = helper.writableDatabase
        }
        return database
    }

    // Moves the indicator between the bounds of two tabs by the given fraction
    public fun updateIndicator(layout: TabLayout, startView: View?, endView: View?, fraction: Float, indicator: Drawable) {
        val startBounds = indicatorBounds(layout, startView)
        val endBounds = indicatorBounds(layout, endView)
        // Only the left and right edges follow the tabs. Top and bottom keep the indicator's
        // current bounds.
        indicator.setBounds(
            Interpolation.lerp(fraction, startBounds.left.toInt(), endBounds.left.toInt()), indicator.bounds.top,
            Interpolation.lerp(fraction, startBounds.right.toInt(), endBounds.right.toInt()), indicator.bounds.bottom
        )
    }

    override fun onPurchaseHistoryResponse(result: BillingResult, list: List<PurchaseHistoryRecord>?) {
        val current = type
    }

    public companion object {
        @JvmStatic
        public fun indicatorBounds(layout: TabLayout, view: View?): RectF {
            // With no view, the bounds are an empty rectangle at the origin.
            if (view == null) {
                return RectF()
            }
            // Example: content 60 by 20 with 60 at least the minimum, in a tab spanning 0 to 200
            // by 0 to 48, gives left 70, right 130, top 14, bottom 34. Integer halving drops a
            // pixel on odd sizes.
            if (!layout.Q && view is TabItemView) {
                // Centre the content bounds in the tab, at least 24dp wide
                val contentWidth = view.contentWidth
                val contentHeight = view.contentHeight
                val minWidth = ViewUtils.dpToPx(view.context, 24).toInt()
                val width = if (contentWidth < minWidth) minWidth else contentWidth
                val left = view.left
                val centerX = (view.right + left) / 2
                val top = view.top
                val centerY = (view.bottom + top) / 2
                val halfWidth = width / 2
                val boundsTop = centerY - contentHeight / 2
                val boundsBottom = contentHeight / 2 + centerY
                return RectF(
                    (centerX - halfWidth).toFloat(),
                    boundsTop.toFloat(),
                    (halfWidth + centerX).toFloat(),
                    boundsBottom.toFloat()
                )
            }
            // Otherwise the indicator spans the tab's full bounds.
            return RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
        }

        @JvmStatic
        public fun create(context: Context, styleResId: Int): DatabaseProvider {
            // A style id of 0 would resolve no attributes, so it is rejected with
            // IllegalArgumentException.
            Preconditions.checkArgument(styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0")
            val array = context.obtainStyledAttributes(styleResId, Styleables.calendarItem)
            // Indices follow the order of Styleables.calendarItem, where right is 1 and top is 2.
            // A missing inset reads as 0.
            val insetLeft = array.getDimensionPixelOffset(0, 0)
            val insetTop = array.getDimensionPixelOffset(2, 0)
            val insetRight = array.getDimensionPixelOffset(1, 0)
            val insetBottom = array.getDimensionPixelOffset(3, 0)
            val insets = Rect(insetLeft, insetTop, insetRight, insetBottom)
            val background = ResourceHelper.getColorStateList(context, array, 4)
            val textColor = ResourceHelper.getColorStateList(context, array, 9)
            val strokeColor = ResourceHelper.getColorStateList(context, array, 7)
            val strokeWidth = array.getDimensionPixelSize(8, 0)
            val shape = ShapeModel.builder(context, array.getResourceId(5, 0), array.getResourceId(6, 0), CornerSize(0)).build()
            // Recycled only after the last read, because the array must not be used afterwards.
            array.recycle()
            return DatabaseProvider(background, textColor, strokeColor, strokeWidth, shape, insets)
        }
    }
}
