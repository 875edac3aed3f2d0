/*
 * Tests for the Support tab of Home, driven against the stub server. They cover the summary
 * header, the History and My Support paged lists inside a ViewPager, the withdraw screen with its
 * amount stepper and password sheet, and the add referral form. The helpers lay lists out at 1080
 * by 400 so rows exist, read the items of the FastItemAdapter, and find Snackbar text. Each test
 * changes server.db and then polls with waitUntil for the app to show the new state.
 */
package com.dalderex.agentapp

import android.app.Activity
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalderex.agentapp.activity.AddReferral
import com.dalderex.agentapp.activity.Home
import com.dalderex.agentapp.activity.SupportWithdraw
import com.dalderex.agentapp.content.HistorySupport
import com.dalderex.agentapp.content.MySupport
import com.dalderex.agentapp.content.Support
import com.dalderex.agentapp.item.HistorySuportItem
import com.dalderex.agentapp.item.MySupportItem
import com.dalderex.agentapp.message.ListMember
import com.dalderex.agentapp.message.Member
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.common.connection.ApiSubs
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.Withdraw

class SupportTest : AppTestBase() {

    /**
     * Set by openSupport. openWithdraw and openAddReferral read it to follow the activity started
     * from Home.
     */
    private lateinit var home: Home

    private fun openSupport(email: String = "siti.agen@example.com", password: String = "rahasia1"): Support {
        signIn(email, password)
        home = launch(Home::class.java)
        home.findViewById<BottomNavigationView>(R.id.navigation).findViewById<View>(R.id.menu_support).performClick()
        val support = home.supportFragmentManager.fragments.first { it is Support } as Support
        // headerInfo turns visible only once the summary has loaded, so every test starts from a
        // filled header.
        waitUntil("the summary") { support.requireView().findViewById<View>(R.id.headerInfo).visibility == View.VISIBLE }
        return support
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun text(screen: Activity, id: Int) = text(screen.window.decorView, id)

    private fun list(page: Fragment) = page.requireView().findViewById<RecyclerView>(R.id.list)

    /**
     * Without this measure and layout the list has no child views, and getChildAt returns null.
     */
    private fun laidOut(page: Fragment) = list(page).apply {
        measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(400, EXACTLY))
        layout(0, 0, 1080, 400)
    }

    /**
     * The 100000 pixel scroll is more than any content, so the list stops at its end and the last
     * row comes into view.
     */
    private fun scrollToEnd(page: Fragment) = laidOut(page).scrollBy(0, 100000)

    @Suppress("UNCHECKED_CAST")
    private fun <T> items(page: Fragment) = (list(page).adapter as FastItemAdapter<*>).adapterItems as List<T>

    private fun pullToRefresh(page: Fragment) = pull(page.requireView().findViewById(R.id.swipeRefresh))

    private fun selectTab(support: Support, index: Int) = support.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()

    /**
     * The lookup searches from the root view, so the Snackbar is found outside the fragment's own
     * views. It gives null when no Snackbar is shown.
     */
    private fun snackbar(root: View) = root.rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Gives null when no dialog has been shown or the latest one is not a BottomSheetDialog.
     */
    private fun sheet() = ShadowDialog.getLatestDialog() as? BottomSheetDialog

