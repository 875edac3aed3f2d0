/*
 * Fetches support records from Path.AGENT.SUPPORT_ME and lists them in a RecyclerView with
 * pull-to-refresh and scroll-triggered paging. show() wires the refresh control, builds the
 * adapter and runs the first load. All requests share queryMap, whose page value is an item offset
 * that advances by row only when a response fills a whole page. canLoadMore and stillLoadMore gate
 * the scroll listener so that only one extra page is requested at a time. The first load and
 * refresh replace the list through initView, while loadMore appends through updateView.
 */
package com.dalderex.agentapp.content

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalderex.agentapp.R
import com.dalderex.agentapp.item.MySupportItem
import com.dalderex.agentapp.message.ListMySupportMsg
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.screenInfo
import com.dalderex.agentapp.util.showInfo
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.base.BaseFragment
import com.dalderex.common.connection.ApiSubs
import com.dalderex.common.message.ResponseMsg
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter

class MySupport: BaseFragment() {

    private lateinit var session: Session
    /**
     * Query parameters for every request; page and row are rewritten before each call.
     */
    private lateinit var queryMap: HashMap<String, Any>
    private lateinit var adapter: FastItemAdapter<MySupportItem>
    /**
     * Item offset for the next load-more request, not a page index: with a row of 10 it goes 0,
     * 10, 20.
     */
    private var page: Int = 0
    private var row: Int = Path.ROW
    private var pageLoad: Boolean = false
    /**
     * True only after a response returned exactly row items, meaning another page may exist.
     */
    private var canLoadMore: Boolean = false
    /**
     * Set by the scroll listener before loadMore and cleared in its callback, so repeated
     * onScrolled events during a pending request do not start another one.
     */
    private var stillLoadMore: Boolean = false
    private lateinit var linearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = Session(context!!)
        queryMap = HashMap()
        queryMap["page"] = page
        queryMap["row"] = row
    }

    override fun baseView(): Int {
        return R.layout.my_support
    }

    override fun show() {
        if (loaded) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
                // Pull-to-refresh stays off until initView enables it after the first successful
                // load.
                isEnabled = false
                setDistanceToTriggerSync(150)
                setOnRefreshListener {
                    refreshData()
                }
            }
            setupAdapter()
            getData()
        }
    }

    override fun resume() {}

    private fun getData() {
        // Resets the offset so a retry from the error screen starts from the first page.
        page = 0
        queryMap["page"] = page
        queryMap["row"] = row
        pageLoad = true
        requireView().findViewById<FrameLayout>(R.id.errorLayout).removeAllViews()
        requireView().findViewById<RecyclerView>(R.id.list).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
        // Blocks scroll-triggered loading until this response decides whether more pages exist.
        canLoadMore = false
        apiManager(context).doGet(session.token()!!,
            Path.AGENT.SUPPORT_ME + CommonUtil.queryString(queryMap), ApiSubs(ListMySupportMsg::class.java)
            { response: ResponseMsg<ListMySupportMsg> ->
                if (view == null) return@ApiSubs
                requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
                pageLoad = false
                if (response.rc == Constant.SUCCESS) {
                    if (response.data != null) {
                        // A full page enables paging: with a row of 10, receiving 10 items sets
                        // page to 10 and canLoadMore to true, while 7 items leaves both unchanged.
                        if (response.data!!.size == row) {
                            page += row
                            canLoadMore = true
                        }
                        initView(response.data!!)
                    } else {
                        // A success code with null data is handled like a failure and shows the
                        // retry screen.
                        showError()
                    }
                } else {
                    showError()
                }
            })
    }

    /**
     * Reloads the first page but keeps the current list and paging state if the request fails.
     */
    private fun refreshData() {
        // Only the map is reset here; page itself is reset in the callback on success, so a failed
        // refresh keeps the next load-more offset.
        queryMap["page"] = 0
        queryMap["row"] = row
        pageLoad = true
        // Saved so a failed refresh can restore it; load-more stays blocked while the refresh is
        // pending.
        val couldLoadMore = canLoadMore
        canLoadMore = false
        apiManager(context).doGet(session.token()!!,
            Path.AGENT.SUPPORT_ME + CommonUtil.queryString(queryMap), ApiSubs(ListMySupportMsg::class.java)
            { response: ResponseMsg<ListMySupportMsg> ->
                if (view == null) return@ApiSubs
                pageLoad = false
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                if (response.rc == Constant.SUCCESS) {
                    if (response.data != null) {
                        page = 0
                        if (response.data!!.size == row) {
                            page += row
                            canLoadMore = true
                        }
                        initView(response.data!!)
                    } else {
                        // Restores the earlier paging state and shows the server message over the
                        // container, leaving the list as it was.
                        canLoadMore = couldLoadMore
                        if (context != null) {
                            context!!.showInfo(
                                requireView().findViewById<FrameLayout>(R.id.container), response.rm!!
                            )
                        }
                    }
                } else {
                    canLoadMore = couldLoadMore
                    if (context != null) {
                        context!!.showInfo(
                            requireView().findViewById<FrameLayout>(R.id.container), response.rm!!
                        )
                    }
                }
            })
    }

    /**
     * Requests the page at offset page; the scroll listener calls it with stillLoadMore already
     * set.
     */
    private fun loadMore() {
        pageLoad = false
        queryMap["page"] = page
        queryMap["row"] = row
        // Placeholder item shown at the end of the list while the next page loads
        val loadMoreItem = MySupportItem(true)
        adapter.add(loadMoreItem)
        requireView().findViewById<RecyclerView>(R.id.list).scrollToPosition(adapter.itemCount - 1)
        apiManager(context).doGet(session.token()!!,
            Path.AGENT.SUPPORT_ME + CommonUtil.queryString(queryMap), ApiSubs(ListMySupportMsg::class.java)
            { response: ResponseMsg<ListMySupportMsg> ->
                stillLoadMore = false
                pageLoad = true
                // Removes the placeholder before appending, so new items follow the last real
                // item.
                adapter.remove(adapter.getAdapterPosition(loadMoreItem))
                if (response.rc == Constant.SUCCESS) {
                    if (response.data != null) {
                        CommonUtil.log("AGENT", "Load More...: ${response.data!!.size}")
                        if (response.data!!.size == row) {
                            page += row
                            canLoadMore = true
                        } else {
                            // Fewer than row items marks the last page, and page is not advanced.
                            canLoadMore = false
                        }
                        updateView(response.data!!)
                    } else {
                        // A failed load-more sets the flag again, so the next scroll to the bottom
                        // retries the same offset.
                        canLoadMore = true
                    }
                } else {
                    canLoadMore = true
                }
            })
    }

    private fun updateView(data: ListMySupportMsg) {
        for (item in data) {
            adapter.add(
                MySupportItem(
                    false,
                    item
                )
            )
        }
    }

    /**
     * Replaces the list with a first page and enables pull-to-refresh.
     */
    private fun initView(data: ListMySupportMsg) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true
        adapter.clear()
        // An empty first page shows the empty-state layout instead of items.
        if (data.size == 0) {
            requireView().findViewById<FrameLayout>(R.id.errorLayout).screenInfo(
                context!!, R.layout.error_empty_small
            )
        } else {
            requireView().findViewById<FrameLayout>(R.id.errorLayout).removeAllViews()
            for (item in data) {
                adapter.add(
                    MySupportItem(
                        false,
                        item
                    )
                )
            }
        }
    }

    private fun setupAdapter() {
        linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = linearLayoutManager
        adapter = FastItemAdapter()
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.list).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fires when the last adapter item is fully visible; onScrolled also runs after
                // layout changes with zero deltas, so a short list can trigger this without
                // scrolling.
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.itemCount - 1) {
                    if (canLoadMore && !stillLoadMore) {
                        stillLoadMore = true
                        loadMore()
                    }
                }
            }
        })
    }

    /**
     * Shows the no-connection layout with a retry that reruns the full first load; its Boolean
     * argument is ignored.
     */
    private fun showError() {
        requireView().findViewById<FrameLayout>(R.id.errorLayout).screenInfo(
            context!!, R.layout.error_no_connection_small) { _: Boolean ->
            getData()
        }
    }

}
