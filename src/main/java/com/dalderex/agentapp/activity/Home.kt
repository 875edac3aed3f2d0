/*
 * Hosts the agent's main screen: four pages in a pager and a bottom navigation bar. Tapping a tab
 * calls showContent, which switches page, loads the page the first time and resumes it after that,
 * and moves the tab id to the top of mainStack. onBackPressed pops that stack to return to the
 * previous page and ends the activity only from the dashboard. Notification launches, new intents
 * and NewNotifEvent bus events update the dashboard's notification indicator, and launches can
 * also open the Notification screen.
 */
package com.dalderex.agentapp.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dalderex.agentapp.R
import com.dalderex.agentapp.content.Account
import com.dalderex.agentapp.content.Dashboard
import com.dalderex.agentapp.content.Members
import com.dalderex.agentapp.content.Support
import com.dalderex.agentapp.content.Winners
import com.dalderex.agentapp.listener.HomeNavListener
import com.dalderex.agentapp.message.LoginRespMsg
import com.dalderex.agentapp.util.NewNotifEvent
import com.dalderex.agentapp.util.Session
import com.dalderex.common.CommonUtil
import com.dalderex.common.adapter.ViewPagerAdapter
import com.dalderex.common.base.BaseFragment
import com.dalderex.common.ui.pager.AppViewPager
import com.dalderex.common.ui.pager.NoTransformer
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Stack
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Home : AppCompatActivity() {

    /**
     * Search item stored by setModeSearch; while modeSearch is true, back collapses it instead of
     * walking the page history.
     */
    private var menuItem: MenuItem? = null
    private var modeSearch: Boolean = false
    private lateinit var session: Session
    /**
     * History of bottom-menu ids with the current page on top; showContent keeps each id in it at
     * most once.
     */
    private lateinit var mainStack: Stack<Int>
    /**
     * Held apart from the adapter so the notification handlers can reach the dashboard page
     * directly.
     */
    private var dashboard: Dashboard? = null
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with the unregister in onDestroy; while registered, onEvent receives
        // NewNotifEvent on the main thread.
        EventBus.getDefault().register(this)

        setContentView(R.layout.home)
        session = Session(this)
        session.user()
        initViewPager()
        initAction()

        val bundle = intent.extras
        if(bundle != null) {
            for(key in bundle.keySet()) {
                val value = bundle.get(key)
                Log.d("AGENT", String.format("%s %s (%s)", key, value!!.toString(), value.javaClass.name))
            }
        }

        val bundleMessage = intent.getStringExtra("dataBody")
        // A launch carrying a "dataBody" string or a true "dataNotif" flag counts as opened from a
        // notification. The dashboard indicator is shown, then hidden again as the Notification
        // screen opens.
        if(bundleMessage != null || intent.getBooleanExtra("dataNotif", false)) {
            CommonUtil.log("AGENT", "==========================" )
            CommonUtil.log("AGENT", "Show Notification..." )
            CommonUtil.log("AGENT", "==========================" )
            infoNotif()
            showNotif()
        }
    }

    private fun initViewPager() {

        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        dashboard = Dashboard()
        // The dashboard is loaded up front as the start page; the other pages load on first
        // selection in showContent.
        dashboard!!.load(true)

        val members = Members()
        val winners = Winners()
        val support = Support()

        viewPagerAdapter.addFragment(dashboard!!)
        viewPagerAdapter.addFragment(members)
        viewPagerAdapter.addFragment(winners)
        viewPagerAdapter.addFragment(support)

        findViewById<AppViewPager>(R.id.pager).adapter = viewPagerAdapter
        // With a limit of 4 and four pages, every page stays attached once created, so its loaded
        // state survives page switches.
        findViewById<AppViewPager>(R.id.pager).offscreenPageLimit = 4
        findViewById<AppViewPager>(R.id.pager).setPageTransformer(false, NoTransformer())
        findViewById<AppViewPager>(R.id.pager).setPagingEnabled(false)
    }

    private fun initAction() {

        mainStack = Stack()

        // The dashboard is the first history entry, matching the page the pager opens on.
        mainStack.add(R.id.menu_dashboard)

        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener {

            // Tapping the item that is already checked does nothing.
            if (!it.isChecked) {
                when (it.itemId) {
                    R.id.menu_dashboard -> showContent(it.itemId, 0, R.string.dashboard, R.menu.dashboard_menu)
                    R.id.menu_members -> showContent(it.itemId, 1, R.string.members, R.menu.members_menu)
                    R.id.menu_winners -> showContent(it.itemId, 2, R.string.winners, R.menu.winners_menu)
                    R.id.menu_support -> showContent(it.itemId, 3, R.string.support, R.menu.support_menu)
                    // Account opens as a dialog over the current page, not as a pager page, so it
                    // is never pushed onto mainStack here.
                    R.id.menu_account -> {
                        val msg: LoginRespMsg = session.user()!!
                        Account.newInstance(msg).show(supportFragmentManager, "account_fragment")
                    }
                }
            }
            // Returning false means the navigation view does not mark the tapped item as selected
            // itself.
            return@setOnNavigationItemSelectedListener false
        }

        findViewById<AppViewPager>(R.id.pager).addOnPageChangeListener(HomeNavListener(findViewById<BottomNavigationView>(R.id.navigation)))
    }

    fun setModeSearch(mode: Boolean, menuItem: MenuItem? = null) {
        this.modeSearch = mode
        this.menuItem = menuItem
    }

    fun showContent(menuId: Int, position: Int, title: Int, menuRes: Int?) {

        // Passing false jumps straight to the page without a scroll animation.
        findViewById<AppViewPager>(R.id.pager).setCurrentItem(position, false)
        val selectedFragment: Fragment = viewPagerAdapter.getItem(position)
        // Pages that are not BaseFragment are switched to without any load or resume call.
        if (selectedFragment is BaseFragment) {
            if (!selectedFragment.loaded) {
                selectedFragment.load(true).show()
            } else {
                selectedFragment.resume()
            }
        }
            // Move the menu id to the top of the navigation history
            val checkStack = mainStack.indexOf(menuId)
            CommonUtil.log("AGENT", "Index Of : " + checkStack )
            if(checkStack != -1) {
                mainStack.remove(menuId)
            }

            mainStack.add(menuId)
    }

    /**
     * Example: [dashboard, members] plus back shows members; a second back shows dashboard; a
     * third back pops dashboard and finishes.
     */
    override fun onBackPressed() {
        if(modeSearch){
            menuItem?.collapseActionView()
        }else{
            if(mainStack.size>0)
            {
                CommonUtil.log("AGENT", "Stack size : " + mainStack.size)
                val popItem =  mainStack.peek()
                CommonUtil.log("AGENT", "Stack pick : " + popItem)

                // Drops the current page; the new top, if any, is the page to return to.
                mainStack.pop()
                CommonUtil.log("AGENT", "Result stack : " + mainStack.size)
                var nextItem: Int?

                if(mainStack.isEmpty()){
                    CommonUtil.log("AGENT", "PEEK + ${R.id.menu_dashboard}" )
                    // The history ran out on a page other than the dashboard. showContent shows
                    // the dashboard page, then the id it just pushed is popped, so the stack stays
                    // empty. The next back press then reaches super.onBackPressed.
                    if (popItem == null || popItem != R.id.menu_dashboard) {
                        showContent(popItem, 0, R.string.dashboard, R.menu.dashboard_menu)
                        mainStack.pop()
                    }else{
                        // The dashboard was the last entry, so the activity closes.
                        finish()
                    }
                }else{
                    // The new top is mapped to its pager position. showContent removes and
                    // re-pushes this same id, so the stack is left unchanged.
                    nextItem =  mainStack.peek()

                    if (nextItem == null || nextItem != R.id.menu_dashboard) {

                        if(nextItem == null || nextItem != R.id.menu_members) {

                            if(nextItem == null || nextItem != R.id.menu_winners) {

                                if(nextItem == null || nextItem != R.id.menu_support) {

                                    if (nextItem != null && nextItem == R.id.menu_account) {
                                        showContent(nextItem, 4, R.string.account, null)
                                    }
                                }
                                else {
                                    showContent(nextItem, 3, R.string.support, R.menu.support_menu)
                                }
                            }
                            else {
                                showContent(nextItem, 2, R.string.winners, R.menu.winners_menu)
                            }
                        }
                        else {
                            showContent(nextItem, 1, R.string.members, R.menu.members_menu)
                        }
                    }
                    else {
                        showContent(nextItem, 0, R.string.dashboard, R.menu.dashboard_menu)
                    }
                }
            }else {
                CommonUtil.log("AGENT", "Stack Nothing..." )
                // Reached after the dashboard was shown from an emptied history, as in the branch
                // above.
                super.onBackPressed()
            }
        }
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    fun onEvent(newNotifEvent: NewNotifEvent) {
        // Only a true status shows the dashboard indicator; false leaves it as it is.
        if(newNotifEvent.status) {
            infoNotif()
        }

    }

    private fun infoNotif(){
        if(dashboard != null)
            dashboard!!.infoNotif(View.VISIBLE)
    }

    /**
     * The indicator is hidden before the Notification screen opens, because opening that screen is
     * taken as having seen it.
     */
    private fun showNotif(){
        if(dashboard != null)
            dashboard!!.infoNotif(View.GONE)
        startActivity(Intent(this, Notification::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Handles a notification delivered to the running activity. Either trigger leads to the same
     * steps as in onCreate; dataNotif is checked first.
     */
    override fun onNewIntent(intent: Intent) {

        CommonUtil.log("AGENT", "==========================" )
        CommonUtil.log("AGENT", "On New Intent..." )
        CommonUtil.log("AGENT", "==========================" )

        val notification = intent.getBooleanExtra("dataNotif", false)
        val bundleMessage = intent.getStringExtra("dataBody")
        if(notification) {
            CommonUtil.log("AGENT", "show notification..." )
            CommonUtil.log("AGENT", "==========================" )
            infoNotif()
            showNotif()
        }
        else if(bundleMessage != null){
            CommonUtil.log("AGENT", "show notification..." )
            CommonUtil.log("AGENT", "==========================" )
            infoNotif()
            showNotif()
        } else {
            CommonUtil.log("AGENT", "no notification..." )
            CommonUtil.log("AGENT", "==========================" )
        }
    }
}
