/*
 * Shows a paged list of arisan winners for one period, one gramasi and one sort order, plus a
 * search mode that hands the loaded rows to a child fragment. onCreate builds default filters and
 * seeds queryMap. show() wires the toolbar, list, filter popups and pull-to-refresh, then
 * getArisanPeriode fetches the latest period before getData loads the first page. getData,
 * refreshData and loadMore each rewrite queryMap from the filters and page before calling
 * WINNER_LIST, and a reply filling a whole page lets the scroll listener call loadMore. Expanding
 * the search action hides the header and shows WinnerContentSearch; collapsing undoes each step.
 */
package com.dalderex.agentapp.content

import android.content.Context
import android.os.Bundle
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
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalderex.agentapp.R
import com.dalderex.agentapp.activity.Home
import com.dalderex.agentapp.item.ProgressItem
import com.dalderex.agentapp.item.WinnerItem
import com.dalderex.agentapp.message.ListWinner
import com.dalderex.agentapp.message.PeriodeArisan
import com.dalderex.agentapp.util.MainUtil
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.screenInfo
import com.dalderex.agentapp.util.setFlag
import com.dalderex.agentapp.util.showInfo
import com.dalderex.agentapp.view.MonthView
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.base.BaseFragment
import com.dalderex.common.connection.ApiSubs
import com.dalderex.common.message.RefMsg
import com.dalderex.common.hideAnim
import com.dalderex.common.showAnim
import com.dalderex.common.showFromTop
import com.google.android.material.appbar.AppBarLayout
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import org.joda.time.DateTime

class Winners : BaseFragment() {
    /**
     * Built in onCreate; its token is sent with every WINNER_LIST request and passed to the search
     * child.
     */
    private lateinit var session: Session

    /**
     * Shared by getData, refreshData and loadMore. Each of them rewrites all five keys right
     * before its request, so a filter changed since the last call is not sent stale.
     */
    private lateinit var queryMap: HashMap<String, Any>

    /**
     * The active filters. Each id goes into queryMap. The period and gramasi texts are shown on
     * header labels.
     */
    private lateinit var filterDate: RefMsg
    private lateinit var filterGramasi: RefMsg
    private lateinit var filterSort: RefMsg

    /**
     * Row offset rather than a page number. It is reset to 0 on a fresh load and advanced by row
     * after each full reply. If row were 10, a first reply of 10 items sets page to 10, and the
     * next loadMore asks for page=10.
     */
    private var page: Int = 0
    private var row = Path.ROW
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: FastItemAdapter<WinnerItem>
    private lateinit var footerAdapter: ItemAdapter<ProgressItem>

    /**
     * True while the search action is expanded; initView reads it to keep the header hidden during
     * search.
     */
    private var modeSearch = false
    private var pageLoad = false
    /**
     * The scroll listener sets this before calling loadMore, and loadMore's callback clears it.
     * Repeated onScrolled events at the bottom therefore start only one request.
     */
    private var stillLoadMore = false
    /**
     * Set when a reply fills a whole page, or after a failed loadMore so the next scroll to the
     * bottom retries. It is cleared while getData or refreshData runs.
     */
    private var canLoadMore = false

    /**
     * Taken once when the fragment is created. Its year feeds the year list, the default period
     * and the year shown in period labels.
     */
    private var currentDate = DateTime.now() // today
    private var rangeOfYear = listOf<String>()
    /**
     * Zero-based month index into listOfMonth: monthOfYear 1 becomes 0. getPeriode overwrites it
     * from the server's latest period.
     */
    private var currentMonth = 0

    /**
     * Created on the first search expand and reused afterwards; removeContentSearch relies on it
     * already existing.
     */
    private var contentSearch: WinnerContentSearch? = null

