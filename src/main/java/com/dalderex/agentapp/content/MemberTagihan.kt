/*
 * Shows a member's outstanding bills as a list. The member id comes from the fragment arguments,
 * and the bill detail is fetched from the agent API when the fragment is shown. The first load
 * hides the list behind a loader and offers a retry view on failure. A later swipe-to-refresh
 * reloads in place and shows the server message on failure. pageLoad is set when a request starts
 * and cleared once its answer arrives.
 */
package com.dalderex.agentapp.content

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalderex.agentapp.R
import com.dalderex.agentapp.item.MemberTagihanItem
import com.dalderex.agentapp.message.DetailMemberTagihan
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.screenInfo
import com.dalderex.agentapp.util.showInfo
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.base.BaseFragment
import com.dalderex.common.connection.ApiSubs
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import kotlinx.android.synthetic.main.member_tagihan.view.*
import java.math.BigDecimal

class MemberTagihan : BaseFragment() {
    /**
     * -1 is only the starting value; getInt returns 0, not -1, when the key is absent.
     */
    private var idMember = -1
    private var pageLoad = false
    private lateinit var session: Session
    private lateinit var adapter: FastItemAdapter<MemberTagihanItem>

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // Throws if the fragment is given null arguments.
        idMember = args!!.getInt("idMember")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session=Session(context!!)
    }

    override fun baseView(): Int = R.layout.member_tagihan

    override fun resume() {

    }

    override fun show() {
        // Each pass with loaded true rebuilds the adapter and fetches again, so earlier items are
        // dropped.
        if (loaded) {
            // Pull-to-refresh stays off until initView succeeds, so a refresh can only follow data
            // that has been shown.
            requireView().swipeRefresh.isEnabled = false
            requireView().swipeRefresh.setDistanceToTriggerSync(150)
            requireView().swipeRefresh.setOnRefreshListener { refreshData() }
            setupAdapter()
            getData()
        }
    }

    private fun getData() {
        pageLoad = true
        requireView().errorLayout.removeAllViews()
        requireView().list.visibility = View.GONE
        requireView().loader.visibility = View.VISIBLE

        // The member id is appended to the path, e.g. id 42 gives MEMBER_DETAIL_TAGIHAN followed
        // by "42".
        context.apiManager().doGet(session.token()!!, Path.AGENT.MEMBER_DETAIL_TAGIHAN + idMember,
            ApiSubs(
                DetailMemberTagihan::class.java,
                {
                    // The answer can arrive after the view is gone, and requireView would then
                    // throw.
                    if (view == null) return@ApiSubs
                    requireView().loader.visibility = View.GONE
                    requireView().list.visibility = View.VISIBLE
                    pageLoad = false
                    if (it.rc == Constant.SUCCESS) {
                        if (it.data != null) {
                            initView(it.data!!)
                        } else {
                            showError()
                        }
                    } else {
                        showError()
                    }
                }
            )
        )
    }

    private fun refreshData() {
        pageLoad = true
        context.apiManager().doGet(session.token()!!, Path.AGENT.MEMBER_DETAIL_TAGIHAN + idMember,
            ApiSubs(
                DetailMemberTagihan::class.java,
                {
                    if (view == null) return@ApiSubs
                    pageLoad = false
                    requireView().swipeRefresh.isRefreshing = false
                    if (it.rc == Constant.SUCCESS) {
                        if (it.data != null) {
                            initView(it.data!!)
                        } else {
                            // rm!! throws if a failed response carries no message.
                            context?.let { c -> c.showInfo(requireView().container, it.rm!!) }
                        }
                    } else {
                        context?.let { c -> c.showInfo(requireView().container, it.rm!!) }
                    }
                }
            )
        )
    }

    private fun initView(tagihan: DetailMemberTagihan) {
        requireView().swipeRefresh.isEnabled = true
        // Clearing first makes a refresh replace the list rather than append to it.
        adapter.clear()
        val items = arrayListOf<MemberTagihanItem>()
        // only bills with an outstanding amount are listed
        if(tagihan.registrasi != null && tagihan.registrasi!!.totalTagihanRegistrasi!!.compareTo(BigDecimal.ZERO) != 0){
            items.add(MemberTagihanItem(tagihan.registrasi!!))
        }
        if(tagihan.arisan.isNotEmpty()){
            for(a in tagihan.arisan){
                // Exact match, so only a total of precisely 0.0 is skipped.
                if(a.totalTagihan!=0.0) {
                    items.add(MemberTagihanItem(a))
                }
            }
        }
        // With nothing owed, an empty-state view is shown and the cleared adapter stays empty.
        if(items.size==0) requireView().errorLayout.screenInfo(context!!, R.layout.error_empty_small)
        else{
            requireView().errorLayout.removeAllViews()
            for(a in items){
                adapter.add(a)
            }
        }
    }

    private fun setupAdapter() {
        requireView().list.layoutManager = LinearLayoutManager(context)
        adapter = FastItemAdapter()
        requireView().list.adapter = adapter
    }

    private fun showError(){
        // Retry runs getData, so it reloads with the loader rather than through the refresh path.
        requireView().errorLayout.screenInfo(context!!, R.layout.error_no_connection_small) { getData() }
    }
}
