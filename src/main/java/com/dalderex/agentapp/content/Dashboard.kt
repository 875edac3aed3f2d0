/*
 * Home-screen fragment that greets the session user with a profile photo or initial and routes
 * four buttons to the hosting Home activity's members or support content. When `loaded` is true,
 * show() hides the content, shows the loader and fires three GETs: boarding cards for the pager, a
 * counter that can reveal the notification badge, and the main figures animated into the counters.
 * resume() refetches only the main figures. Both read the session token, so onCreate must have set
 * `session` first. The badge view exists only after onCreateOptionsMenu, so a counter reply
 * arriving earlier leaves it hidden.
 */
package com.dalderex.agentapp.content

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.dalderex.agentapp.R
import com.dalderex.agentapp.activity.Home
import com.dalderex.agentapp.activity.Notification
import com.dalderex.agentapp.adapter.CardPagerAdapter
import com.dalderex.agentapp.message.DashboardCounter
import com.dalderex.agentapp.message.DashboardMain
import com.dalderex.agentapp.message.DashboardScreenBoarding
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.screenInfo
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.base.BaseFragment
import com.dalderex.common.connection.ApiSubs
import com.squareup.picasso.Picasso

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.dashboard.*

class Dashboard : BaseFragment() {

    // Built in onCreate from the fragment's context and used by show() and resume() to read the
    // user and token.
    private lateinit var session: Session
    // Badge inside the first menu item's action view. It stays null until the options menu is
    // inflated.
    private var notificationCounter: View? = null