    /**
     * Makes this fragment's toolbar the activity's action bar again and asks for the options menu,
     * so the search action is rebuilt.
     */
    override fun resume() {
        val toolbar: Toolbar = requireView().findViewById(R.id.toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = Session(context!!)

        // MonthView later looks up the current year's text in this list.
        rangeOfYear = CommonUtil.range(currentDate.year + 1)
        currentMonth = currentDate.monthOfYear - 1

        val listMonth = resources.getStringArray(R.array.listOfMonth)

        // The default period id is the year followed by CommonUtil.beautifyMonth of the month.
        // getPeriode cuts the same layout at index 4. The label pairs the month name with the
        // year.
        filterDate = RefMsg("${currentDate.year}" + CommonUtil.beautifyMonth(currentDate.monthOfYear), "${listMonth[currentMonth]} " + currentDate.year)

        // The default gramasi is the last entry of gramasiId. Its label is that id plus " g", not
        // the matching gramasiText entry.
        filterGramasi = resources.getStringArray(R.array.gramasiId).let {
            RefMsg(it[it.size - 1], it[it.size - 1] + " g")
        }

        // The default sort is entry 0 of the parallel sortWinnerId and sortWinnerText arrays.
        filterSort = resources.let {
            RefMsg(it.getStringArray(R.array.sortWinnerId)[0], it.getStringArray(R.array.sortWinnerText)[0])
        }

        // Seeding every key here means queryMap is complete even before the first request. The !!
        // calls assume each default id is non-null.
        queryMap = HashMap()
        queryMap["periode"] = filterDate.id!!
        queryMap["gramasi"] = filterGramasi.id!!
        queryMap["order"] = filterSort.id!!
        queryMap["page"] = page
        queryMap["row"] = row
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {

        inflater?.inflate(R.menu.winners_menu, menu)

        val searchItem = menu?.findItem(R.id.menu_search_winners)

        (searchItem?.actionView as SearchView).apply {
            // Plain text input with keyboard suggestions turned off.
            this.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            // Sets the search plate background to transparent.
            findViewById<View>(androidx.appcompat.R.id.search_plate).setBackgroundResource(R.color.transparent)

            val searchText = findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
            searchText.typeface = ResourcesCompat.getFont(this@Winners.context!!, R.font.roboto)

            this.queryHint = "Ketik Minimal 3 Huruf"

            // No listener is attached until the action expands, so text typed earlier never
            // reaches search. Expand attaches searchListener, and collapse removes it again.
            this.setOnQueryTextListener(null)

            // Expand and collapse mirror each other. The header, the toolbar flags, modeSearch,
            // Home's search mode, the child fragment and the query listener are each switched on
            // one side and back on the other.
            searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                    CommonUtil.log("AGENT", "Search onMenuItemActionExpand")

                    this@Winners.context?.let { hideAnim(it, requireView().findViewById<RelativeLayout>(R.id.header), R.anim.alpha_off) }
                    val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
                    // Passes 0 to setFlag while searching; collapse passes scroll, enter-always
                    // and snap again.
                    toolbar.setFlag(0)

                    modeSearch = true

                    (activity as Home).setModeSearch(true, searchItem)

                    // The child is shown before searchListener is attached, so the first query
                    // already finds contentSearch set.
                    showContentSearch()

                    setOnQueryTextListener(searchListener)

                    // Returning true lets the action view expand.
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                    CommonUtil.log("AGENT", "Search onMenuItemActionCollapse")

                    this@Winners.context?.let {
                        val header = requireView().findViewById<RelativeLayout>(R.id.header)
                        showAnim(it, header, R.anim.show_top)
                    }

                    val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
                    toolbar.setFlag(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP)

                    modeSearch = false
                    (activity as Home).setModeSearch(false)

                    removeContentSearch()

                    setOnQueryTextListener(null)

                    // Hides the soft keyboard left open by the search field.
                    val inputManager = this@Winners.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(requireView().windowToken, 0)

                    // Returning true lets the action view collapse.
                    return true
                }

            })
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Sends both submitted and changed text to search, so results follow typing. Null or empty
     * text is ignored. Returning false leaves SearchView's own handling of each event in place.
     */
    var searchListener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String?): Boolean {
            CommonUtil.log("AGENT", "onQueryTextSubmit" + query)

            if (query != null && query.length > 0) {
                search(query)
            }

            return false
        }

