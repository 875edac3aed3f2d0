/*
 * Robolectric tests of the Home screen against StubServer. Each test signs in, usually launches
 * through Splash, then drives the bottom navigation, the dashboard page, the notification screen,
 * failure with retry, and push messages. Helpers reach into Home's pager fragments, lay out
 * RecyclerViews so their rows exist, and fake a swipe with touch events. Tests change server.db or
 * stop the server partway through to check that screens reload or fall back to a retry view.
 */
package com.dalderex.agentapp

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalderex.agentapp.activity.Home
import com.dalderex.agentapp.activity.Notification
import com.dalderex.agentapp.service.NotificationService
import com.dalderex.common.adapter.ViewPagerAdapter
import com.dalderex.common.base.BaseFragment
import com.dalderex.common.ui.pager.AppViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubserver.Notifikasi
import stubserver.StubServer
import stubserver.Withdraw

class HomeTest : AppTestBase() {

    /**
     * Signing in first stores a session, so Splash moves straight to Home.
     */
    private fun openHome(email: String = "siti.agen@example.com", password: String = "rahasia1"): Home {
        signIn(email, password)
        return launch(Home::class.java)
    }

    private fun Home.pager() = findViewById<ViewPager>(R.id.pager)

    /**
     * The fragment the pager's adapter holds at that position; tests read its loaded flag and its
     * view.
     */
    private fun Home.page(position: Int) = (pager().adapter as ViewPagerAdapter).getItem(position) as BaseFragment

    /**
     * Clicking the menu item's view runs the navigation's selection handling just as a tap would.
     */
    private fun Home.tab(id: Int) = findViewById<BottomNavigationView>(R.id.navigation).findViewById<View>(id).performClick()

    /**
     * May be null at first; tests wait for it before touching it.
     */
    private fun Home.badge() = findViewById<View>(R.id.sign)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The action button inside errorLayout; null while no error or empty view is shown.
     */
    private fun View.retry() = findViewById<View>(R.id.errorLayout).findViewById<View>(R.id.btnAction)

