/*
 * Robolectric tests of the Winners screen: each test signs in, builds Home, taps the winners tab
 * and then works the fragment through its date dialog, popup menus, swipe refresh and toolbar
 * search. Results are read from three places: the winner names held by the list adapter, the date
 * and type labels, and whatever view sits in errorLayout. Some tests move every group's mulai
 * value in server.db before or between steps, which changes which period has winners. Loads finish
 * later than the clicks that start them, so assertions come after waitUntil or settle.
 */
package com.dalderex.agentapp

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dalderex.agentapp.activity.Home
import com.dalderex.agentapp.content.Winners
import com.dalderex.agentapp.item.WinnerItem
import com.dalderex.agentapp.view.MonthView
import com.dalderex.common.ui.view.NumberPickerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mikepenz.fastadapter.FastAdapter
import java.time.Duration
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class WinnersTest : AppTestBase() {

    /**
     * Index 0 is January, so label subtracts one from monthValue; month 3 gives "Maret" followed
     * by a space and the year, the form textDate shows.
     */
    private val months = listOf("Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus",
        "September", "Oktober", "November", "Desember")

    private fun label(p: YearMonth) = "${months[p.monthValue - 1]} ${p.year}"

    /**
     * Builds Home through setup, so the activity is resumed before the tab click. The first call
     * throws if no Winners fragment is attached. With firstPage false the view comes back at once,
     * so a test can wait for the retry screen instead of a list.
     */
    private fun openWinners(firstPage: Boolean = true): View {
        signIn()
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        home.findViewById<BottomNavigationView>(R.id.navigation).findViewById<View>(R.id.menu_winners).performClick()
        val view = home.supportFragmentManager.fragments.first { it is Winners }.requireView()
        // Ten rows are treated as a full first page; scrolling to its end later grows the list to
        // twelve.
        if (firstPage) waitUntil("the first page") { names(view).size == 10 }
        return view
    }

    /**
     * Walks every adapter position and keeps only WinnerItem entries, so rows of any other item
     * type are not counted.
     */
    private fun names(view: View) = (view.findViewById<RecyclerView>(R.id.list).adapter as FastAdapter<*>).let { a ->
        (0 until a.itemCount).mapNotNull { (a.getItem(it) as? WinnerItem)?.model?.nama }
    }

    /**
     * Gives null when no view with that id is in the tree, as for a snackbar that never appeared.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)?.text?.toString()

    /**
     * Gives null while errorLayout is empty, otherwise its first child; the retry and no-winner
     * screens are read through this.
     */
    private fun screen(view: View) = view.findViewById<FrameLayout>(R.id.errorLayout).let { if (it.childCount == 0) null else it.getChildAt(0) as ViewGroup }

    /**
     * Runs main-looper work posted within the next second of simulated time, so delayed posts land
     * before the next check.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * The latest dialog must be a MonthView or the cast throws. The month picker is zero-based
     * (April gives 3), and the year picker value is the year minus 2018.
     */
    private fun pick(view: View, p: YearMonth) {
        view.findViewById<View>(R.id.btnDate).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MonthView
        dialog.findViewById<NumberPickerView>(R.id.monthPicker).value = p.monthValue - 1
        dialog.findViewById<NumberPickerView>(R.id.yearPicker).value = p.year - 2018
        dialog.findViewById<View>(R.id.btnOk).performClick()
    }

    /**
     * Calls the popup's item listener with the item at that menu position, as a tap on that row
     * would.
     */
    private fun choose(view: View, button: Int, index: Int) {
        view.findViewById<View>(button).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(index))
    }

    @Test
    fun winnersOpenOnLatestPeriodPageAndRefresh() {
        // With every mulai raised by 100, the first load ends on the retry screen rather than a
        // list; lowering them back and tapping btnAction loads the first page.
        server.db.kelompok.forEach { it.mulai += 100 }
        val view = openWinners(false)
        waitUntil("the retry screen") { screen(view)?.findViewById<View>(R.id.btnAction) != null }
        server.db.kelompok.forEach { it.mulai -= 100 }
        screen(view)!!.findViewById<View>(R.id.btnAction).performClick()
        waitUntil("the first page") { names(view).size == 10 }
        assertEquals(label(YearMonth.now()), text(view, R.id.textDate))
        assertEquals("100 g", text(view, R.id.textType))
        assertEquals("Agus Salim", names(view)[0])
        val list = view.findViewById<RecyclerView>(R.id.list)
        // Scrolling to the last of the ten rows loads the next page, bringing the list to twelve
        // names.
        list.scrollToPosition(9)
        waitUntil("the next page") { names(view).size == 12 }
        assertEquals("Kartika Sari", names(view)[11])
        list.scrollToPosition(0)
        settle()
        pull(view.findViewById(R.id.swipeRefresh))
        waitUntil("the refreshed first page") { names(view).size == 10 }
        // Two months back has no winners, so errorLayout shows "Belum ada pemenang" and the list
        // is empty.
        pick(view, YearMonth.now().minusMonths(2))
        waitUntil("the no-winner screen") { screen(view) != null }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.errorLayout).visibility)
        assertEquals("Belum ada pemenang", (screen(view)!!.getChildAt(0) as TextView).text.toString())
        assertEquals(0, names(view).size)
        // Lowering each mulai by one moves every win a month earlier. The refreshed period two
        // months back then holds the three winners that monthPickerReloadsTheChosenPeriod finds
        // one month back.
        server.db.kelompok.forEach { it.mulai-- }
        pull(view.findViewById(R.id.swipeRefresh))
        waitUntil("the winners after a refresh") { names(view).size == 3 }
        assertNull(screen(view))
    }

    @Test
    fun monthPickerReloadsTheChosenPeriod() {
        val view = openWinners()
        val previous = YearMonth.now().minusMonths(1)
        pick(view, previous)
        waitUntil("the chosen period") { names(view).size == 3 }
        assertEquals(label(previous), text(view, R.id.textDate))
        assertEquals(listOf("Putri Ayu", "Umi Kalsum", "Zainal Arifin"), names(view))
    }

    @Test
    fun laterMonthOfTheCurrentYearIsRefused() {
        // In December every mulai is lowered by one, so the newest period with winners is November
        // and latest plus one month stays in the same year.
        val latest = YearMonth.now().let { if (it.monthValue == 12) it.minusMonths(1) else it }
        if (latest != YearMonth.now()) server.db.kelompok.forEach { it.mulai-- }
        val view = openWinners()
        assertEquals(label(latest), text(view, R.id.textDate))
        // A month after latest is refused with a snackbar; the date label and the ten loaded rows
        // stay as they were.
        pick(view, latest.plusMonths(1))
        settle()
        assertEquals("Arisan Periode ${label(latest.plusMonths(1))} belum dimulai", text(view, com.google.android.material.R.id.snackbar_text))
        assertEquals(label(latest), text(view, R.id.textDate))
        assertEquals(10, names(view).size)
    }

    @Test
    fun gramasiAndSortMenusReloadWithTheChoice() {
        val view = openWinners()
        // Menu position 3 is the entry these asserts expect to show "50 g", which has two winners.
        choose(view, R.id.btnType, 3)
        waitUntil("the 50 g winners") { names(view).size == 2 }
        assertEquals("50 g", text(view, R.id.textType))
        assertEquals(listOf("Lukman Hakim", "Nanda Putri"), names(view))
        // Position 1 orders by city, which here puts Nanda Putri before Lukman Hakim, the reverse
        // of name order.
        choose(view, R.id.btnSort, 1)
        waitUntil("the winners by city") { names(view) == listOf("Nanda Putri", "Lukman Hakim") }
    }

    @Test
    fun searchMatchesLoadedRowsThenTheServerAndCollapseRestores() {
        val view = openWinners()
        settle()
        val item = view.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search_winners)
        item.expandActionView()
        settle()
        (item.actionView as SearchView).setQuery("band", false)
        // Search results live in contentSearch's first child. The two loaded rows matching "band"
        // show at once, before the server's third match arrives.
        val search = view.findViewById<FrameLayout>(R.id.contentSearch).getChildAt(0)
        assertEquals(listOf("Ahmad Fauzi", "Dewi Sartika"), names(search))
        waitUntil("the server's matches") { names(search).size == 3 }
        assertEquals("Kartika Sari", names(search)[2])
        // Collapsing removes the search view, shows the header again and leaves the ten-row page
        // in place.
        item.collapseActionView()
        settle()
        assertNull(view.findViewById<FrameLayout>(R.id.contentSearch).getChildAt(0))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.header).visibility)
        assertEquals(10, names(view).size)
        // The query is typed and then collapsed right away. After the sleep and the settle,
        // contentSearch must still be empty, so a search started just before collapsing puts no
        // results view back.
        item.expandActionView()
        settle()
        (item.actionView as SearchView).setQuery("band", false)
        item.collapseActionView()
        Thread.sleep(300)
        settle()
        assertNull(view.findViewById<FrameLayout>(R.id.contentSearch).getChildAt(0))
    }
}
