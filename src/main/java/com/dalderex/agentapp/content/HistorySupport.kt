/*
 * Shows the agent's support history as a paged list from the SUPPORT_HISTORY endpoint. show()
 * builds the RecyclerView and then calls getData() for the first page. Swipe-to-refresh reloads
 * that page through refreshData(). A scroll listener calls loadMore() to append the next page once
 * the last row is fully visible. All three requests share queryMap and the page, canLoadMore and
 * stillLoadMore fields, and page advances by row only when a full page arrives.
 */
package com.dalderex.agentapp.content

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalderex.agentapp.R
import com.dalderex.agentapp.item.HistorySuportItem
import com.dalderex.agentapp.message.ListHistorySupportMsg
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.screenInfo
import com.dalderex.agentapp.util.showInfo
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.base.BaseFragment
import com.dalderex.common.connection.ApiSubs
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import kotlinx.android.synthetic.main.history_support.*

class HistorySupport : BaseFragment(){

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: FastItemAdapter<HistorySuportItem>
    private lateinit var session: Session
    // Holds the shared "page" and "row" parameters, which each request overwrites before
    // CommonUtil.queryString turns them into the URL query.
    private lateinit var queryMap: HashMap<String, Any>

    // Sent as "page" and advanced by row, not by one, after each full page, so with row 10 the
    // second request sends 10 and the third sends 20.
    private var page = 0
    private var row = Path.ROW
    private var pageLoad = false
    // True only after a response holding exactly row items, so a short page ends paging.
    private var canLoadMore = false
    // Set by the scroll listener before loadMore() and cleared in its callback, so repeated scroll
    // events start only one request at a time.
    private var stillLoadMore = false

    override fun baseView(): Int = R.layout.history_support

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = Session(context!!)

        queryMap = HashMap()

