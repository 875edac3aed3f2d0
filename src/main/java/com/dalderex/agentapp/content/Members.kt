/*
 * Shows the agent's members as a paged, filterable, sortable list fetched from the member-list
 * endpoint, and hands search to a child fragment. Every request is built from queryMap, which is
 * rewritten from the filter fields, the sort id, the page offset and the row count just before
 * each call. getData replaces the list from the first page, refreshData does the same behind the
 * swipe gesture, and loadMore appends the next page when the scroll listener reaches the last row.
 * The page field is an item offset that grows by row only when a full page comes back, and that is
 * also the only case that sets canLoadMore. show must run with the view loaded, so that
 * setupAdapter creates the adapters before any load or search uses them.
 */
package com.dalderex.agentapp.content

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.InputType
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalderex.agentapp.R
import com.dalderex.agentapp.activity.Home
import com.dalderex.agentapp.activity.MemberDetail
import com.dalderex.agentapp.item.ProgressItem
import com.dalderex.agentapp.item.ReferralItem
import com.dalderex.agentapp.message.ListMember
import com.dalderex.agentapp.util.MainUtil
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.screenInfo
import com.dalderex.agentapp.util.setFlag
import com.dalderex.agentapp.util.showInfo
import com.dalderex.agentapp.view.FilterView
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.base.BaseFragment
import com.dalderex.common.connection.ApiSubs
import com.dalderex.common.hideAnim
import com.dalderex.common.message.RefMsg
import com.dalderex.common.showAnim
import com.dalderex.common.showFromTop

import com.google.android.material.appbar.AppBarLayout
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.mikepenz.fastadapter.listeners.OnClickListener

class Members : BaseFragment() {

    private lateinit var adapter: FastItemAdapter<ReferralItem>

    /**
     * Page size sent as "row". A reply of exactly this many members is taken to mean more may
     * follow.
     */
    private var row = Path.ROW
    /**
     * Offset of the next item to fetch, not a page index. With a row of 10 it goes 0, 10, 20 as
     * full pages arrive.
     */
    private var page = 0
    private var pageLoad = false
    /**
     * True only after the last reply returned a full page. The scroll listener needs it before it
     * triggers loadMore.
     */
    private var canLoadMore = false
    /**
     * Set by the scroll listener before loadMore and cleared when that reply arrives, so a second
     * scroll event cannot start an overlapping request.
     */
    private var stillLoadMore = false
    /**
     * True while the search action view is expanded. initView checks it so it does not bring the
     * header back under the search content.
     */
    private var modeSearch = false
    /**
     * Created on the first search expand and reused afterwards; it gets fresh arguments each time
     * it is shown.
     */
    private var contentSearch : MemberContentSearch? = null

    private lateinit var session: Session
    /**
     * Shared by all three loaders. Each one overwrites every key before building the query string,
     * so no value from an earlier request is carried over by accident.
     */
    private lateinit var queryMap : HashMap<String,Any>

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var footerAdapter: ItemAdapter<ProgressItem>

    /**
     * Current sort option as an id/text pair from the sortMember arrays. Index 0 is the default
     * and is restored whenever the filters change.
     */
    private lateinit var filterSort: RefMsg
    /**
     * Filter values chosen in FilterView. All three at 0 counts as no filter, which hides the
     * filter marker.
     */
    internal var filterDownline = 0
    internal var filterArisan = 0
    internal var filterPembayaran = 0

    override fun baseView(): Int = R.layout.members

    /**
     * Makes this fragment's toolbar the activity's action bar again and re-requests the options
     * menu each time the fragment resumes.
     */
    override fun resume() {
        (activity as AppCompatActivity).setSupportActionBar(view!!.findViewById(R.id.toolbar))
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = Session(context!!)
        // The id and text arrays are read in parallel, so they must share the same order and
        // length.
        val listSortId = resources.getStringArray(R.array.sortMemberId)
        val listSortText = resources.getStringArray(R.array.sortMemberText)
        filterSort= RefMsg(listSortId[0],listSortText[0])
        queryMap= HashMap()
        queryMap["downline"]=filterDownline
        queryMap["arisan"]=filterArisan
        queryMap["pembayaran"]=filterPembayaran
        queryMap["order"]=filterSort.id
        queryMap["page"]=page
        queryMap["row"]=row
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.members_menu, menu)

