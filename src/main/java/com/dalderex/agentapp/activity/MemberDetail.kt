/*
 * Shows one member's details from a Member passed in the launching intent under "model". It fills
 * the profile header directly, fetches a billing summary from the API into a header that starts
 * hidden, and builds a two-tab pager of fragments. onCreate must call setContentView and create
 * the Session before getSummary, because the request needs the session token and its result writes
 * into the layout's views. Both tab fragments receive the member id as an int in one shared
 * Bundle. A page listener loads each fragment the first time its page is selected.
 */
package com.dalderex.agentapp.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.dalderex.agentapp.R
import com.dalderex.agentapp.content.MemberArisan
import com.dalderex.agentapp.content.MemberTagihan
import com.dalderex.agentapp.message.Member
import com.dalderex.agentapp.message.MemberSummary
import com.dalderex.agentapp.util.Session
import com.dalderex.agentapp.util.apiManager
import com.dalderex.agentapp.util.setDotTagihan
import com.dalderex.agentapp.util.userPict
import com.dalderex.common.CommonUtil
import com.dalderex.common.Constant
import com.dalderex.common.Path
import com.dalderex.common.adapter.ViewPagerAdapter
import com.dalderex.common.base.BaseFragment
import com.dalderex.common.connection.ApiSubs
import java.math.BigDecimal
import kotlinx.android.synthetic.main.member_detail.*

class MemberDetail: AppCompatActivity() {

    private lateinit var session: Session
    private lateinit var dataMember: Member
    private lateinit var pagerAdapter: ViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.member_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setNavigationOnClickListener { onBackPressed() }

        session = Session(this)

        // The cast throws if the extra is missing or is not a Member, so the activity cannot start
        // without it.
        dataMember = intent.getSerializableExtra("model") as Member

        getSummary()

        setupDataUser()
        setupViewPager()
    }

    private fun getSummary(){

        // The header stays hidden until initSummary runs; an error response finishes the activity
        // before that happens.
        headerInfo.visibility = View.GONE

        apiManager().doGet(session.token()!!, Path.AGENT.MEMBER_SUMMARY + dataMember.idMember?.toInt(), ApiSubs(MemberSummary::class.java, {rst ->
            if (rst.rc == Constant.SUCCESS){
                if (rst.data != null){
                    initSummary(rst.data)
                }else{
                    // A success response with no data still shows the header, filled with zeros.
                    initSummary(MemberSummary(0, BigDecimal(0), 0.0, 0.0, 0.0, 0.0))
                }
            }else{
                // rm!! throws if an error response carries no message.
                Toast.makeText(this, rst.rm!!, Toast.LENGTH_LONG).show()
                finish()
            }
        }))

    }

    private fun initSummary(data: MemberSummary){

        headerInfo.visibility = View.VISIBLE

        // toLong() drops any fraction, so a total of 1250.9 is formatted as 1250.
        total.text = CommonUtil.nominalFormatPlain(data.totalTagihan.toLong())
        minPayment.text = CommonUtil.nominalFormatPlain(data.minimumTagihan.toLong())
        // A null totalRegistrasi sets the text to null instead of a formatted zero.
        registrasi.text = data.totalRegistrasi?.let { CommonUtil.nominalFormatPlain(it.toLong()) }
        arisan.text = CommonUtil.nominalFormatPlain(data.totalTagihanArisan.toLong())
        infaq.text = CommonUtil.nominalFormatPlain(data.totalTagihanInfaq.toLong())

    }

    @SuppressLint("SetTextI18n")
    private fun setupDataUser(){
        pictView.userPict(dataMember.attachmentPath, dataMember.nama!!, pictText)
        idMember.text = "#${dataMember.idMember}"
        name.text = dataMember.nama
        city.text = dataMember.kota
        phone.text = dataMember.phone
        dotContent.setDotTagihan(dataMember.dotTagihanRegistrasi)
    }

    private fun setupViewPager(){
        val bundle = Bundle()
        // Throws if idMember is null.
        bundle.putInt("idMember", dataMember.idMember!!.toInt())

        pagerAdapter = ViewPagerAdapter(supportFragmentManager)

        // The first page is loaded at once. The second waits for the page listener.
        val tagihan = MemberTagihan().load(true)
        tagihan.arguments = bundle
        pagerAdapter.addFragment(tagihan)

        val arisan = MemberArisan()
        arisan.arguments = bundle
        pagerAdapter.addFragment(arisan)

        pager.adapter = pagerAdapter

        tabLayout.setupWithViewPager(pager)
        // Titles are set by index after setupWithViewPager, so they must follow the addFragment
        // order.
        tabLayout.getTabAt(0)?.setText(R.string.tagihan)
        tabLayout.getTabAt(1)?.setText(R.string.arisan)

        // Load a page's fragment the first time it is selected
        pager.addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                val frag = pagerAdapter.getItem(position)

                if (frag is BaseFragment){
                    // The loaded flag prevents a reload when the user returns to a page. Pages
                    // that are not BaseFragment are ignored.
                    if (!frag.loaded){
                        frag.load(true).show()
                    }
                }

            }

        })

    }


}