        queryMap["page"] = page
        queryMap["row"] = row

    }

    override fun show() {
        if(!loaded)return

        // Refresh stays disabled until initView() enables it after the first successful response.
        swipeRefresh.isEnabled = false
        swipeRefresh.setDistanceToTriggerSync(150)
        swipeRefresh.setOnRefreshListener { refreshData() }

        setupAdapter()
        getData()



    }

    override fun resume() {}

    private fun getData(){

        // Starts again from the first page, which also makes the retry from showError() reload
        // from the start.
        page = 0
        queryMap["page"] = page
        queryMap["row"] = row
        pageLoad = true

        errorLayout.removeAllViews()

        list.visibility = View.GONE
        loader.visibility = View.VISIBLE
        // Stops the scroll listener from appending while the list is being replaced.
        canLoadMore = false

        apiManager(context).doGet(session.token()!!,Path.AGENT.SUPPORT_HISTORY+CommonUtil.queryString(queryMap), ApiSubs(ListHistorySupportMsg::class.java, {
            rsp->
            if (view == null) return@ApiSubs
            // The callback returns just before this line if the fragment's view is gone, because
            // the synthetic view references need a live view.
            loader.visibility = View.GONE
            list.visibility = View.VISIBLE
            pageLoad = false
            when (rsp.rc) {
                Constant.SUCCESS ->{
                    if(rsp.data != null){

                        val data = rsp.data!!

                        // Example with row 10: ten items set page to 10 and allow loadMore(),
                        // while seven items leave page at 0 and canLoadMore false.
                        if(data.size == row){
                            page += row
                            canLoadMore = true
                        }

                        initView(data)

                    } else {
                        showError()
                    }
                }
                else -> {
                    showError()
                }
            }
        }))

    }

    fun refreshData(){

        queryMap["page"] = 0
        queryMap["row"] = row
        pageLoad = true
        // Keeps the old paging flag so a failed refresh restores it, while clearing it blocks
        // loadMore() during the refresh.
        val couldLoadMore = canLoadMore
        canLoadMore = false

        apiManager(context).doGet(session.token()!!,Path.AGENT.SUPPORT_HISTORY+CommonUtil.queryString(queryMap), ApiSubs(ListHistorySupportMsg::class.java, {
            rsp->
            if (view == null) return@ApiSubs
            pageLoad = false
            swipeRefresh.isRefreshing = false
            when (rsp.rc) {
                Constant.SUCCESS ->{
                    if(rsp.data != null){

                        // page is reset only on success, so a failed refresh keeps the offset that
                        // loadMore() will use.
                        page = 0
                        val data = rsp.data!!

                        if(data.size == row){
                            page += row
                            canLoadMore = true
                        }

                        initView(data)

                    } else {
                        canLoadMore = couldLoadMore
                        context?.showInfo(container,rsp.rm!!)
                    }
                }
                else -> {
                    canLoadMore = couldLoadMore
                    context?.showInfo(container,rsp.rm!!)
                }
            }
        }))
    }

    private fun loadMore(){

        pageLoad = false
        queryMap["page"] = page
        queryMap["row"] = row

        // placeholder row shown while the next page is loading
        val itemLoader = HistorySuportItem(true)
        adapter.add(itemLoader)
        // Scrolls to the placeholder so it is visible at the bottom.
        list.scrollToPosition(adapter.itemCount - 1)

        apiManager(context).doGet(session.token()!!,Path.AGENT.SUPPORT_HISTORY+CommonUtil.queryString(queryMap), ApiSubs(ListHistorySupportMsg::class.java, {
            rsp->
            stillLoadMore = false
            pageLoad = true
            // The placeholder is removed before the result is checked, on success and on failure
            // alike.
            adapter.remove(adapter.getAdapterPosition(itemLoader))

            when (rsp.rc) {
                Constant.SUCCESS ->{
                    if(rsp.data != null){

                        CommonUtil.log("AGENT","Load More...: "+rsp.data!!.size)
                        val data = rsp.data!!

                        if(data.size == row){
                            page += row
                            canLoadMore = true
                        } else {
                            canLoadMore = false
                        }

                        updateView(data)

                    } else {
                        // page was not advanced, so the next scroll to the bottom asks for the
                        // same page again.
                        canLoadMore = true
                    }
                }
                else -> {
                    canLoadMore = true
                }
            }
        }))
    }

    // Appends to the rows already shown, unlike initView(), which replaces them.
    private fun updateView(listHistorySupportMsg: ListHistorySupportMsg){

        listHistorySupportMsg.forEach {
            adapter.add(HistorySuportItem(false,it))
        }

    }

    private fun initView(listHistorySupportMsg: ListHistorySupportMsg){

        swipeRefresh.isEnabled = true
        // Both the first load and a refresh replace the list, and an empty response shows the
        // empty-state layout instead of rows.
        adapter.clear()

        if(listHistorySupportMsg.size == 0){
            screenInfo(errorLayout,context!!,R.layout.error_empty_small)
        } else {
            errorLayout.removeAllViews()
            listHistorySupportMsg.forEach {
                adapter.add(HistorySuportItem(false,it))
            }
        }

    }

    private fun setupAdapter(){

        linearLayoutManager = LinearLayoutManager(context)

        list.layoutManager = linearLayoutManager

        val itemDecor = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        itemDecor.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.divider_list)!!)
        list.addItemDecoration(itemDecor)

        adapter = FastItemAdapter()
        list.adapter = adapter

        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // Fires on every scroll event while the final adapter row is fully visible, and
                // the two flags decide whether a request actually starts.
                if(linearLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.itemCount-1){
                    if(canLoadMore && !stillLoadMore){
                        stillLoadMore = true
                        loadMore()
                    }
                }

            }
        })

    }

    private fun showError(){
        // The retry action calls getData(), which resets to the first page and clears this layout.
        screenInfo(errorLayout,context!!,R.layout.error_no_connection_small, func = {
            getData()
        })
    }

}