        val searchItem = menu?.findItem(R.id.menu_search_members)
        // The cast fails unless the menu item's action view is an appcompat SearchView.
        val searchView = searchItem?.actionView as SearchView
        searchView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        searchView.findViewById<View>(R.id.search_plate).setBackgroundResource(R.color.transparent)
        val searchText = searchView.findViewById<TextView>(R.id.search_src_text)
        searchText.typeface = ResourcesCompat.getFont(context!!, R.font.roboto)
        searchView.queryHint = "Ketik Minimal 3 Huruf"
        // The listener is attached on expand and removed on collapse, so query events are only
        // forwarded while the search fragment is in place.
        searchView.setOnQueryTextListener(null)
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(menuItem: MenuItem?): Boolean {
                CommonUtil.log("AGENT", "Search onMenuItemActionExpand")
                context?.let {
                    val headerLayout : RelativeLayout = view!!.findViewById(R.id.header)
                    it.hideAnim(headerLayout,R.anim.alpha_off)
                }
                // Clearing the scroll flags pins the toolbar while searching; collapse restores
                // scroll, enter-always and snap.
                val toolbar : Toolbar = view!!.findViewById(R.id.toolbar)
                toolbar.setFlag(0)
                modeSearch = true
                // Both handlers cast the activity to Home, so this fragment must be hosted by
                // Home.
                val home = activity as Home
                home.setModeSearch(modeSearch,searchItem)
                // The search fragment is set up before the listener is attached, so the first
                // query already has a target.
                showContentSearch()
                searchView.setOnQueryTextListener(searchListener)
                return true
            }

