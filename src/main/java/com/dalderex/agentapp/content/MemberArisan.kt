/*
 * Loads one member's arisan details from the agent API and lists them in a RecyclerView with
 * pull-to-refresh. The member id comes from the fragment arguments, and the request token comes
 * from a Session built in onCreate. show sets up the refresh control and the adapter before the
 * first fetch, because every successful response goes through initView, which writes to that
 * adapter. The first load shows a loader and, on failure, a retryable error screen. A refresh
 * keeps the current list and reports failures as a message instead.
 */
package com.dalderex.agentapp.content

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalderex.agentapp.R
import com.dalderex.agentapp.item.MemberArisanItem
import com.dalderex.agentapp.message.ListDetailArisan
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.screenInfo
import com.dalderex.agentapp.util.showInfo
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.base.BaseFragment
import com.dalderex.common.connection.ApiSubs
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import kotlinx.android.synthetic.main.member_arisan.view.*

class MemberArisan : BaseFragment() {

    private lateinit var adapter : FastItemAdapter<MemberArisanItem>
    private var pageLoad = false
    private lateinit var session : Session
    private var idMember = -1

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // Bundle.getInt gives 0 when "idMember" is absent, so the -1 default only holds before
        // arguments are set; a null bundle throws here.
        idMember = args!!.getInt("idMember")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = Session(context!!)
    }

    override fun baseView(): Int {
        return R.layout.member_arisan
    }

    override fun resume() {

    }

    // Pull-to-refresh stays disabled until initView enables it after a successful response, so a
    // refresh cannot overlap the first load. setupAdapter must run before getData, since the
    // response handler reaches initView.
    override fun show() {
        if (loaded) {
            view!!.swipeRefresh.isEnabled = false
            view!!.swipeRefresh.setDistanceToTriggerSync(150)
            view!!.swipeRefresh.setOnRefreshListener {
                refreshData()
            }

            setupAdapter()
            getData()
        }
    }

    private fun getData() {
        pageLoad = true
        view!!.errorLayout.removeAllViews()
        view!!.list.visibility = View.GONE
        view!!.loader.visibility = View.VISIBLE

        // The id is appended to the path, so id 42 requests MEMBER_DETAIL_ARISAN + "42". The
        // callback returns early once the fragment's view is gone, so it never touches a destroyed
        // layout.
        apiManager(context).doGet(session.token()!!, Path.AGENT.MEMBER_DETAIL_ARISAN + idMember, ApiSubs(ListDetailArisan::class.java){
            if (view == null) return@ApiSubs
            view!!.loader.visibility = View.GONE
            view!!.list.visibility = View.VISIBLE
            pageLoad = false

            if (it.rc == Constant.SUCCESS){
                if (it.data != null) {
                    initView(it.data!!)
                } else {
                    showError()
                }
            } else {
                showError()
            }
        })
    }

    private fun refreshData() {
        pageLoad = true
        // Unlike getData, no loader is shown and the list stays visible. A failed response or one
        // with null data shows rm as a message and leaves the current items in place.
        apiManager(context).doGet(session.token()!!, Path.AGENT.MEMBER_DETAIL_ARISAN + idMember, ApiSubs(ListDetailArisan::class.java){
            if (view == null) return@ApiSubs
            pageLoad = false

            view!!.swipeRefresh.isRefreshing = false
            if (it.rc == Constant.SUCCESS){
                if (it.data != null) {
                    initView(it.data!!)
                } else {
                    if (context != null) {
                        showInfo(
                            context!!,
                            view!!.container,
                            it.rm!!
                        )
                    }
                }
            } else {
                if (context != null) {
                    showInfo(
                        context!!,
                        view!!.container,
                        it.rm!!
                    )
                }
            }
        })
    }

    // The adapter is cleared before filling, so repeated refreshes replace rows rather than
    // duplicate them; an empty result shows the empty-state layout instead.
    private fun initView(arisan: ListDetailArisan) {
        view!!.swipeRefresh.isEnabled = true
        adapter.clear()
        if (arisan.size == 0) {
            view!!.errorLayout.screenInfo(context!!, R.layout.error_empty_small)
        } else {
            view!!.errorLayout.removeAllViews()
            for (detail in arisan) {
                adapter.add(MemberArisanItem(detail))
            }
        }
    }

    private fun setupAdapter() {
        view!!.list.layoutManager = LinearLayoutManager(context)
        adapter = FastItemAdapter()
        view!!.list.adapter = adapter
    }

    private fun showError() {
        // Retry loading when the error screen is tapped
        view!!.errorLayout.screenInfo(context!!, R.layout.error_no_connection_small) {
            getData()
        }
    }
}
