/*
 * Robolectric tests for the members section of Home, run against a stub server. Each test signs in
 * and opens the members tab through the bottom navigation. It then changes server.db between steps
 * and polls with waitUntil until the adapters show the expected rows, because replies arrive
 * asynchronously. The helpers read names from the ReferralItem rows of the FastAdapter, collect
 * the text of views that are shown, and force measure and layout so RecyclerView creates child
 * views that can be clicked. Paging, filtering, sorting, search, row actions and the member detail
 * tabs are covered this way.
 */
package com.dalderex.agentapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalderex.agentapp.activity.Home
import com.dalderex.agentapp.activity.MemberDetail
import com.dalderex.agentapp.content.MemberArisan
import com.dalderex.agentapp.content.MemberContentSearch
import com.dalderex.agentapp.content.MemberTagihan
import com.dalderex.agentapp.content.Members
import com.dalderex.agentapp.item.ProgressItem
import com.dalderex.agentapp.item.ReferralItem
import com.dalderex.common.CommonUtil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mikepenz.fastadapter.FastAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stubserver.Ikut
import stubserver.Member
import stubserver.StubServer

class MembersTest : AppTestBase() {

    /**
     * Set only by openMembers, so tests that call screen.recreate() must have opened the page
     * through it first.
     */
    private lateinit var screen: ActivityController<Home>

    private fun openMembers(): Home {
        signIn()
        // setup() takes the activity through create, start and resume, so its views and first
        // fragment exist before the tab click.
        screen = Robolectric.buildActivity(Home::class.java).setup()
        val home = screen.get()
        // The click goes to the menu_members item view inside BottomNavigationView, the way a user
        // tap would, rather than setting the selected item directly.
        home.findViewById<BottomNavigationView>(R.id.navigation).findViewById<View>(R.id.menu_members).performClick()
        return home
    }

    /**
     * first throws NoSuchElementException if no Members fragment is attached at the moment of the
     * call.
     */
    private fun members(home: Home) = home.supportFragmentManager.fragments.first { it is Members } as Members

    private fun names(list: RecyclerView): List<String?> {
        val a = list.adapter as FastAdapter<*>
        // mapNotNull keeps only ReferralItem rows with a non-null model and name. A ProgressItem
        // footer therefore never counts toward the size checks, and a page of 10 members reads as
        // 10 even while the loader row is present.
        return (0 until a.itemCount).mapNotNull { (a.getItem(it) as? ReferralItem)?.model?.nama }
    }

