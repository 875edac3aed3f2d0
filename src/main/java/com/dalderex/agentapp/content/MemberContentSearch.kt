/*
 * Fragment that searches members two ways: it filters the ListMember given through setArguments
 * locally, then asks the API for matches and, when the server returns any, replaces the local rows
 * with them. setArguments must run before onViewCreated, which copies the filter fields into
 * queryMap and builds the adapter, and search needs both. Tapping a row opens MemberDetail, and
 * each row's callback opens a WhatsApp chat or a dialer for the member's phone. One
 * CompositeDisposable holds at most the latest request and is cleared on each new query and when
 * the view is destroyed.
 */
package com.dalderex.agentapp.content

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalderex.agentapp.R
import com.dalderex.agentapp.activity.MemberDetail
import com.dalderex.agentapp.item.ReferralItem
import com.dalderex.agentapp.message.ListMember
import com.dalderex.agentapp.message.Member
import com.dalderex.agentapp.util.apiService
import com.dalderex.agentapp.util.showInfo
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.connection.ApiObs
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.mikepenz.fastadapter.listeners.OnClickListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MemberContentSearch : Fragment() {
    private var downline = 0
    private var arisan = 0
    private var pembayaran = 0
    private var order = "name"
    /**
     * Built in onViewCreated from the filter fields, so the filters sent are those set before the
     * view was created; only "q" changes per request.
     */
    private lateinit var queryMap: HashMap<String, Any>
    private lateinit var adapter: FastItemAdapter<ReferralItem>
    private var token: String? = null
    /**
     * Local data that search filters before the server answers; replaced from the "data" argument
     * in setArguments.
     */
    private var dataSearch = ListMember()
    /**
     * Shared by the private search, its result callback and onDestroyView; clear() disposes the
     * held request but leaves the container usable for the next one.
     */
    val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.content_search, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        queryMap = HashMap()
        queryMap["downline"] = downline
        queryMap["arisan"] = arisan
        queryMap["pembayaran"] = pembayaran
        queryMap["order"] = order

        setupAdapter()
    }

    fun search(queryText: String) {
        CommonUtil.log("AGENT","Search for : $queryText")
        adapter.clear()
        // Queries of two characters or fewer only empty the list; from three characters on, both
        // the local filter and the server request run.
        if (queryText.length  > 2){
            val filteredModelList = mutableListOf<Member>()
            for (model in dataSearch) {
                val text: String = model.nama!!.toLowerCase()
                // A member matches if the lower-cased query occurs in nama, in kota, or in
                // totalTagihan truncated to an integer, so "150" matches a totalTagihan of
                // 150000.0; nama and kota must be non-null.
                val contain = text.contains(queryText.toLowerCase()) || model.kota!!.toLowerCase().contains(queryText.toLowerCase()) || model.totalTagihan.toInt().toString().toLowerCase().contains(queryText.toLowerCase())
                CommonUtil.log("AGENT","Find =>${model.nama!!.toLowerCase()} :contains => ${queryText.toLowerCase()}:Result => $contain")
                if (contain) {
                    filteredModelList.add(model)
                }
            }

            CommonUtil.log("AGENT","Result Size : ${filteredModelList.size}")
            CommonUtil.log("AGENT","Result Data : $filteredModelList")
            if (filteredModelList.isNotEmpty()){
                requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.noResult).visibility = View.GONE
                for (p in filteredModelList) {
                    adapter.add(
                        ReferralItem(p) { member, sourceView ->
                            var text: String = if (member.phone != null) member.phone!! else ""
                            // Normalizes the phone: a leading "+" is dropped, then a leading "0"
                            // becomes "62", so "0812-345" gives "62812-345"; a null phone gives an
                            // empty string.
                            if (text.startsWith("+")) {
                                text = text.substring(1)
                            }
                            if (text.startsWith("0")) {
                                text = "62" + text.substring(1)
                            }

                            if (sourceView == 0) {
                                try {
                                    val sendIntent = Intent(Intent.ACTION_MAIN)
                                    sendIntent.component = ComponentName(
                                        "com.whatsapp",
                                        "com.whatsapp.Conversation"
                                    )
                                    sendIntent.putExtra("jid", "${PhoneNumberUtils.stripSeparators(text)}@s.whatsapp.net")
                                    startActivity(sendIntent)
                                } catch (e: Exception) {
                                    showInfo(context!!, requireView().findViewById<FrameLayout>(R.id.container), "Applikasi Whatsapp Tidak ditemukan")
                                }
                            } else if (sourceView == 1) {
                                // sourceView 1 offers the tel: URI through a chooser instead of
                                // dialing directly.
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse("tel:$text")
                                startActivityForResult(Intent.createChooser(intent, "Choose : "), 0)
                            }
                        }
                    )
                }
            }else{
                requireView().findViewById<AppCompatTextView>(R.id.noResult).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.list).visibility = View.GONE
            }
            // The server request runs after the local pass; its callback replaces the rows only
            // when the result is non-empty, so an empty answer leaves the local matches and their
            // visibility as they were.
            search(queryText){
                // The request has finished, so it no longer needs to be held.
                disposables.clear()
                if (it.isNotEmpty()){
                    requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.noResult).visibility = View.GONE
                    adapter.clear()
                    for (p in it) {
                        adapter.add(
                            ReferralItem(p) { member, sourceView ->
                                var text: String = if (member.phone != null) member.phone!! else ""
                                // Same phone normalization and actions as the locally matched
                                // rows.
                                if (text.startsWith("+")) {
                                    text = text.substring(1)
                                }
                                if (text.startsWith("0")) {
                                    text = "62" + text.substring(1)
                                }

                                if (sourceView == 0) {
                                    try {
                                        val sendIntent = Intent(Intent.ACTION_MAIN)
                                        sendIntent.component = ComponentName(
                                            "com.whatsapp",
                                            "com.whatsapp.Conversation"
                                        )
                                        sendIntent.putExtra("jid", "${PhoneNumberUtils.stripSeparators(text)}@s.whatsapp.net")
                                        startActivity(sendIntent)
                                    } catch (e: Exception) {
                                        showInfo(context!!, requireView().findViewById<FrameLayout>(R.id.container), "Applikasi Whatsapp Tidak ditemukan")
                                    }
                                } else if (sourceView == 1) {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = Uri.parse("tel:$text")
                                    startActivityForResult(Intent.createChooser(intent, "Choose : "), 0)
                                }
                            }
                        )
                    }
                }

            }
        }
    }

    private fun search(query: String, callback: (result: ListMember) -> Unit) {
        // The loader stays visible until the ApiObs callback hides it.
        requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
        // Disposes any request still in flight, so only the response for the latest query reaches
        // a callback.
        disposables.clear()
        // queryMap is reused across calls, so "q" overwrites the previous query while the filter
        // keys stay.
        queryMap["q"]=query
        disposables.add(
            context.apiService().search(token!!, Path.AGENT.MEMBER_SEARCH + CommonUtil.queryString(queryMap)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(ApiObs(ListMember::class.java, {
                    requireView().findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
                    // A non-success rc or missing data falls back to an empty ListMember, which
                    // the caller treats as no server result.
                    callback.invoke(if(it.rc==Constant.SUCCESS && it.data != null) it.data else ListMember())
                }))
        )
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // args must be non-null and hold a ListMember under "data"; missing int keys read as 0 and
        // a missing "order" as "name".
        dataSearch = args?.getSerializable("data") as ListMember
        downline = args!!.getInt("downline")
        arisan = args.getInt("arisan")
        pembayaran = args.getInt("pembayaran")
        order = args.getString("order", "name")
        // Must be non-null before the first query of three or more characters, since the private
        // search unwraps it with !!.
        token = args.getString("token")
        CommonUtil.log("AGENT","setArguments : $dataSearch")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending request so its callback, which calls requireView, doesn't run after
        // the view is gone.
        disposables.clear()
    }

    private fun setupAdapter() {
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)
        adapter = FastItemAdapter()
        // Tapping a row body opens MemberDetail with the row's Member under "model", separate from
        // the chat and call actions.
        adapter.withOnClickListener(object : OnClickListener<ReferralItem>{
            override fun onClick(view: View?, adapter: IAdapter<ReferralItem>, item: ReferralItem, position: Int): Boolean {
                val intent = Intent(context, MemberDetail::class.java)
                intent.putExtra("model", item.model)
                startActivity(intent)
                // Returning true marks the click as consumed.
                return true
            }
        })
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
    }
}