            override fun onMenuItemActionCollapse(menuItem: MenuItem?): Boolean {
                CommonUtil.log("AGENT", "Search onMenuItemActionCollapse")
                context?.let {
                    val headerLayout : RelativeLayout = view!!.findViewById(R.id.header)
                    it.showAnim(headerLayout,R.anim.show_top)
                }
                val toolbar : Toolbar = view!!.findViewById(R.id.toolbar)
                toolbar.setFlag(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP)
                modeSearch = false
                val home = activity as Home
                home.setModeSearch(modeSearch)
                // removeContentSearch needs contentSearch to be non-null, which holds once an
                // expand has run showContentSearch.
                removeContentSearch()
                searchView.setOnQueryTextListener(null)
                val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(view!!.windowToken, 0)
                return true
            }
        })

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Both submit and every text change forward any non-empty query, and an empty query is ignored
     * here. Returning false leaves the SearchView's default handling in place.
     */
    var searchListener : SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener{
        override fun onQueryTextSubmit(query: String?): Boolean {
            CommonUtil.log("AGENT", "onQueryTextSubmit"+query)
            if(query!=null && query.isNotEmpty()) search(query)
            return false
        }
        override fun onQueryTextChange(query: String?): Boolean {
            CommonUtil.log("AGENT", "onQueryTextChange"+query)
            if(query!=null && query.isNotEmpty()) search(query)
            return false
        }
    }

    private fun search(queryText:String){
        // Does nothing while no search fragment exists yet.
        contentSearch?.search(queryText)
    }

    private fun showContentSearch(){
        // Gives the search fragment the members currently in the list plus the active filters,
        // sort id and session token as arguments. It then replaces whatever sits in the
        // contentSearch container.
        if(contentSearch==null) contentSearch = MemberContentSearch()
        val arg=Bundle()
        val members=ListMember()
        // Only the main adapter's ReferralItems are copied, not the footer progress row, and each
        // must carry a non-null model.
        adapter.adapterItems.map { members.add(it.model!!) }
        arg.putSerializable("data",members)
        arg.putInt("downline",filterDownline)
        arg.putInt("arisan",filterArisan)
        arg.putInt("pembayaran",filterPembayaran)
        arg.putString("order",filterSort.id)
        arg.putString("token",session.token())
        contentSearch?.arguments = arg
        childFragmentManager.beginTransaction().replace(R.id.contentSearch, contentSearch!!).commit()
    }

    private fun removeContentSearch(){
        childFragmentManager.beginTransaction().remove(contentSearch!!).commit()
    }

    override fun show() {
        // Everything below needs the inflated view, so it only runs once the base fragment reports
        // it loaded.
        if(loaded){
            (activity as AppCompatActivity).setSupportActionBar(view!!.findViewById(R.id.toolbar))
            setHasOptionsMenu(true)

            // Pull-to-refresh stays disabled until initView has shown a first result.
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setDistanceToTriggerSync(150)
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { refreshData() }

            // setupAdapter recreates both adapters and adds a scroll listener each time this
            // branch runs.
            setupAdapter()
            view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                CommonUtil.log("AGENT", "Toolbar on Back...")
            }
            val loader : ProgressBar = view!!.findViewById(R.id.loader)
            loader.visibility = View.VISIBLE

            // Same parallel arrays as in onCreate; the sort menu item ids below are indexes into
            // both.
            val listSortId = resources.getStringArray(R.array.sortMemberId)
            val listSortText = resources.getStringArray(R.array.sortMemberText)

            view!!.findViewById<LinearLayout>(R.id.btnFilter).setOnClickListener {
                // The callback receives the new downline status, arisan and payment values. Any
                // change resets the sort to the first option and reloads from offset 0.
                val filterView=FilterView(context!!,filterDownline,filterArisan,filterPembayaran){
                    status,arisan,pembayaran->
                    filterDownline = status
                    filterArisan = arisan
                    filterPembayaran = pembayaran
                    if(status==0 && arisan==0 && pembayaran==0)
                        view!!.findViewById<View>(R.id.filterSign).visibility = View.GONE
                    else view!!.findViewById<View>(R.id.filterSign).visibility = View.VISIBLE
                    filterSort = RefMsg(listSortId[0],listSortText[0])
                    getData()
                }
                filterView.open()
            }

            view!!.findViewById<AppCompatImageButton>(R.id.btnSort).setOnClickListener {
                // Each item's id is its position in the sort arrays, so skipping index 2 still
                // leaves every other id pointing at the right entry.
                val menu = PopupMenu(context, view!!.findViewById(R.id.btnSort))
                var i = 0
                listSortText.map {
                    // With these filters the third sort option is not offered
                    if(filterArisan == 2 || filterPembayaran==1){
                       if(i!=2) menu.menu.add(0,i,0,it)
                    }else{
                        menu.menu.add(0,i,0,it)
                    }
                    i++
                }
                menu.setOnMenuItemClickListener { menuItem ->
                    filterSort = RefMsg(listSortId[menuItem.itemId],listSortText[menuItem.itemId])
                    CommonUtil.log("AGENT", "Result : " + filterSort)
                    getData()
                    true
                }
                menu.show()
            }
            // First load on show. Later reloads come from filter, sort, pull-to-refresh, retry or
            // scrolling.
            getData()
        }
    }

    /**
     * Full reload. It resets the offset to 0, hides the list behind the loader, clears any error
     * screen and replaces the list on success. A full page moves page to row and allows loadMore,
     * while a short page leaves loading off. A missing data list or a non-success code shows the
     * no-connection screen, whose retry calls getData again.
     */
    internal fun getData(){
        page = 0
        queryMap["downline"]=filterDownline
        queryMap["arisan"]=filterArisan
        queryMap["pembayaran"]=filterPembayaran
        queryMap["order"]=filterSort.id
        queryMap["page"]=page
        queryMap["row"]=row
        pageLoad = true
        view!!.findViewById<FrameLayout>(R.id.errorLayout).removeAllViews()
        view!!.findViewById<RecyclerView>(R.id.list).visibility = View.GONE
        view!!.findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
        canLoadMore = false
        // The reply handler does nothing once the fragment's view is gone, so a late reply after
        // the view is destroyed is dropped.
        context.apiManager().doGet(
            session.token()!!,
            Path.AGENT.MEMBER_LIST + CommonUtil.queryString(queryMap),
            ApiSubs(ListMember::class.java) { response ->
                view?.let {
                    it.findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
                    it.findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE

                    pageLoad = false
                    if (response.rc == Constant.SUCCESS) {
                        val retData = response.data
                        if (retData != null) {
                            if (retData.size == row) {
                                page+=row
                                canLoadMore = true
                            }
                            initView(retData)
                        } else {
                            showError()
                        }
                    } else {
                        showError()
                    }
                }
            })
    }

    /**
     * Pull-to-refresh reload. Unlike getData it keeps the current list visible and leaves page
     * untouched until data arrives. On failure it restores the earlier canLoadMore and shows the
     * server message, so paging carries on from where it was.
     */
    private fun refreshData(){
        queryMap["downline"]=filterDownline
        queryMap["arisan"]=filterArisan
        queryMap["pembayaran"]=filterPembayaran
        queryMap["order"]=filterSort.id
        // Asks for offset 0 without resetting the page field, which is only reset once data
        // arrives.
        queryMap["page"]=0
        queryMap["row"]=row
        pageLoad = true
        val couldLoadMore = canLoadMore
        canLoadMore = false
        context.apiManager().doGet(
            session.token()!!,
            Path.AGENT.MEMBER_LIST + CommonUtil.queryString(queryMap),
            ApiSubs(ListMember::class.java) { response ->
                view?.let {
                    pageLoad = false
                    // Stops the refresh spinner on any reply, whether it succeeded or not.
                    it.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing=false
                    if (response.rc == Constant.SUCCESS) {
                        val retData = response.data
                        if (retData != null) {
                            page=0
                            if (retData.size == row) {
                                page+=row
                                canLoadMore = true
                            }
                            initView(retData)
                        } else {
                            canLoadMore = couldLoadMore
                            context?.let { ctx->
                                ctx.showInfo(it.findViewById<CoordinatorLayout>(R.id.container),response.rm!!)
                            }
                        }
                    } else {
                        canLoadMore = couldLoadMore
                        context?.let { ctx->
                            ctx.showInfo(it.findViewById<CoordinatorLayout>(R.id.container),response.rm!!)
                        }
                    }
                }
            })
    }

    /**
     * Appends the next page at the current offset. Its only caller is the scroll listener, which
     * has already set stillLoadMore.
     */
    private fun loadMore(){
        pageLoad = false
        queryMap["downline"]=filterDownline
        queryMap["arisan"]=filterArisan
        queryMap["pembayaran"]=filterPembayaran
        queryMap["order"]=filterSort.id
        queryMap["page"]=page
        queryMap["row"]=row
        // Posted to the list so the footer change runs outside the scroll callback. It shows a
        // progress row and scrolls to the end so the spinner is visible.
        view!!.findViewById<RecyclerView>(R.id.list).post {
            footerAdapter.clear()
            footerAdapter.add(ProgressItem().withEnabled(false))
            view!!.findViewById<RecyclerView>(R.id.list).scrollToPosition(adapter.itemCount - 1)
        }
        context.apiManager().doGet(
            session.token()!!,
            Path.AGENT.MEMBER_LIST + CommonUtil.queryString(queryMap),
            ApiSubs(ListMember::class.java) { response ->
                stillLoadMore = false
                pageLoad = true
                footerAdapter.clear()
                // A full page advances the offset and a short page ends paging. With row 10 and
                // page 20, a 10-item reply moves page to 30, while a 4-item reply leaves it at 20
                // with loading off. On a missing list or a non-success code canLoadMore goes back
                // to true with page unchanged, so the next scroll to the end retries the same
                // offset.
                if (response.rc == Constant.SUCCESS) {
                    val retData = response.data
                    if (retData != null) {
                        CommonUtil.log("AGENT", "Load More...: ${retData.size}")
                        if (retData.size == row) {
                            page+=row
                            canLoadMore = true
                        }else{
                            canLoadMore = false
                        }
                        updateView(retData)
                    } else {
                        canLoadMore = true
                    }
                } else {
                    canLoadMore = true
                }
            })
    }

    /**
     * Appends members without clearing, for pages after the first. Its WhatsApp action uses
     * ACTION_MAIN with only the jid extra, whereas initView's items send an empty text/plain
     * ACTION_SEND.
     */
    private fun updateView(listMember: ListMember){
        listMember.map {
            adapter.add(
                ReferralItem(it){ model,sourceView->
                    // Normalize the number to the 62 country-code form without a leading "+"
                    var phone=model.phone ?: ""
                    // "+62812" becomes "62812", and "+0812" becomes "0812" and then "62812". A
                    // null or empty phone stays empty.
                    if(phone.startsWith("+")) phone=phone.substring(1)
                    if (phone.startsWith("0")) phone = "62${phone.substring(1)}"
                    // sourceView 0 opens a WhatsApp chat and 1 opens a dialer chooser; any other
                    // value does nothing.
                    when(sourceView){
                        0->{
                            // If the activity cannot be started, for instance when the app is not
                            // installed, a message is shown instead of letting the exception
                            // through.
                            try {
                                val whatsappIntent = Intent(Intent.ACTION_MAIN)
                                whatsappIntent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
                                // stripSeparators drops separator characters before the jid is
                                // built from the normalized number.
                                whatsappIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(phone) + "@s.whatsapp.net")
                                startActivity(whatsappIntent)
                            } catch (e: Exception) {
                                context!!.showInfo(view!!.findViewById<CoordinatorLayout>(R.id.container),"Applikasi Whatsapp Tidak ditemukan")
                            }
                        }
                        1->{
                            // A chooser lets the user pick which app handles the tel: URI.
                            val dialIntent = Intent(Intent.ACTION_VIEW,Uri.parse("tel:$phone"))
                            startActivityForResult(Intent.createChooser(dialIntent,"Choose : "),0)
                        }
                    }
                }
            )
        }
    }

    /**
     * Replaces the list with a fresh first page. It enables pull-to-refresh, brings back a hidden
     * header unless search is active, and clears the adapter. It then either adds one ReferralItem
     * per member or shows the empty-list screen.
     */
    private fun initView(listMember: ListMember){
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true

        val headerLayout : RelativeLayout = view!!.findViewById(R.id.header)
        if(headerLayout.visibility==View.GONE && !modeSearch) view!!.findViewById<RelativeLayout>(R.id.header).showFromTop()

        adapter.clear()
        if (listMember.size != 0) {
            view!!.findViewById<FrameLayout>(R.id.errorLayout).removeAllViews()
            listMember.map {
                adapter.add(
                    ReferralItem(it){ model,sourceView->
                        CommonUtil.log("AGENT", "Phone Before : ..."+model.phone)
                        // Normalize the number to the 62 country-code form without a leading "+"
                        var phone=model.phone ?: ""
                        if(phone.startsWith("+")) phone=phone.substring(1)
                        if (phone.startsWith("0")) phone = "62${phone.substring(1)}"
                        CommonUtil.log("AGENT", "Phone After  : ..."+phone)
                        when(sourceView){
                            0->{
                                try {
                                    val whatsappIntent = Intent(Intent.ACTION_MAIN)
                                    whatsappIntent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
                                    // The action switches to ACTION_SEND with an empty plain-text
                                    // body, while the component and jid stay as set above.
                                    whatsappIntent.action = Intent.ACTION_SEND
                                    whatsappIntent.type = "text/plain"
                                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, "")
                                    whatsappIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(phone) + "@s.whatsapp.net")
                                    startActivity(whatsappIntent)
                                } catch (e: Exception) {
                                    context!!.showInfo(view!!.findViewById<CoordinatorLayout>(R.id.container),"Applikasi Whatsapp Tidak ditemukan")
                                }
                            }
                            1->{
                                val dialIntent = Intent(Intent.ACTION_VIEW,Uri.parse("tel:$phone"))
                                startActivityForResult(Intent.createChooser(dialIntent,"Choose : "),0)
                            }
                        }
                    }
                )
            }
        } else {
            // An empty member list shows the error_no_bills layout in place of the rows.
            view!!.findViewById<FrameLayout>(R.id.errorLayout).screenInfo(context!!,R.layout.error_no_bills)
        }
    }

    private fun showError(){
        // Retry reruns the full reload from offset 0.
        view!!.findViewById<FrameLayout>(R.id.errorLayout).screenInfo(context!!,R.layout.error_no_connection){
            getData()
        }
    }

    /**
     * Builds the list's layout manager, the main and footer adapters, the item click handler and
     * the paging scroll listener. show calls it before any load, so every loader finds these
     * fields initialized.
     */
    private fun setupAdapter(){
        linearLayoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.list).layoutManager = linearLayoutManager
        view!!.findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)

        footerAdapter = ItemAdapter.items()
        adapter = FastItemAdapter()
        adapter.setHasStableIds(true)
        // Tapping a member opens MemberDetail with that item's model as an extra.
        adapter.withOnClickListener(object : OnClickListener<ReferralItem> {
            override fun onClick(clickedView: View?, clickAdapter: IAdapter<ReferralItem>, clickedItem: ReferralItem, position: Int): Boolean {
                val intent = Intent(context, MemberDetail::class.java)
                intent.putExtra("model",clickedItem.model)
                startActivity(intent)
                return true
            }
        })
        // The footer adapter holds the progress row that loadMore shows. It is passed to
        // wrapAdapter together with the main adapter, which is then set on the list.
        MainUtil.wrapAdapter(footerAdapter,adapter)
        view!!.findViewById<RecyclerView>(R.id.list).adapter = adapter

        view!!.findViewById<RecyclerView>(R.id.list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Load the next page once the last item is fully visible
                if ((linearLayoutManager.findLastCompletelyVisibleItemPosition()) == adapter.itemCount-1 && canLoadMore && !stillLoadMore) {
                    // Set before calling loadMore, so further scroll events during the request
                    // fail the check above.
                    stillLoadMore = true
                    loadMore()
                }
            }
        })
    }
}