    override fun resume() {
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        setHasOptionsMenu(true)
        CommonUtil.log("AGENT", "Refresh Data Dashboard....")
        apiManager(context).doGet(
            session.token()!!,
            Path.AGENT.DASHBOARD_MAIN,
            ApiSubs(DashboardMain::class.java, {
                // The reply can arrive after the fragment's view is gone, when the synthetic view
                // lookups would fail, so it is dropped.
                if (view == null) return@ApiSubs
                if (it.rc == Constant.SUCCESS && it.data != null) {
                    initView(it.data!!)
                }
                    }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // context!! throws if the fragment is not yet attached.
        session = Session(context!!)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.dashboard_menu, menu)
        // The first item of dashboard_menu is expected to carry an action view containing the view
        // with id sign.
        val notif = menu?.getItem(0)
        notificationCounter = notif?.actionView?.findViewById(R.id.sign)
        notif?.actionView?.setOnClickListener {
            // Opening the notification screen hides the badge until a later counter reply shows it
            // again.
            notificationCounter?.visibility = View.GONE
            startActivity(Intent(context, Notification::class.java))
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    // Lets the host set the badge visibility, for example View.VISIBLE or View.GONE. The call does
    // nothing while the menu is not yet inflated.
    fun infoNotif(visibility: Int) {
        notificationCounter?.visibility = visibility
    }

    @SuppressLint("SetTextI18n")
    override fun show() {
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        setHasOptionsMenu(true)
        CommonUtil.log("AGENT", "Dashboard Loaded...$loaded")
        val user = session.user()
        name.text = "Hi ${user?.nama},"
        if (user?.profileFilePath != null) {
            pictText.visibility = View.GONE
            Picasso.with(context).load(user.profileFilePath)
                .placeholder(R.color.image_default)
                .error(R.color.image_default)
                .resize(300, 300)
                .centerCrop()
                .into(pict)
        } else {
            pict.visibility = View.GONE
            pictText.visibility = View.VISIBLE
            // With no photo path, the first letter of the name, uppercased, stands in as a text
            // avatar.
            pictText.text = user?.nama?.substring(0, 1)?.toUpperCase()
        }
        btnMember.setOnClickListener {
            // btnMember and btnMemberContent send the same request with index 1, and both support
            // buttons send one with index 3. The call is skipped when the host is not Home.
            if (activity is Home) {
                (activity as Home).showContent(
                    R.id.menu_members,
                    1,
                    R.string.members,
                    R.menu.members_menu
                )
            }
        }
        btnSupport.setOnClickListener {
            if (activity is Home) {
                (activity as Home).showContent(
                    R.id.menu_support,
                    3,
                    R.string.support,
                    R.menu.support_menu
                )
            }
        }
        btnSupportContent.setOnClickListener {
            if (activity is Home) {
                (activity as Home).showContent(
                    R.id.menu_support,
                    3,
                    R.string.support,
                    R.menu.support_menu
                )
            }
        }
        btnMemberContent.setOnClickListener {
            if (activity is Home) {
                (activity as Home).showContent(
                    R.id.menu_members,
                    1,
                    R.string.members,
                    R.menu.members_menu
                )
            }
        }
        // The loader stays visible and the container hidden until the main-figures reply arrives.
        if (loaded) {
            container.visibility = View.GONE
            loader.visibility = View.VISIBLE
            apiManager(context).doGet(
                session.token()!!,
                Path.AGENT.DASHBOARD_BOARDING,
                ApiSubs(DashboardScreenBoarding::class.java, {
                        if (view == null) return@ApiSubs
                        if (it.rc == Constant.SUCCESS && it.data != null) {
                            initPager(it.data!!)
                        }
                    }))
            apiManager(context).doGet(
                session.token()!!,
                Path.AGENT.DASHBOARD_COUNTER,
                ApiSubs(DashboardCounter::class.java, {
                    if (it.rc == Constant.SUCCESS && it.data != null) {
                        // A positive count such as 3 shows the badge. A count of 0 leaves it as it
                        // was and never hides it.
                        if (it.data?.counter!! > 0) {
                            if (notificationCounter != null) {
                                notificationCounter?.visibility = View.VISIBLE
                            }
                        }
                    }
                }))
            apiManager(context).doGet(
                session.token()!!, Path.AGENT.DASHBOARD_MAIN,
                ApiSubs(DashboardMain::class.java, {
                    if (view == null) return@ApiSubs
                    // The loader is hidden whatever the outcome. A non-success rc and success with
                    // null data both lead to the error screen.
                    loader.visibility = View.GONE
                    if (it.rc == Constant.SUCCESS) {
                        if (it.data != null) {
                            initView(it.data!!)
                        } else {
                            showError()
                        }
                    } else {
                        showError()
                    }
                }))
        }
    }

    private fun initView(dashboardMain: DashboardMain) {
        container.visibility = View.VISIBLE
        // The pattern groups thousands with the default locale's separator, so 1234567 shows as
        // 1,234,567 in English locales. Each counter animates from 0 to its value over 500 ms, and
        // toInt() drops any fraction.
        countMember.setDecimalFormat(DecimalFormat("###,###,###"))
            .setAnimationDuration(500L)
            .countAnimation(0, dashboardMain.totalReferral.toInt())
        countBonus.setDecimalFormat(DecimalFormat("###,###,###"))
            .setAnimationDuration(500L)
            .countAnimation(0, dashboardMain.supportCount.toInt())
        // Optional figures. When null, that counter is left untouched.
        dashboardMain.withdrawWaiting?.let {
            waiting.setDecimalFormat(DecimalFormat("###,###,###"))
                .setAnimationDuration(500L)
                .countAnimation(0, it.toInt())
        }
        dashboardMain.bonusSupport?.let {
            bonusSupport.setDecimalFormat(DecimalFormat("###,###,###"))
                .setAnimationDuration(500L)
                .countAnimation(0, it.toInt())
        }
    }

    private fun initPager(data: DashboardScreenBoarding) {
        val adapter = CardPagerAdapter(context!!, data)
        // With clipToPadding off, pages are drawn into the pager's padding, so neighbouring cards
        // can show at the edges.
        pager.clipToPadding = false
        pager.adapter = adapter
        // The indicator is bound after the adapter is set, so it sees the pages.
        indicator.setViewPager(pager)
    }

    private fun showError() {
        container.visibility = View.GONE
        // The retry lambda calls show() again, which refetches all three endpoints when `loaded`
        // is true.
        screenInfo(errorLayout, context!!, R.layout.error_no_connection) { show() }
    }

    override fun baseView(): Int = R.layout.dashboard
}