        override fun onQueryTextChange(query: String?): Boolean {
            CommonUtil.log("AGENT", "onQueryTextChange" + query)

            if (query != null && query.length > 0) {
                search(query)
            }

            return false
        }
    }

    /**
     * Does nothing while no search fragment has been created.
     */
    private fun search(queryText: String) {
        contentSearch?.search(queryText)
    }

    /**
     * Copies the models of the rows already loaded into a ListWinner and adds the three filter ids
     * and the session token as the child's arguments. It then places the child in the
     * contentSearch container. Because replace is used, a second expand swaps in the same instance
     * instead of stacking another.
     */
    private fun showContentSearch() {
        if (contentSearch == null) contentSearch = WinnerContentSearch()

        val bundle = Bundle()

        ListWinner().also {
            for (winner in adapter.adapterItems) {
                it.add(winner.model!!)
            }

            // putSerializable compiles here only because ListWinner is Serializable.
            bundle.putSerializable("data", it)

            bundle.putString("periode", filterDate.id)
            bundle.putString("gramasi", filterGramasi.id)
            bundle.putString("order", filterSort.id)
            bundle.putString("token", session.token())

            contentSearch!!.arguments = bundle
        }

        childFragmentManager.beginTransaction().replace(R.id.contentSearch, contentSearch!!).commit()
    }

    /**
     * Only collapse calls this, and collapse follows an expand that created contentSearch, so the
     * !! holds on that path.
     */
    private fun removeContentSearch() {
        childFragmentManager.beginTransaction().remove(contentSearch!!).commit()
    }

    /**
     * Does nothing until BaseFragment reports loaded. After that it wires the screen and starts
     * the period lookup.
     */
    override fun show() {
        if (loaded) {
            val toolbar: Toolbar = requireView().findViewById(R.id.toolbar)
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            setHasOptionsMenu(true)

            // Pull-to-refresh stays off until initView enables it after the first successful load,
            // so refreshData cannot run before a period has been applied.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setDistanceToTriggerSync(150)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
                refreshData()
            }

            setupAdapter()

            requireView().findViewById<TextView>(R.id.textDate).text = filterDate.text

            requireView().findViewById<TextView>(R.id.textType).text = filterGramasi.text

            requireView().findViewById<LinearLayout>(R.id.btnDate).setOnClickListener {
                showDateView()
            }

            val gramasiId = resources.getStringArray(R.array.gramasiId)
            val gramasiText = resources.getStringArray(R.array.gramasiText)

            requireView().findViewById<LinearLayout>(R.id.btnType).setOnClickListener {
                // Menu item ids are the array indexes 0, 1, 2 and so on, so itemId reads gramasiId
                // and gramasiText directly, and both arrays must share length and order. For
                // example, picking the third entry gives itemId 2, which reads gramasiId[2] with
                // gramasiText[2].
                PopupMenu(context, requireView().findViewById<LinearLayout>(R.id.btnType)).apply {
                    var index = 0
                    for (gramasi in gramasiText) {
                        menu.add(0, index, 0, gramasi)
                        index++
                    }

                    setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {

                            val id = gramasiId[item.itemId]
                            val text = gramasiText[item.itemId]

                            filterGramasi = RefMsg(id, text)

                            CommonUtil.log("AGENT", "Result : ${filterGramasi}")

                            requireView().findViewById<TextView>(R.id.textType).text = filterGramasi.text

                            // Every filter change reloads from offset 0 through getData.
                            getData()

                            return true
                        }
                    })

                    show()
                }
            }

            val sortId = resources.getStringArray(R.array.sortWinnerId)
            val sortText = resources.getStringArray(R.array.sortWinnerText)

            requireView().findViewById<AppCompatImageButton>(R.id.btnSort).setOnClickListener {
                // Uses the same index scheme as the gramasi popup, over sortWinnerId and
                // sortWinnerText.
                PopupMenu(context, requireView().findViewById<AppCompatImageButton>(R.id.btnSort)).apply {
                    var index = 0
                    for (sort in sortText) {
                        menu.add(0, index, 0, sort)
                        index++
                    }

                    setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {

                            val id = sortId[item.itemId]
                            val text = sortText[item.itemId]

                            filterSort = RefMsg(id, text)

                            CommonUtil.log("AGENT", "Result : ${filterSort}")

                            getData()

                            return true
                        }
                    })

                    show()
                }
            }

            // The period lookup runs before the first load, so that load uses the server's latest
            // period rather than the default.
            getArisanPeriode()
        }
    }

    // get the latest period, then load the winners
    internal fun getArisanPeriode() {
        getPeriode {
            if (it) {
                getData()
            } else {
                // The retry reruns the whole period lookup, not only getData, so a retried start
                // still replaces the default period before loading.
                requireView().findViewById<FrameLayout>(R.id.errorLayout).screenInfo(context!!, R.layout.error_no_connection) {
                    getArisanPeriode()
                }
            }
        }
    }

    /**
     * Calls callback(true) only when rc is SUCCESS and setPeriodeTerakhir is present. In that case
     * currentMonth, filterDate, queryMap and the date label are updated before the callback runs.
     */
    private fun getPeriode(callback: (isSuccess: Boolean) -> Unit) {
        apiManager(context).doGet(Path.AGENT.ACCOUNT_PERIODE_ARISAN,
                ApiSubs(PeriodeArisan::class.java, {
                    // A reply arriving after the view is gone is dropped without calling back,
                    // since requireView would throw.
                    if (view == null) return@ApiSubs
                    if (it.rc == Constant.SUCCESS) {
                        if (it.data != null && it.data!!.setPeriodeTerakhir != null) {
                            val periodeLatest = it.data!!.setPeriodeTerakhir!!
                            // substring(4) drops the first four characters, which hold the year in
                            // the id layout built in onCreate, and keeps the month text.
                            // beautifyMonth turns it into a month number, and the -1 makes it a
                            // listOfMonth index.
                            val monthNumber = periodeLatest.substring(4)
                            currentMonth = CommonUtil.beautifyMonth(monthNumber) - 1

                            CommonUtil.log("AGENT", "======================")
                            CommonUtil.log("AGENT", "bulan : $currentMonth")
                            CommonUtil.log("AGENT", "======================")

                            val listMonth = resources.getStringArray(R.array.listOfMonth)
                            // The label takes its year from currentDate, while the id keeps the
                            // server's period string as received.
                            filterDate = RefMsg(periodeLatest, listMonth[currentMonth] + " " + currentDate.year)
                            queryMap["periode"] = filterDate.id!!

                            requireView().findViewById<TextView>(R.id.textDate).text = filterDate.text

                            callback(true)
                        } else {
                            callback(false)
                        }
                    } else {
                        callback(false)
                    }
                })
        )
    }

    /**
     * Full reload from offset 0. It hides the list behind the loader, clears any error screen and
     * blocks loadMore until the reply arrives. A reply of exactly row items moves page to row and
     * allows more loading; a shorter reply leaves page at 0 with loading off. Null data or a
     * non-success rc shows the no-connection screen, whose retry calls getData again.
     */
    internal fun getData() {
        page = 0

        queryMap["periode"] = filterDate.id!!
        queryMap["gramasi"] = filterGramasi.id!!
        queryMap["order"] = filterSort.id!!
        queryMap["page"] = page
        queryMap["row"] = row

        pageLoad = true

        requireView().findViewById<FrameLayout>(R.id.errorLayout).removeAllViews()

        requireView().findViewById<RecyclerView>(R.id.list).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE

        canLoadMore = false

        apiManager(context).doGet(session.token()!!, Path.AGENT.WINNER_LIST + CommonUtil.queryString(queryMap),
                ApiSubs(ListWinner::class.java, {
                    if (view == null) return@ApiSubs

                    requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE

                    pageLoad = false

                    if (it.rc == Constant.SUCCESS) {
                        if (it.data != null) {

                            if (it.data!!.size == row) {
                                page += row
                                canLoadMore = true
                            }

                            initView(it.data!!)
                        } else {
                            showError()
                        }
                    } else {
                        showError()
                    }

                })
        )
    }

    /**
     * Swipe-to-refresh reload that keeps the list visible. On null data or a non-success rc,
     * canLoadMore goes back to its earlier value and rm is shown as a message, so the rows already
     * shown stay usable.
     */
    private fun refreshData() {
        queryMap["periode"] = filterDate.id!!
        queryMap["gramasi"] = filterGramasi.id!!
        queryMap["order"] = filterSort.id!!
        queryMap["page"] = 0
        queryMap["row"] = row

        pageLoad = true
        // Kept so a failed refresh can restore the earlier load-more state.
        val couldLoadMore = canLoadMore
        canLoadMore = false

        apiManager(context).doGet(session.token()!!, Path.AGENT.WINNER_LIST + CommonUtil.queryString(queryMap),
                ApiSubs(ListWinner::class.java, {
                    if (view == null) return@ApiSubs

                    pageLoad = false

                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

                    if (it.rc == Constant.SUCCESS) {
                        if (it.data != null) {
                            // page is reset only once data arrives, so a failed refresh keeps the
                            // old offset for loadMore.
                            page = 0

                            if (it.data!!.size == row) {
                                page += row
                                canLoadMore = true
                            }

                            initView(it.data!!)
                        } else {
                            canLoadMore = couldLoadMore
                            context?.showInfo(requireView().findViewById(R.id.container), it.rm!!)
                        }
                    } else {
                        canLoadMore = couldLoadMore
                        context?.showInfo(requireView().findViewById(R.id.container), it.rm!!)
                    }
                })
        )
    }

    /**
     * Appends the next page, starting at the offset held in page. A progress footer shows while
     * the request runs and is removed when the reply comes. A full reply advances page by row, and
     * a short one turns canLoadMore off. Null data or a non-success rc sets canLoadMore to true,
     * so the next scroll to the bottom asks for the same offset again.
     */
    private fun loadMore() {
        pageLoad = false

        queryMap["periode"] = filterDate.id!!
        queryMap["gramasi"] = filterGramasi.id!!
        queryMap["order"] = filterSort.id!!
        queryMap["page"] = page
        queryMap["row"] = row

        // The footer change is posted to the list, so it runs after the current onScrolled
        // callback rather than inside it. Scrolling to the last position brings the spinner into
        // view.
        requireView().findViewById<RecyclerView>(R.id.list).post {
            footerAdapter.clear()
            footerAdapter.add(ProgressItem().withEnabled(false))
            requireView().findViewById<RecyclerView>(R.id.list).scrollToPosition(adapter.itemCount - 1)
        }

        apiManager(context).doGet(session.token()!!, Path.AGENT.WINNER_LIST + CommonUtil.queryString(queryMap),
                ApiSubs(ListWinner::class.java, {
                    // Cleared first, whatever the outcome, so the scroll trigger is armed again.
                    stillLoadMore = false
                    pageLoad = true

                    footerAdapter.clear()

                    if (it.rc == Constant.SUCCESS) {

                        if (it.data != null) {

                            CommonUtil.log("AGENT", "Load More...: " + it.data!!.size)

                            if (it.data!!.size == row) {
                                page += row
                                canLoadMore = true
                            } else {
                                canLoadMore = false
                            }

                            updateView(it.data!!)
                        } else {
                            canLoadMore = true
                        }

                    } else {
                        canLoadMore = true
                    }
                })
        )
    }

    /**
     * Appends without clearing, unlike initView.
     */
    private fun updateView(listWinner: ListWinner) {
        for (winner in listWinner) {
            adapter.add(WinnerItem(winner))
        }
    }

    /**
     * Replaces all rows with a first page. It also enables pull-to-refresh and brings a hidden
     * header back, except in search mode.
     */
    private fun initView(listWinner: ListWinner) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true

        if (requireView().findViewById<RelativeLayout>(R.id.header).visibility == View.GONE && !modeSearch) {
            requireView().findViewById<RelativeLayout>(R.id.header).showFromTop()
        }

        adapter.clear()

        // A reply with 0 items shows the no-winner screen instead of rows, and the adapter has
        // already been cleared above.
        if (listWinner.size == 0) {
            requireView().findViewById<FrameLayout>(R.id.errorLayout).screenInfo(context!!, R.layout.error_no_winner)
        } else {
            requireView().findViewById<FrameLayout>(R.id.errorLayout).removeAllViews()
            for (winner in listWinner) {
                adapter.add(WinnerItem(winner))
            }
        }
    }

    private fun showError() {
        requireView().findViewById<FrameLayout>(R.id.errorLayout).screenInfo(context!!, R.layout.error_no_connection) {
            getData()
        }
    }


    override fun baseView(): Int {
        return R.layout.winners
    }

    private fun showDateView() {
        // MonthView opens on currentMonth and on the index of the current year's text in
        // rangeOfYear; indexOf returns -1 if that text is absent.
        MonthView(
                context!!, currentMonth,
                rangeOfYear.indexOf(currentDate.year.toString()),
                rangeOfYear.toTypedArray()
        ) { period, started ->
            CommonUtil.log("AGENT", "Result : ${period}")

            // When started is false, the chosen period has not begun yet. The current filter
            // is kept and a message is shown.
            if (started) {
                filterDate = period

                requireView().findViewById<TextView>(R.id.textDate).text = filterDate.text

                getData()
            } else {
                context!!.showInfo(requireView().findViewById(R.id.container), "Arisan Periode ${period.text} belum dimulai")
            }
        }.show()
    }

    /**
     * Builds the list's layout manager and adapters. footerAdapter holds only the loading
     * ProgressItem and is handed together with the main adapter to MainUtil.wrapAdapter. The main
     * adapter uses stable ids and is the one set on the list.
     */
    private fun setupAdapter() {
        linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = linearLayoutManager

        footerAdapter = ItemAdapter.items()
        adapter = FastItemAdapter()
        adapter.setHasStableIds(true)

        MainUtil.wrapAdapter(footerAdapter, adapter)

        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // Fires when the last item is completely visible. On an empty list both sides are
                // -1 (RecyclerView.NO_POSITION against itemCount - 1), so only canLoadMore
                // prevents a request there. After getData, canLoadMore is false unless a full page
                // arrived.
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.itemCount - 1) {
                    //bottom of list!

                    if (canLoadMore && !stillLoadMore) {
                        // Set before loadMore starts, so scroll events arriving before the reply
                        // skip this branch.
                        stillLoadMore = true

                        loadMore()
                    }
                }
            }
        })
    }
}
