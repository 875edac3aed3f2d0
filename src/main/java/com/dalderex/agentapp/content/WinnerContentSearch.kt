/*
 * Fragment that shows a searchable list of winners, filtering a list handed in through its
 * arguments and then asking the server for the same query. Arguments supply the local list, the
 * filter values and the token, and must be set before the view is created. Each search first shows
 * local matches at once, then replaces them with the server's list when that list is not empty.
 */
package com.dalderex.agentapp.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalderex.agentapp.R
import com.dalderex.agentapp.item.WinnerItem
import com.dalderex.agentapp.message.ListWinner
import com.dalderex.agentapp.message.Winner
import com.dalderex.agentapp.util.apiService
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.connection.ApiObs
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.content_search.view.*

class WinnerContentSearch : Fragment() {
    private lateinit var adapter: FastItemAdapter<WinnerItem>
    private var dataSearch: ListWinner = ListWinner()
    // Filled in onViewCreated from periode, gramasi and order, with "q" set again on every server
    // search.
    private lateinit var queryMap: HashMap<String, Any>
    private val disposables = CompositeDisposable()
    private var periode = ""
    private var gramasi = ""
    private var order = ""
    private var token: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.content_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Filter values are copied here, so arguments set after the view exists do not reach later
        // queries.
        queryMap = hashMapOf()
        queryMap["periode"] = periode
        queryMap["gramasi"] = gramasi
        queryMap["order"] = order
        setupAdapter()
    }

    fun search(queryText: String) {
        CommonUtil.log("AGENT", "Search for : $queryText")
        adapter.clear()
        // Queries of two characters or fewer only clear the list, leaving visibility as it was.
        if (queryText.length > 2) {
            //search offline
            val result = mutableListOf<Winner>()
            dataSearch.forEach {
                // The !! calls throw if any of the three fields is null.
                val contain = (it.nama!!.toLowerCase().contains(queryText.toLowerCase())
                        || it.kota!!.toLowerCase().contains(queryText.toLowerCase())
                        || it.kelompok!!.toLowerCase().contains(queryText.toLowerCase()))
                CommonUtil.log("AGENT", "Find =>${it.nama!!.toLowerCase()}"
                        + " :contains => ${queryText.toLowerCase()}:Result => $contain")
                if (contain) {
                    result.add(it)
                }
            }
            CommonUtil.log("AGENT", "Result Size : ${result.size}")
            CommonUtil.log("AGENT", "Result Data : $result")
            // Local matches are shown before the server replies, so the list is never blank while
            // waiting.
            if (result.isNotEmpty()) {
                view!!.list.visibility = View.VISIBLE
                view!!.noResult.visibility = View.GONE
                result.forEach {
                    adapter.add(WinnerItem(it))
                }
            } else {
                view!!.noResult.visibility = View.VISIBLE
                view!!.list.visibility = View.GONE
            }
            // The server list replaces the local one only when it is non-empty; an empty or failed
            // reply leaves the local matches and visibility as they were.
            search(queryText) { list ->
                disposables.clear()
                if (list.isNotEmpty()) {
                    view!!.list.visibility = View.VISIBLE
                    view!!.noResult.visibility = View.GONE
                    adapter.clear()
                    list.forEach {
                        adapter.add(WinnerItem(it))
                    }
                }
            }
        }
    }

    private fun search(query: String,  onReady: (result: ListWinner) -> Unit) {
        view!!.loader.visibility = View.VISIBLE
        // Clearing cancels any request still running, so only the latest query's callback runs.
        disposables.clear()
        queryMap["q"] = query
        // Throws if no "token" argument was given.
        disposables.add(apiService(context).search(token!!, Path.AGENT.WINNER_SEARCH +
                CommonUtil.queryString(queryMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(ApiObs(ListWinner::class.java) {
                    view!!.loader.visibility = View.GONE
                    var list = ListWinner()
                    // A non-success code or missing data becomes an empty list, so the caller
                    // needs no separate error path.
                    if (it.rc == Constant.SUCCESS && it.data != null) {
                        list = it.data!!
                    }
                    onReady(list)
                })
        )
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // Throws if "data" is missing, because a null cannot be cast to the non-null ListWinner.
        dataSearch = args?.getSerializable("data") as ListWinner
        periode = args!!.getString("periode", "")
        gramasi = args.getString("gramasi", "")
        order = args.getString("order", "")
        // No default here, unlike the filters, so a missing token stays null.
        token = args.getString("token")
        CommonUtil.log("AGENT", "setArguments : $dataSearch")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending request so its callback cannot touch a destroyed view.
        disposables.clear()
    }

    private fun setupAdapter() {
        view!!.list.layoutManager = LinearLayoutManager(context)
        // The adapter is created here, so search must not be called before onViewCreated.
        adapter = FastItemAdapter()
        view!!.list.adapter = adapter
    }
}