    /** Waits with the clock running, so the counters finish counting. */
    private fun settle(what: String, condition: () -> Boolean) =
        waitUntil(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

    /**
     * RecyclerView only creates row views during layout, so it is measured and laid out at
     * 1080x1920 first; childCount then counts the rows that fit.
     */
    private fun rows(list: RecyclerView): List<Pair<String, String>> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).text(R.id.title) to list.getChildAt(it).text(R.id.date) }
    }

    /**
     * Four events in 20 ms steps, from 90% to 10% of the width near the bottom edge, i.e. a
     * leftward swipe.
     */
    private fun swipe(view: View) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0.9f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 0.1f,
            MotionEvent.ACTION_UP to 0.1f).forEachIndexed { i, (action, x) ->
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, view.width * x, view.height * 0.95f, 0))
        }
    }

    @Test
    fun homeOpensOnDashboardLoadsPagesOnFirstVisitAndBackWalksVisitedPages() {
        val home = openHome()
        assertEquals(0, home.pager().currentItem)
        // At start only the dashboard page may be loaded.
        assertFalse(home.page(1).loaded || home.page(2).loaded || home.page(3).loaded)
        val dashboard = home.page(0).view!!
        // settle advances the clock, so the counter animation reaches its final value.
        settle("the dashboard figures") { dashboard.text(R.id.waiting) == "100,000" }

        home.tab(R.id.menu_members)
        assertEquals(1, home.pager().currentItem)
        assertTrue(home.page(1).loaded)
        AppViewPager(home)
        // The swipe must not change the page; only the tabs do.
        swipe(home.pager())
        assertEquals(1, home.pager().currentItem)
        home.tab(R.id.menu_winners)
        assertTrue(home.page(2).loaded)
        assertFalse(home.page(3).loaded)
        assertEquals(R.id.menu_winners, home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)

        // A new waiting withdrawal of 50000 on the server; returning to the dashboard must fetch
        // again, so waiting goes from 100,000 to 150,000.
        server.db.agents[0].withdraw.add(Withdraw(50000, 0, null, StubServer.WAITING))
        home.tab(R.id.menu_dashboard)
        assertEquals(0, home.pager().currentItem)
        settle("the refreshed figures") { dashboard.text(R.id.waiting) == "150,000" && dashboard.text(R.id.bonusSupport) == "750,000" }

        // Pages were visited in the order 0, 1, 2, 0, so back steps through 2, 1 and 0, and one
        // more back finishes Home.
        listOf(2, 1, 0).forEach {
            home.onBackPressed()
            assertEquals(it, home.pager().currentItem)
        }
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun leavingHomeWhileItsPagesLoadDropsTheirReplies() {
        signIn()
        // Built without Splash, so pages start loading only as their tabs are clicked.
        val screen = Robolectric.buildActivity(Home::class.java).setup()
        listOf(R.id.menu_members, R.id.menu_winners, R.id.menu_support).forEach { screen.get().tab(it) }
        // Destroyed while replies may still be on their way; the sleep and idle deliver any late
        // ones, and none of them may crash the destroyed screen.
        screen.pause().stop().destroy()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.get().isDestroyed)
    }

    @Test
    fun dashboardShowsGreetingCountersCardsBadgeAndShortcuts() {
        val home = openHome()
        val view = home.page(0).view!!
        // Waits for the member counter to finish at 23 and for the badge to show.
        settle("the dashboard") { view.text(R.id.countMember) == "23" && home.badge()?.visibility == View.VISIBLE }
        assertEquals("Hi Siti Rahmawati,", view.text(R.id.name))
        // This agent has a picture, so the image shows and the initial-letter view is hidden.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.pict).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.pictText).visibility)
        assertEquals(listOf("23", "19", "800,000", "100,000"),
            listOf(R.id.countMember, R.id.countBonus, R.id.bonusSupport, R.id.waiting).map { view.text(it) })
        // Three boarding cards, with one indicator dot each.
        assertEquals(3, view.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        assertEquals(3, view.findViewById<ViewGroup>(R.id.indicator).childCount)

        // The dashboard tab is selected again before each click, so every shortcut starts from
        // page 0.
        mapOf(R.id.btnMember to 1, R.id.btnSupport to 3, R.id.btnMemberContent to 1, R.id.btnSupportContent to 3).forEach { (button, page) ->
            home.tab(R.id.menu_dashboard)
            view.findViewById<View>(button).performClick()
            assertEquals(page, home.pager().currentItem)
        }
    }

    @Test
    fun failedLoadsShowRetryThatLoadsAgain() {
        signIn()
        // Port kept so a new server can come back at the address the app already uses; while it is
        // stopped, Home's first loads fail.
        val port = server.port
        server.stop()
        val home = Robolectric.buildActivity(Home::class.java, Intent(app, Home::class.java)).setup().get()
        val view = home.page(0).view!!
        waitUntil("the dashboard retry screen") { view.retry() != null && home.badge() != null }
        (home.badge().parent as View).performClick()
        val notification = follow(home, Notification::class.java)
        val screen = notification.window.decorView
        waitUntil("the notification retry screen") { screen.retry() != null }

        // The new server starts with its own data, so the test signs in against it again.
        server = StubServer().start(port)
        signIn()
        view.retry().performClick()
        screen.retry().performClick()
        settle("the dashboard") { view.text(R.id.countMember) == "23" }
        // Both retry buttons must load again: the counters reach 23 and the list shows 5 rows.
        waitUntil("the notifications") { rows(notification.findViewById(R.id.list)).size == 5 }
    }

    @Test
    fun notificationActionOpensNewestFirstListWithRelativeTimesAndRefreshes() {
        val home = openHome()
        waitUntil("the badge") { home.badge()?.visibility == View.VISIBLE }
        (home.badge().parent as View).performClick()
        // Opening the notifications hides the badge.
        assertEquals(View.GONE, home.badge().visibility)
        val notification = follow(home, Notification::class.java)
        val list = notification.findViewById<RecyclerView>(R.id.list)
        waitUntil("the notifications") { list.adapter!!.itemCount == 5 }
        // Newest first, each with a time relative to now.
        assertEquals(listOf("Pemenang Arisan" to "15 minutes ago", "Tagihan Jatuh Tempo" to "3 hours ago"), rows(list).take(2))

        // A notification 2 minutes old must come first after pull to refresh.
        server.db.agents[0].notifikasi.add(Notifikasi().apply { menit = 2; header = "Withdraw Disetujui" })
        pull(notification.findViewById(R.id.swipeRefresh))
        waitUntil("the refreshed notifications") { list.adapter!!.itemCount == 6 }
        assertEquals("Withdraw Disetujui" to "2 minutes ago", rows(list).first())
    }

    @Test
    fun homeStartedWithMessageOpensEmptyNotificationList() {
        signIn("budi.agen@example.com", "rahasia2")
        // The dataBody extra makes Home open Notification at once; this agent has no
        // notifications.
        val home = Robolectric.buildActivity(Home::class.java, Intent(app, Home::class.java).putExtra("dataBody", "Info")).setup().get()
        val notification = follow(home, Notification::class.java)
        val empty = notification.findViewById<ViewGroup>(R.id.errorLayout)
        waitUntil("the empty screen") { empty.childCount == 1 }
        assertEquals("Belum ada notifikasi", ((empty.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text)
        assertEquals(0, notification.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    }

    @Test
    fun pushMessageShowsTrayNotificationLightsBadgeAndItsTapOpensTheList() {
        val home = openHome("budi.agen@example.com", "rahasia2")
        val view = home.page(0).view!!
        // With no picture for this agent, the dashboard shows the initial letter instead; no
        // unread notifications keeps the badge hidden.
        settle("the dashboard") { view.findViewById<View>(R.id.container).visibility == View.VISIBLE && home.badge() != null }
        assertEquals("B", view.text(R.id.pictText))
        assertEquals(View.GONE, home.badge().visibility)

        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        // Handed straight to the service, as a push message would be.
        service.onMessageReceived(RemoteMessage("server", emptyMap(), RemoteMessage.Notification("Pemenang Arisan", "Selamat!")))
        assertEquals(View.VISIBLE, home.badge().visibility)
        val tray = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Pemenang Arisan", tray.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Selamat!", tray.extras.getString(NotificationCompat.EXTRA_TEXT))
        // Tapping the tray entry opens Home, which goes on to Notification.
        val tap = shadowOf(tray.contentIntent).savedIntent
        assertEquals(Home::class.java.name, tap.component!!.className)
        val tapped = Robolectric.buildActivity(Home::class.java, tap).setup().get()
        follow(tapped, Notification::class.java)
        // A message without a title still shows its text, and the tray holds exactly one
        // notification afterwards.
        service.onMessageReceived(RemoteMessage("server", emptyMap(), RemoteMessage.Notification(null, "Tagihan baru")))
        assertEquals("Tagihan baru", shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single().extras.getString(NotificationCompat.EXTRA_TEXT))

        // A new token is only checked through the log line under tag MessageService.
        service.onNewToken("token-1")
        assertTrue(ShadowLog.getLogsForTag("MessageService").any { it.msg == "Refreshed token: token-1" })
    }
}
