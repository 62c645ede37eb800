/*
 * Launches MainActivity once through ActivityScenario and checks its tab layout: three titled
 * tabs, with both the tab strip and the view pager starting at position 1 when no tab-order
 * setting has been written.
 */
package com.lorrevo.apps.phraselist

import androidx.test.core.app.ActivityScenario
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithThreeTabsAndTheDefaultTabSelected() {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
            assertEquals(
                listOf("Clipboard history", "Phrase list", "About"),
                (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
            )
            // The tab-order setting's default, "1", opens the phrase list.
            assertEquals(1, tabs.selectedTabPosition)
            // The pager must follow the selected tab, so both report position 1.
            assertEquals(1, activity.findViewById<ViewPager>(R.id.view_pager).currentItem)
        }
    }
}
