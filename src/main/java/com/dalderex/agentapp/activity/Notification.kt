/*
 * Shows the agent's dashboard notifications in a divided list, fetched with the session token from
 * the dashboard notification path. onCreate prepares the list and adapter before the first fetch,
 * and initView later fills that adapter. Pull-to-refresh stays off until a response has been
 * shown. The first load uses a full-screen loader and an error screen with a retry. A refresh
 * reports failure with the response message instead. Tapping any item closes the screen.
 */
package com.dalderex.agentapp.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalderex.agentapp.R
import com.dalderex.agentapp.item.NotificationItem
import com.dalderex.agentapp.message.ListDashboardNotification
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.screenInfo
import com.dalderex.agentapp.util.showInfo
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.connection.ApiSubs
import com.dalderex.common.message.ResponseMsg
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import kotlinx.android.synthetic.main.notification.*

class Notification : AppCompatActivity() {

    private lateinit var session: Session
    private lateinit var adapter: FastItemAdapter<NotificationItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notification)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        session = Session(this)
        // Must run before getData, because initView uses the lateinit adapter, which would throw
        // if it were still unset.
        setupAdapter()
        // Stays disabled until initView turns it on after a successful response, so the user
        // cannot refresh over the loader or the retry screen.
        swipeRefresh.isEnabled = false
        swipeRefresh.setOnRefreshListener {
            refreshData()
        }

        getData()
    }

    private fun refreshData() {
        apiManager(this).doGet(session.token()!!, Path.AGENT.DASHBOARD_NOTIFICATION, ApiSubs(ListDashboardNotification::class.java, fun(it: ResponseMsg<ListDashboardNotification>) {
            // Stops the refresh spinner whatever the outcome.
            swipeRefresh.isRefreshing = false
            if (it.rc == Constant.SUCCESS) {
                if (it.data != null) {
                    initView(it.data!!)
                }else {
                    showInfo(container, it.rm!!)
                }
            } else showInfo(container, it.rm!!)
        }))
    }

    private fun getData() {
        loader.visibility = View.VISIBLE
        apiManager(this).doGet(session.token()!!, Path.AGENT.DASHBOARD_NOTIFICATION, ApiSubs(ListDashboardNotification::class.java, fun(it: ResponseMsg<ListDashboardNotification>) {
            // Hides the loader on every outcome, before the branches below run.
            loader.visibility = View.GONE
            if (it.rc == Constant.SUCCESS) {
                if (it.data != null) {
                    initView(it.data!!)
                }else {
                    // A success code with no data and a failure code both lead to the same retry
                    // screen.
                    showError()
                }
            } else showError()
        }))
    }

    private fun initView(data: ListDashboardNotification) {
        swipeRefresh.isEnabled = true
        // An empty result clears the adapter first, so items from an earlier load are not left
        // showing under the empty layout.
        if(data.size == 0) {
            //show empty layout if no notification found
            adapter.clear()
            screenInfo(errorLayout,this, layoutId = R.layout.error_no_notification)
        }else {
            // Removes any empty or error screen left from an earlier response.
            errorLayout.removeAllViews()
            initAdapter(data)
        }
    }

    private fun initAdapter(data: ListDashboardNotification) {
        // Clearing first means a refresh replaces the list rather than appending to it.
        adapter.clear()
        for (item in data)
            adapter.add(NotificationItem(item))
    }

    private fun setupAdapter(){
        list.layoutManager = LinearLayoutManager(this)
        val itemDecor = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecor.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_list)!!)    // set the custom drawable divider here
        list.addItemDecoration(itemDecor)

        adapter = FastItemAdapter()

        // A tap on any item finishes the activity, and returning true marks the click as handled.
        adapter.withOnClickListener { _, _, _, _ ->
            finish()
            true
        }

        list.adapter = adapter
    }

    private fun loadList() {
        list.layoutManager = LinearLayoutManager(this)
        val itemDecor = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecor.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_list)!!)    // set the custom drawable divider here
        list.addItemDecoration(itemDecor)

        adapter = FastItemAdapter()
        adapter.withOnClickListener { _, _, _, _ ->
            finish()
            true
        }
        list.adapter = adapter
    }

    private fun showError() {
        // The retry action calls getData again, which shows the loader and repeats the first-load
        // path.
        screenInfo(errorLayout, this,R.layout.error_no_connection) {
            getData()
        }
    }
}
