/*
 * Supplies the three main tabs to a view pager, with titles from string resources and one fragment
 * per position, and records which page is currently primary.
 */
package app.phrase

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrevo.apps.phraselist.R
import com.lorrevo.apps.phraselist.MyApplication.Companion.applicationContext as appContext

/**
 * Only the page in view is resumed; the others go no further than started.
 */
class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = titles.size

    var currentPosition = 0
    var currentFragment: Fragment? = null
    val titles = arrayListOf(
        appContext().getString(R.string.home_tab_items),
        appContext().getString(R.string.home_tab_alist),
        appContext().getString(R.string.about_app)
    )

    /**
     * The base adapter calls this only when no fragment is cached for a position, so each call
     * creates a new instance; every position above 1 maps to AboutFragment.
     */
    override fun getItem(position: Int): Fragment {
        return when(position) {
             0 -> PhraseListFragment2()
             1 -> PhraseListFragment()
            else -> AboutFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    /**
     * Runs on each page change; currentFragment is the same instance the pager shows, so callers
     * can reach the visible page.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // update current position and ref to fragment
        currentPosition = position
        currentFragment = obj as Fragment
    }
}
