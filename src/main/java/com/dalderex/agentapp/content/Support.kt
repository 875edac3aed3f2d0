/*
 * Shows a support bonus summary card and two tabs, history and own support, in a ViewPager. When
 * show() runs with the loaded flag set, it sets the toolbar, requests the summary, builds the
 * pager and makes the add button open AddReferral. The summary response fills the header card and
 * picks whether the withdraw button or the validating panel is shown. Withdraw opens
 * SupportWithdraw with request code 1, and a RESULT_OK return reloads the summary and refreshes
 * the first tab. The pagerAdapter field is shared by setupViewPager, the page listener and
 * onActivityResult, so setupViewPager must run before a result arrives.
 */
package com.dalderex.agentapp.content

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.dalderex.agentapp.R
import com.dalderex.agentapp.activity.AddReferral
import com.dalderex.agentapp.activity.SupportWithdraw
import com.dalderex.agentapp.message.SupportSummary
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.showInfo
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.adapter.ViewPagerAdapter
import com.dalderex.common.base.BaseFragment
import com.dalderex.common.connection.ApiSubs
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

class Support : BaseFragment() {

    private lateinit var session: Session
    private lateinit var pagerAdapter: ViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Session is built once from the context, and every summary request reads its token.
        session = Session(context!!)
    }

    /**
     * Only sets the toolbar and options menu again; no data is reloaded here.
     */
    override fun resume() {
        val toolbar = view!!.findViewById<Toolbar>(R.id.toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        setHasOptionsMenu(true)
    }

    override fun show() {
        // If the inherited loaded flag is false, show() does nothing at all.
        if (loaded) {
            val toolbar = view!!.findViewById<Toolbar>(R.id.toolbar)
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            setHasOptionsMenu(true)

            getSummary()
            // Each call makes a new adapter and replaces pagerAdapter with it.
            setupViewPager()

            view!!.findViewById<FloatingActionButton>(R.id.btnAdd).setOnClickListener {
                val intent = Intent(context, AddReferral::class.java)
                startActivity(intent)
            }

            view!!.findViewById<FloatingActionButton>(R.id.btnAdd).show()
        }
    }

    private fun getSummary() {
        val headerInfo = view!!.findViewById<MaterialCardView>(R.id.headerInfo)
        // The card stays hidden until a successful response with data reaches initSummary.
        headerInfo.visibility = View.GONE

        apiManager(context).doGet(session.token()!!, Path.AGENT.SUPPORT_SUMMARY, ApiSubs(SupportSummary::class.java) {
            // The response can arrive after the view is gone, and every later view!! would then
            // throw.
            if (view == null) return@ApiSubs
            if (it.rc == Constant.SUCCESS) {
                if (it.data != null) {
                    initSummary(it.data!!)
                } else {
                    context?.let { ctx ->
                        showInfo(ctx, view!!.findViewById(R.id.container), it.rm!!)
                    }
                }
            } else {
                context?.let { ctx ->
                    showInfo(ctx, view!!.findViewById(R.id.container), it.rm!!)
                }
            }
        })
    }

    private fun initSummary(summary: SupportSummary) {
        val headerInfo = view!!.findViewById<MaterialCardView>(R.id.headerInfo)
        headerInfo.visibility = View.VISIBLE

        view!!.findViewById<TextView>(R.id.bonusAvailable).text =
            CommonUtil.nominalFormatPlain(summary.available.toLong())

        // total is nullable; when it is null the text becomes null and the view shows nothing.
        view!!.findViewById<TextView>(R.id.total).text =
            summary.total?.let { CommonUtil.nominalFormatPlain(it.toLong()) }

        view!!.findViewById<TextView>(R.id.withdrawed).text =
            CommonUtil.nominalFormatPlain(summary.withdrawed.toLong())

        view!!.findViewById<TextView>(R.id.waiting).text =
            CommonUtil.nominalFormatPlain(summary.waiting.toLong())

        view!!.findViewById<TextView>(R.id.validating).text =
            CommonUtil.nominalFormatPlain(summary.validating.toLong())

        // Exact compare: validating 0.0 shows the withdraw button and hides the validating panel,
        // while 50000.0 hides the button and shows the panel.
        if (summary.validating == 0.0) {
            view!!.findViewById<MaterialButton>(R.id.btnWithdraw).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.contentValidating).visibility = View.GONE
        } else {
            view!!.findViewById<MaterialButton>(R.id.btnWithdraw).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.contentValidating).visibility = View.VISIBLE
        }

        view!!.findViewById<MaterialButton>(R.id.btnWithdraw).setOnClickListener {
            // With available at 0.0 only a message is shown and no screen opens.
            if (summary.available == 0.0) {
                context?.let { ctx ->
                    showInfo(ctx, view!!.findViewById(R.id.container), "Tidak bisa withdraw")
                }
            } else {
                val intent = Intent(context, SupportWithdraw::class.java)
                intent.putExtra("summary", summary)
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        CommonUtil.log("AGENT", "onActivityResult : $resultCode")
        // Any other request code or a cancelled result is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getSummary()
            // switch to the history tab and refresh it
            view!!.findViewById<ViewPager>(R.id.pager).currentItem = 0
            // Index 0 holds the HistorySupport added first in setupViewPager, and the type check
            // guards the cast.
            val fragment = pagerAdapter.getItem(0)
            if (fragment is HistorySupport) {
                fragment.refreshData()
            }
        }
    }

    private fun setupViewPager() {
        pagerAdapter = ViewPagerAdapter(childFragmentManager)
        // History is loaded at once because tab 0 is shown first; MySupport waits for the page
        // listener.
        pagerAdapter.addFragment(HistorySupport().load(true))
        pagerAdapter.addFragment(MySupport())
        view!!.findViewById<ViewPager>(R.id.pager).adapter = pagerAdapter
        view!!.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.pager))

        // Titles are set after setupWithViewPager, because that call rebuilds the tabs from the
        // adapter.
        var tab = view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)
        tab?.setText(R.string.history)
        tab = view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)
        tab?.setText(R.string.my_support)

        view!!.findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                val fragment = pagerAdapter.getItem(position)
                if (fragment is BaseFragment) {
                    // Because of the loaded check, a tab loads the first time it is selected and
                    // not when selected again.
                    if (!fragment.loaded) {
                        fragment.load(true).show()
                    }
                }
            }
        })
    }

    override fun baseView(): Int = R.layout.support
}