    /**
     * Depth-first collection of TextView text. isShown is false when the view or any ancestor is
     * hidden, so a gone empty or error screen does not match.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else listOf()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /**
     * Robolectric does no real layout pass, so without this exact 1080 by height measure and
     * layout the RecyclerView has no children, and getChildAt or findViewHolderForAdapterPosition
     * return null.
     */
    private fun layout(list: RecyclerView, height: Int = 1920) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, height)
    }

    /**
     * A 300 pixel height makes ten rows overflow, so jumping to the last position is a real scroll
     * that the list's scroll handling observes, and the second layout binds that last row.
     */
    private fun scrollToEnd(list: RecyclerView) {
        list.scrollToPosition(0)
        layout(list, 300)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        layout(list, 300)
    }

    @Test
    fun membersPageShowsFirstTenAndRefreshes() {
        val page = members(openMembers()).requireView()
        val list = page.findViewById<RecyclerView>(R.id.list)
        waitUntil("the first page") { names(list).size == 10 }
        assertEquals("Agus Salim", names(list)[0])
        // With Agus Salim gone, Ahmad Fauzi is the expected new first row. A size that is still 10
        // shows that the refresh replaced the page rather than appending to it.
        server.db.members.removeIf { it.nama == "Agus Salim" }
        pull(page.findViewById(R.id.swipeRefresh))
        waitUntil("the refreshed page") { names(list)[0] == "Ahmad Fauzi" }
        assertEquals(10, names(list).size)
    }

    @Test
    fun fullPageAllowsTheNextShortPageEndsPaging() {
        val list = members(openMembers()).requireView().findViewById<RecyclerView>(R.id.list)
        waitUntil("the first page") { names(list).size == 10 }
        scrollToEnd(list)
        var footer = false
        // Up to 1000 rounds, and only while the list still holds 10 names. Each round runs one
        // main-looper task and records whether the last adapter item is a ProgressItem. Once the
        // second page lands the size changes and the remaining rounds do nothing. The sleep gives
        // the background reply time to arrive.
        repeat(1000) {
            if (names(list).size == 10) {
                shadowOf(Looper.getMainLooper()).runOneTask()
                footer = footer || (list.adapter as FastAdapter<*>).let { it.getItem(it.itemCount - 1) is ProgressItem }
                Thread.sleep(10)
            }
        }
        assertTrue(footer)
        // 20 means the second full page of 10 was appended. The next scroll brings 23, a page of
        // only 3.
        assertEquals(20, names(list).size)
        scrollToEnd(list)
        waitUntil("the short last page") { names(list).size == 23 }
        // Ten more members are added under referrer 1001 after the short page. Scrolling again
        // must not fetch them, so the count stays at 23.
        repeat(10) { server.db.members.add(Member().apply { id = "${2900 + it}"; nama = "Zaki $it"; referrer = "1001" }) }
        scrollToEnd(list)
        // The sleep followed by an always-true waitUntil gives a late reply the chance to be
        // delivered before the count is checked.
        Thread.sleep(300)
        waitUntil("settling") { true }
        assertEquals(23, names(list).size)
    }

    @Test
    fun filterCombinationNarrowsTheListAndHidesTheBillSort() {
        val page = members(openMembers()).requireView()
        val list = page.findViewById<RecyclerView>(R.id.list)
        waitUntil("the first page") { names(list).size == 10 }
        page.findViewById<View>(R.id.btnFilter).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The referral, active and sudahBayar choices together leave exactly the three members
        // expected below.
        dialog.findViewById<View>(R.id.referral).performClick()
        dialog.findViewById<View>(R.id.active).performClick()
        dialog.findViewById<View>(R.id.sudahBayar).performClick()
        dialog.findViewById<View>(R.id.btnContinue).performClick()
        waitUntil("the filtered list") { names(list) == listOf("Ahmad Fauzi", "Eko Prasetyo", "Gilang Ramadhan") }
        // filterSign marks that a filter is in effect.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.filterSign).visibility)
        page.findViewById<View>(R.id.btnSort).performClick()
        val sort = ShadowPopupMenu.getLatestPopupMenu()
        // With this filter only Nama and Kota are offered, which is the missing bill sort named in
        // the test.
        assertEquals(listOf("Nama", "Kota"), (0 until sort.menu.size()).map { sort.menu.getItem(it).title.toString() })
        // The listener is invoked directly with item 1, Kota, because the shadow popup does not
        // route a click on its own.
        shadowOf(sort).onMenuItemClickListener.onMenuItemClick(sort.menu.getItem(1))
        waitUntil("the list by city") { names(list) == listOf("Ahmad Fauzi", "Gilang Ramadhan", "Eko Prasetyo") }
    }

    @Test
    fun emptyResultAndUnreachableServerShowTheirScreens() {
        // toList copies the members before clear, so the same objects can be restored later.
        val all = server.db.members.toList()
        server.db.members.clear()
        val page = members(openMembers()).requireView()
        waitUntil("the empty screen") { texts(page).contains("Tidak ada data member") }
        server.db.members.addAll(all)
        pull(page.findViewById(R.id.swipeRefresh))
        waitUntil("the members after a refresh") { names(page.findViewById(R.id.list)).size == 10 }
        assertFalse(texts(page).contains("Tidak ada data member"))
        // The port is kept so the new StubServer listens at the address the app already uses.
        val port = server.port
        server.stop()
        page.findViewById<View>(R.id.btnSort).performClick()
        // Choosing the Nama sort starts a reload while the server is stopped, which leads to the
        // retry screen.
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.getItem(0)) }
        // btnAction exists only inside the error screen, so a non-null result means the retry
        // screen is up.
        waitUntil("the retry screen") { page.findViewById<View>(R.id.btnAction) != null }
        server = StubServer().start(port)
        // Sign-in is repeated against the fresh server instance before retry is tapped.
        signIn()
        page.findViewById<View>(R.id.btnAction).performClick()
        waitUntil("the list after retry") { names(page.findViewById(R.id.list)).size == 10 }
    }

    @Test
    fun rowButtonsOpenWhatsappOrOfferACall() {
        val home = openMembers()
        val page = members(home).requireView()
        val list = page.findViewById<RecyclerView>(R.id.list)
        waitUntil("the first page") { names(list).size == 10 }
        // The layout pass creates row views, so getChildAt(0) returns the first member's row.
        layout(list)
        val row = list.getChildAt(0)
        row.findViewById<View>(R.id.btnWhatsapp).performClick()
        val chat = shadowOf(home).nextStartedActivity
        assertEquals("com.whatsapp.Conversation", chat.component!!.className)
        // Both the jid and the tel number carry the 62 prefix with no leading 0, so the row turns
        // the member's phone into international form before building each intent.
        assertEquals("6281311110002@s.whatsapp.net", chat.getStringExtra("jid"))
        row.findViewById<View>(R.id.btnCall).performClick()
        // Calling offers a chooser whose wrapped intent holds the tel: URI, rather than dialing
        // directly.
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("tel:6281311110002", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.data.toString())
        // With checkActivities(true) only activities the package manager knows can be started. The
        // WhatsApp intent then has no target, and the app shows its not-found text instead.
        shadowOf(app).checkActivities(true)
        row.findViewById<View>(R.id.btnWhatsapp).performClick()
        waitUntil("the no WhatsApp message") { texts(page).contains("Applikasi Whatsapp Tidak ditemukan") }
    }

    @Test
    fun toolbarSearchShowsLocalThenServerMatchesAndCollapses() {
        val home = openMembers()
        val members = members(home)
        val page = members.requireView()
        waitUntil("the first page") { names(page.findViewById(R.id.list)).size == 10 }
        val item = page.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search_members)
        item.expandActionView()
        // Expanding the search item adds a MemberContentSearch child fragment, and its lists are
        // read from that fragment.
        waitUntil("the search content") { members.childFragmentManager.fragments.isNotEmpty() }
        val search = members.childFragmentManager.fragments[0] as MemberContentSearch
        val found = search.requireView().findViewById<RecyclerView>(R.id.list)
        (item.actionView as SearchView).setQuery("ba", false)
        // A two-letter query produces no rows at all.
        assertTrue(names(found).isEmpty())
        (item.actionView as SearchView).setQuery("bandung", false)
        // No wait before this check: local matches from the loaded page appear at once. Kartika
        // Sari, who is not in the first ten, only arrives with the server's matches.
        assertEquals(listOf("Ahmad Fauzi", "Dewi Sartika"), names(found))
        waitUntil("the server's matches") { names(found) == listOf("Ahmad Fauzi", "Dewi Sartika", "Kartika Sari") }
        layout(found)
        // Position 2 is the row that came from the server, which shows that server results can be
        // opened like local ones.
        found.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("Kartika Sari", follow(home, MemberDetail::class.java).findViewById<TextView>(R.id.name).text)
        (item.actionView as SearchView).setQuery("zzz", false)
        // The loader going GONE marks the end of the server search. Only then can noResult be
        // trusted to stay visible.
        waitUntil("no result from the server too") { search.requireView().findViewById<View>(R.id.loader).visibility == View.GONE }
        assertEquals(View.VISIBLE, search.requireView().findViewById<View>(R.id.noResult).visibility)
        item.collapseActionView()
        // Collapsing removes the child fragment, and the main list and header come back unchanged.
        waitUntil("the page back") { members.childFragmentManager.fragments.isEmpty() }
        assertEquals(10, names(page.findViewById(R.id.list)).size)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.header).visibility)
        item.expandActionView()
        waitUntil("the search content again") { members.childFragmentManager.fragments.isNotEmpty() }
        (item.actionView as SearchView).setQuery("bandung", false)
        // Home is recreated while the search is open with a query. The restored Members fragment
        // must bring back its MemberContentSearch child.
        screen.recreate()
        Thread.sleep(300)
        waitUntil("the search restored") { members(screen.get()).childFragmentManager.fragments.any { it is MemberContentSearch } }
    }

    /** Opens the members page and taps the row at the position picked from the first page's names. */
    private fun tapMember(position: (List<String?>) -> Int): Home {
        val home = openMembers()
        val list = members(home).requireView().findViewById<RecyclerView>(R.id.list)
        waitUntil("the first page") { names(list).size == 10 }
        layout(list)
        list.findViewHolderForAdapterPosition(position(names(list)))!!.itemView.performClick()
        return home
    }

    @Test
    fun memberDetailEmptyTabsFillOnRefreshAndSurviveRecreation() {
        val home = tapMember { it.indexOf("Citra Lestari") }
        // MemberDetail is built from the intent the row click started, so the controller is kept
        // and recreate can be called on it later.
        val detail = Robolectric.buildActivity(MemberDetail::class.java, shadowOf(home).nextStartedActivity).setup()
        val pages = detail.get().supportFragmentManager.fragments
        // In each tab's errorLayout, one child means the empty screen is shown and zero means it
        // has been cleared.
        val errors = pages.map { it.requireView().findViewById<ViewGroup>(R.id.errorLayout) }
        waitUntil("no bills") { errors[0].childCount == 1 }
        // Switching the pager to the second tab is what starts the arisan request for this member.
        detail.get().findViewById<ViewPager>(R.id.pager).currentItem = 1
        waitUntil("no arisan") { errors[1].childCount == 1 }
        // Member 2005 is Citra Lestari. Giving her one arisan entry gives each tab exactly one row
        // after the refresh.
        server.db.members.first { it.id == "2005" }.arisan.add(Ikut().apply { kelompok = 17; bayar = 1 })
        pages.forEach { pull(it.requireView().findViewById(R.id.swipeRefresh)) }
        waitUntil("both tabs filled") { pages.all { it.requireView().findViewById<RecyclerView>(R.id.list).adapter!!.itemCount == 1 } }
        assertEquals(listOf(0, 0), errors.map { it.childCount })
        detail.get().findViewById<ViewPager>(R.id.pager).currentItem = 0
        pages.forEach { pull(it.requireView().findViewById(R.id.swipeRefresh)) }
        // The refreshes are still in flight when the activity is recreated. The final check is
        // that the restored fragments keep the idMember argument 2005.
        detail.recreate()
        Thread.sleep(300)
        waitUntil("the replies") { true }
        assertEquals(listOf(2005, 2005), detail.get().supportFragmentManager.fragments.map { it.requireArguments().getInt("idMember") })
    }

    @Test
    fun memberDetailShowsHeaderBillsAndArisanAndRefreshes() {
        // Position 5 on the first page is Dedi Kurniawan, member 2006.
        val home = tapMember { 5 }
        val detail = follow(home, MemberDetail::class.java)
        // pictText holds the first letter of the name, and the id is shown with a leading #.
        assertEquals(listOf("D", "#2006", "Dedi Kurniawan", "Medan", "081311110006"),
            listOf(R.id.pictText, R.id.idMember, R.id.name, R.id.city, R.id.phone).map { detail.findViewById<TextView>(it).text.toString() })
        // createdFromResId tells which drawable the no2 dot was given, here the on state.
        assertEquals(R.drawable.member_bg_on, shadowOf(detail.findViewById<View>(R.id.dotContent).findViewById<View>(R.id.no2).background).createdFromResId)
        waitUntil("the summary") { detail.findViewById<View>(R.id.headerInfo).visibility == View.VISIBLE }
        // The expected text is built with CommonUtil.nominalFormatPlain, so the assertion does not
        // depend on a hard-coded number format.
        assertEquals(CommonUtil.nominalFormatPlain(10500000), detail.findViewById<TextView>(R.id.total).text)
        assertEquals(CommonUtil.nominalFormatPlain(300000), detail.findViewById<TextView>(R.id.registrasi).text)
        val tagihan = detail.supportFragmentManager.fragments.first { it is MemberTagihan }.requireView()
        val bills = tagihan.findViewById<RecyclerView>(R.id.list)
        waitUntil("the bills") { bills.adapter!!.itemCount == 2 }
        layout(bills)
        assertEquals("Registrasi Member", bills.getChildAt(0).findViewById<TextView>(R.id.title).text)
        // btnShow expands the row so that its detail section becomes visible.
        bills.getChildAt(0).findViewById<View>(R.id.btnShow).performClick()
        assertEquals(View.VISIBLE, bills.getChildAt(0).findViewById<View>(R.id.detail).visibility)
        val arisanPage = detail.supportFragmentManager.fragments.first { it is MemberArisan }
        // loaded is still false because the arisan tab has not been selected yet.
        assertFalse((arisanPage as MemberArisan).loaded)
        detail.findViewById<ViewPager>(R.id.pager).currentItem = 1
        val groups = arisanPage.requireView().findViewById<RecyclerView>(R.id.list)
        waitUntil("the arisan groups") { groups.adapter?.itemCount == 1 }
        layout(groups)
        assertEquals(detail.getString(R.string.text_star), groups.getChildAt(0).findViewById<TextView>(R.id.no6).text)
        // One new arisan entry for 2006 raises the bills from 2 to 3 and the groups from 1 to 2
        // after both refreshes.
        server.db.members.first { it.id == "2006" }.arisan.add(Ikut().apply { kelompok = 17; bayar = 1 })
        pull(tagihan.findViewById(R.id.swipeRefresh))
        pull(arisanPage.requireView().findViewById(R.id.swipeRefresh))
        waitUntil("both refreshed") { bills.adapter!!.itemCount == 3 && groups.adapter!!.itemCount == 2 }
    }
}