    @Test
    fun supportShowsSummaryAndPagesHistoryAndMySupport() {
        val support = openSupport()
        val root = support.requireView()
        // Amounts are shown with dot grouping, for example 800000 as 800.000.
        assertEquals("800.000", text(root, R.id.bonusAvailable))
        assertEquals("100.000", text(root, R.id.waiting))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.btnWithdraw).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.contentValidating).visibility)
        val history = support.childFragmentManager.fragments.first { it is HistorySupport }
        val mySupport = support.childFragmentManager.fragments.first { it is MySupport } as MySupport
        val historyRows = { items<HistorySuportItem>(history) }
        val mySupportRows = { items<MySupportItem>(mySupport) }
        waitUntil("the first history page") { historyRows().size == 10 }
        // My Support has not loaded because its tab is not selected yet.
        assertFalse(mySupport.loaded)

        scrollToEnd(history)
        // The loader row is appended as soon as the end is reached, before the next page arrives.
        assertTrue(historyRows().last().loader)
        // 11 is the first 10 rows plus the one remaining entry, and the loader row has been
        // removed by then.
        waitUntil("the next history page") { historyRows().size == 11 && !historyRows().last().loader }
        // The new withdrawal is inserted at index 0, so after the refresh it becomes the first
        // row, showing 250.000.
        server.db.agents[0].withdraw.add(0, Withdraw(250000, 0, null, StubServer.WAITING))
        pullToRefresh(history)
        waitUntil("the refreshed history") { historyRows().size == 10 }
        assertEquals("250.000", text(laidOut(history).getChildAt(0), R.id.nominal))

        // The session keeps the same user but gets an invalid token, so the My Support request
        // fails and shows the retry screen.
        Session(app).create(Session(app).user()!!.copy(token = "expired"))
        selectTab(support, 1)
        waitUntil("the retry screen") { mySupport.requireView().findViewById<View>(R.id.btnAction) != null }
        signIn()
        mySupport.requireView().findViewById<View>(R.id.btnAction).performClick()
        waitUntil("the first my-support page") { mySupportRows().size == 10 }
        scrollToEnd(mySupport)
        assertTrue(mySupportRows().last().loader)
        // 19 is the first page of 10 plus 9 more.
        waitUntil("the next my-support page") { mySupportRows().size == 19 && !mySupportRows().last().loader }
        // Moving Ahmad Fauzi to support 502 removes him from this agent's list on the next
        // refresh.
        server.db.members.first { it.nama == "Ahmad Fauzi" }.support = "502"
        pullToRefresh(mySupport)
        waitUntil("the refreshed my-support list") { mySupportRows().size == 10 }
        assertTrue(mySupportRows().none { it.model?.nama == "Ahmad Fauzi" })
    }

    @Test
    fun validatingAgentSeesTheNoteAndEmptyListsThatARefreshFills() {
        // The members supported by 502 are removed so that agent's My Support list starts empty,
        // and they are put back before the last refresh.
        val supported = server.db.members.filter { it.support == "502" }
        server.db.members.removeAll(supported)
        // This agent is still being validated, so withdraw is hidden and the validating amount is
        // shown instead.
        val support = openSupport("budi.agen@example.com", "rahasia2")
        val root = support.requireView()
        assertEquals(View.GONE, root.findViewById<View>(R.id.btnWithdraw).visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.contentValidating).visibility)
        assertEquals("300.000", text(root, R.id.validating))
        selectTab(support, 1)
        val mySupport = support.childFragmentManager.fragments.first { it is MySupport }
        val errorLayout = mySupport.requireView().findViewById<ViewGroup>(R.id.errorLayout)
        waitUntil("the empty screen") { errorLayout.childCount == 1 }
        // The empty screen holds a group whose first child is the message text.
        assertEquals("Tidak ada data", ((errorLayout.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text)
        val history = support.childFragmentManager.fragments.first { it is HistorySupport }
        val errors = listOf(history, mySupport).map { it.requireView().findViewById<ViewGroup>(R.id.errorLayout) }
        waitUntil("the history") { items<Any>(history).size == 2 }
        // The agent's withdrawals are copied before clearing, so the same entries can be added
        // back.
        val withdrawals = server.db.agents[1].withdraw.toList()
        server.db.agents[1].withdraw.clear()
        pullToRefresh(history)
        waitUntil("the empty history") { errors[0].childCount == 1 }
        server.db.agents[1].withdraw.addAll(withdrawals)
        server.db.members.addAll(supported)
        pullToRefresh(history)
        pullToRefresh(mySupport)
        waitUntil("both lists refilled") { items<Any>(history).size == 2 && items<Any>(mySupport).isNotEmpty() }
        assertEquals(listOf(0, 0), errors.map { it.childCount })
    }

    private fun openWithdraw(support: Support): SupportWithdraw {
        support.requireView().findViewById<View>(R.id.btnWithdraw).performClick()
        val withdraw = follow(home, SupportWithdraw::class.java)
        // The form is ready once the bank name has loaded.
        waitUntil("the bank account") { text(withdraw, R.id.namaBank) == "BCA" }
        return withdraw
    }

    /**
     * The screen's btnReq opens the password sheet, and the sheet has its own btnReq that confirms
     * the request.
     */
    private fun request(withdraw: SupportWithdraw, password: String) {
        withdraw.findViewById<View>(R.id.btnReq).performClick()
        val sheet = sheet()!!
        sheet.findViewById<TextInputLayout>(R.id.password)!!.editText!!.setText(password)
        sheet.findViewById<View>(R.id.btnReq)!!.performClick()
    }

    @Test
    fun withdrawAllIsSentAndSupportRefreshes() {
        val support = openSupport()
        val withdraw = openWithdraw(support)
        assertEquals("800.000", text(withdraw, R.id.textNominal))
        // The amount starts at the minimum of 50.000.
        assertEquals("50.000", text(withdraw, R.id.nominal))
        withdraw.findViewById<View>(R.id.btnAll).performClick()
        request(withdraw, "rahasia1")
        waitUntil("the withdraw screen to close") { withdraw.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).resultCode)
        assertEquals("Permintaan withdraw berhasil dikirim", ShadowToast.getTextOfLatestToast())

        val root = support.requireView()
        selectTab(support, 1)
        // The result is delivered to Home by hand, since Robolectric does not return results on
        // its own. On RESULT_OK Home refreshes Support and moves the pager back to the first tab.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(withdraw).resultIntent)
        waitUntil("the refreshed summary") { text(root, R.id.bonusAvailable) == "0" }
        assertEquals(0, root.findViewById<ViewPager>(R.id.pager).currentItem)
        val history = support.childFragmentManager.fragments.first { it is HistorySupport }
        // The withdrawal of everything shows at the top of History as 800000.0.
        waitUntil("the refreshed history") { items<HistorySuportItem>(history).first().model?.nominal == 800000.0 }

        root.findViewById<View>(R.id.btnWithdraw).performClick()
        // With 0 available, withdraw is refused with a Snackbar and no screen is started.
        waitUntil("the refusal") { snackbar(root) == "Tidak bisa withdraw" }
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun wrongPasswordKeepsTheSheetOpen() {
        val withdraw = openWithdraw(openSupport())
        request(withdraw, "salah123")
        waitUntil("the message") { ShadowToast.getTextOfLatestToast() == "Password salah" }
        assertTrue(sheet()!!.isShowing)
        assertFalse(withdraw.isFinishing)
        // 11 is the starting number of withdrawals, so nothing was added. A successful request
        // makes it 12.
        assertEquals(11, server.db.agents[0].withdraw.size)
    }

    @Test
    fun amountStepsBy50000BetweenTheLimits() {
        // The extra pending withdrawal of 680.000 leaves 120.000 available out of 800.000, as
        // btnAll shows below.
        server.db.agents[0].withdraw.add(Withdraw(680000, 1, null, StubServer.WAITING))
        val withdraw = openWithdraw(openSupport())
        fun tap(id: Int) = withdraw.findViewById<View>(id).performClick().let { text(withdraw, R.id.nominal) }
        // Trace: remove at the 50.000 minimum stays at 50.000. Add gives 100.000. Add again stays
        // at 100.000, because 150.000 is over 120.000. All gives 120.000, remove gives 70.000, and
        // reset goes back to 50.000.
        assertEquals("50.000", tap(R.id.btnRemove))
        assertEquals("100.000", tap(R.id.btnAdd))
        assertEquals("100.000", tap(R.id.btnAdd))
        assertEquals("120.000", tap(R.id.btnAll))
        assertEquals("70.000", tap(R.id.btnRemove))
        assertEquals("50.000", tap(R.id.btnReset))
    }

    private fun openAddReferral(): AddReferral {
        openSupport().requireView().findViewById<View>(R.id.btnAdd).performClick()
        return follow(home, AddReferral::class.java)
    }

    private fun fill(add: AddReferral, vararg values: Pair<Int, String>) =
        values.forEach { (id, value) -> add.findViewById<TextInputLayout>(id).editText!!.setText(value) }

    @Test
    fun addReferralLooksUpTheReferrerAndAddsTheMember() {
        val add = openAddReferral()
        // The support code field is prefilled with the signed-in agent's support id.
        assertEquals("501", add.findViewById<TextInputLayout>(R.id.supportCode).editText!!.text.toString())
        fill(add, R.id.name to "Rina Baru", R.id.email to "rina.baru", R.id.phone to "0812")
        // An email without a domain and a four-digit phone both fail validation while typed.
        assertTrue(add.findViewById<TextInputLayout>(R.id.email).isErrorEnabled)
        assertTrue(add.findViewById<TextInputLayout>(R.id.phone).isErrorEnabled)
        fill(add, R.id.email to "rina.baru@example.com", R.id.phone to "081299990000", R.id.referrerCode to "2001")
        assertFalse(add.findViewById<TextInputLayout>(R.id.email).isErrorEnabled)
        add.findViewById<View>(R.id.btnContinue).performClick()
        waitUntil("the confirmation") { sheet()?.isShowing == true }
        // Continue looks up referrer 2001 and shows that member's name with the code for
        // confirmation.
        assertEquals("Ahmad Fauzi (2001)", sheet()!!.findViewById<TextView>(R.id.txtReferrer)!!.text)
        assertEquals("Siti Rahmawati (501)", sheet()!!.findViewById<TextView>(R.id.txtSupport)!!.text)
        sheet()!!.findViewById<View>(R.id.btnSubmit)!!.performClick()
        waitUntil("the screen to close") { add.isFinishing }
        assertEquals("Referral Rina Baru berhasil ditambahkan", ShadowToast.getTextOfLatestToast())
        var found: List<Member>? = null
        // The app's own apiManager queries the member list, to check that the new member was saved
        // under referrer 2001.
        app.apiManager().doGet(Session(app).token()!!, "member/list?q=Rina", ApiSubs(ListMember::class.java) { found = it.data })
        waitUntil("the member list") { found != null }
        assertEquals("2001", found!!.single { it.nama == "Rina Baru" }.idJaringan)
    }

    @Test
    fun unknownReferrerShowsTheServerMessage() {
        val add = openAddReferral()
        fill(add, R.id.name to "Rina Baru", R.id.email to "rina.baru@example.com", R.id.phone to "081299990000", R.id.referrerCode to "9999")
        add.findViewById<View>(R.id.btnContinue).performClick()
        waitUntil("the message") { snackbar(add.window.decorView) == "Kode referrer tidak ditemukan" }
        // An unknown referrer shows the server's message, and the confirmation sheet never opens.
        assertNull(sheet())
        assertFalse(add.isFinishing)
    }

    @Test
    fun confirmTappedTwiceWithdrawsOnce() {
        val withdraw = openWithdraw(openSupport())
        request(withdraw, "rahasia1")
        // Confirm is tapped a second time while the first request is still pending.
        sheet()!!.findViewById<View>(R.id.btnReq)!!.performClick()
        waitUntil("the withdraw screen to close") { withdraw.isFinishing }
        Thread.sleep(500)
        waitUntil("the answers") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        // 12 is the starting 11 plus one, so the double tap sent a single withdrawal.
        assertEquals(12, server.db.agents[0].withdraw.size)
    }
}
