/*
 * Shows a device's IPv4 and IPv6 network details, fetched over Bluetooth, as pairs of title and
 * value rows. init collects the layout's leaf views, then getNetData shows loading and sends the
 * IPv4 request, whose payload depends on the MODEL preference. A good IPv4 reply fills its rows
 * and triggers the IPv6 request; the IPv6 reply or a failure ends loading. After each fill, a
 * posted pass checks each title/value pair. Values too wide to fit are blanked, given an arrow and
 * made to open InternetInfoResultActivity with the full text kept in result_map.
 */
package com.evderel.ct_android.page.internet_information

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData

import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.bean.Ipv4Item
import com.evderel.ct_android.bean.Ipv6Item
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.nx.kv.commonutils.PrefUtils

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_internetinfo.*
import org.jetbrains.anko.startActivity

class InternetInfoActivity : BaseActivity() {
    /**
     * Leaf views that have an id, in layout order; the overlap pass reads them as consecutive
     * pairs (title at an even index, its value next), so the layout must keep each title directly
     * before its value.
     */
    var allTxtView: ArrayList<View> = ArrayList()
    /**
     * Full value text keyed by value-view id, saved when a value is blanked; read to restore it
     * before remeasuring and when its row is clicked.
     */
    private val result_map: MutableMap<Int, String> = HashMap()
    private var errorDialog: AlertDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_internetinfo
    }

    /**
     * Views are collected before the request is sent, since any reply runs the overlap pass over
     * allTxtView.
     */
    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        initializeErrorDialog()
        putAllViewintoArray(root)
        getNetData()
    }

    override fun dataObserver() {
        // On an ok IPv4 reply the IPv6 request is sent only now, so the two requests go out one
        // after the other and loading stays shown until the IPv6 reply or a failure arrives; the
        // status match ignores case.
        BluetoothRtlManager.getInstance()?.ipv4ItemLiveData?.observe(this) { ipv4Item ->
            if (ipv4Item.Status.equals(getString(R.string.ok),true)) {
                // MODEL defaults to 1 when unset; 1 selects the 6300 payload builder, 2 and 3 the
                // other, and any other value sends no IPv6 request.
                when (PrefUtils.get("MODEL", 1)){
                    1 -> {
                        BluetoothRtlManager.getInstance()?.write("IPV6_INFO", BluetoothApiUtils.get6300IPv6InfoStr(), this)
                    }

                    2 ,3 ->{
                        BluetoothRtlManager.getInstance()?.write("IPV6_INFO", BluetoothApiUtils.getIPv6InfoStr(), this)
                    }
                }
                updateinfo_v4(ipv4Item)
            } else {
                // No IPv6 request follows a non-ok IPv4 status, so loading ends here.
                hideLoading()
            }
        }
        BluetoothRtlManager.getInstance()?.ipv6ItemLiveData?.observe(this) { ipv6Item ->
            hideLoading()
            // Unlike the IPv4 check, this comparison is case-sensitive.
            if (TextUtils.equals(ipv6Item.Status, getString(R.string.ok))) {
                updateinfo_v6(ipv6Item)
            }
        }
        // A failure only ends loading; the rows keep whatever text they already had.
        BluetoothRtlManager.getInstance()?.ipInfoFailItemLiveData?.observe(this) { ipInfoFailItem ->
            hideLoading()
        }
    }

    private fun getNetData() {
        showLoading()
        when (PrefUtils.get("MODEL", 1)){
            1->{
                BluetoothRtlManager.getInstance()?.write("IPV4_INFO", BluetoothApiUtils.get6300IPv4InfoStr(), this)
            }
            2,3->{
                BluetoothRtlManager.getInstance()?.write("IPV4_INFO", BluetoothApiUtils.getIPv4InfoStr(), this)
            }

        }

    }

    private fun initToolbar() {
            toolbar.setNavigationOnClickListener {
                finish()
                ensureViewNoOverlay()
            }
    }


    private fun updateinfo_v4(infoBean_v4: Ipv4Item) {
        txt_ip_v4.text = infoBean_v4.Result.ip
        txt_submask_v4.text = infoBean_v4.Result.netmask
        txt_primarydns_v4.text = infoBean_v4.Result.primary_dns
        txt_secondarydns_v4.text = infoBean_v4.Result.secondary_dns
        txt_gateway_v4.text = infoBean_v4.Result.gateway
        // The connectivity_type from the reply is looked up in the describe table rather than
        // shown as received.
        txt_connectiontype_v4.text = internetInfoV4Describe.CONNECTIVITY_TYPE[infoBean_v4.Result.connectivity_type]
        // New text can change widths, so the overlap pass runs again after every fill.
        ensureViewNoOverlay()
    }

    private fun updateinfo_v6(infoBean_v6: Ipv6Item) {
        txt_ip_v6.text = infoBean_v6.Result.ip
        txt_prefixlength_v6.text = infoBean_v6.Result.plen
        txt_prefixdaddress_v6.text = infoBean_v6.Result.pd_addr
        txt_prefixdlength_v6.text = infoBean_v6.Result.pd_len
        txt_primarydns_v6.text = infoBean_v6.Result.primary_dns
        txt_secondarydns_v6.text = infoBean_v6.Result.secondary_dns
        txt_gateway_v6.text = infoBean_v6.Result.gateway
        txt_connectiontype_v6.text = internetInfoV6Describe.CONNECTIVITY_TYPE[infoBean_v6.Result.connectivity_type]
        ensureViewNoOverlay()
    }

    /**
     * Builds screen-space rectangles from each view's on-screen position and measured size and
     * reports whether they share any area; e.g. a title at x 0 to 300 and a value at x 250 to 400
     * overlap on 250 to 300, while a value starting exactly at 300 does not.
     */
    private fun isViewOverlapping(firstView: View, secondView: View): Boolean {
        val firstPosition = IntArray(2)
        val secondPosition = IntArray(2)

        firstView.getLocationOnScreen(firstPosition)
        secondView.getLocationOnScreen(secondPosition)
        val rectFirstView = Rect(
            firstPosition[0],
            firstPosition[1],
            firstPosition[0] + firstView.measuredWidth,
            firstPosition[1] + firstView.measuredHeight
        )
        val rectSecondView = Rect(
            secondPosition[0],
            secondPosition[1],
            secondPosition[0] + secondView.measuredWidth,
            secondPosition[1] + secondView.measuredHeight
        )
        return rectFirstView.intersect(rectSecondView)
    }

    private fun ensureTwoViewNoOverlay(firstView: View, secondView: View) {
        firstView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        ) //这句话说明:在xml设置 				android:layout_width="wrap_content"; 时,测量宽度,没有这句话,宽度会填充屏幕
        // A value an earlier pass hid (blank, with the arrow) is put back, so it is measured again.
        if (secondView.background != null && (secondView as TextView).text.isEmpty()) secondView.text = result_map[secondView.id]
        // The value is also measured at its natural width, so the check uses the width its full
        // text needs.
        secondView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Click handling and the arrow are cleared first, so a value that now fits loses the
        // earlier collapsed state; both are set again only if the views still overlap.
        removeOnclickListener(firstView, secondView);
        secondView.background = null;
        if (isViewOverlapping(firstView, secondView)) {
            // The arrow background also marks the value as collapsed, which the restore step above
            // tests on the next pass.
            secondView.background = resources.getDrawable(R.drawable.ic_enter)
            addOnClickListener(firstView, secondView)
        }
    }

    /**
     * Depth-first: groups are recursed into rather than added, and views with no id (-1) are
     * skipped.
     */
    private fun putAllViewintoArray(linearLayout: ViewGroup) {
        val count = linearLayout.childCount
        for (i in 0 until count) {
            val child = linearLayout.getChildAt(i)
            if (child is ViewGroup) {
                putAllViewintoArray(child)
            } else if (child != null && child.id != -1) {
                allTxtView.add(child)
            }
        }
    }

    private fun addOnClickListener(firstview: View, secondview: View) {
        val mView = secondview.parent as View
        val txt_title = (firstview as TextView).text.toString()
        var txt_result = ""
        txt_result = (secondview as TextView).text.toString()
        // The click reads the map, not the captured text, so a later value for the same row
        // replaces what opens.
        result_map[secondview.id] = txt_result
        // The value is blanked so only the arrow shows in the row.
        secondview.setText("")
        // The listener goes on the value's parent, so the whole row is clickable.
        mView.setOnClickListener {
            val bundle = Bundle()
            bundle.clear()
            bundle.putString("title", txt_title)
            bundle.putString("result", result_map[secondview.id])
            // The title and result keys inside bundle_result are the ones
            // InternetInfoResultActivity reads.
            startActivity<InternetInfoResultActivity>("bundle_result" to bundle)
        }
    }

    private fun removeOnclickListener(firstview: View, secondview: View) {
            val mView = secondview.parent as View
            mView.setOnClickListener(null)
    }

    private fun ensureViewNoOverlay() {
        // Posted so the pass runs after pending layout, when on-screen positions are current;
        // allTxtView must hold at least one view.
        allTxtView[0].post {
            // Pairs are (0,1), (2,3) and so on.
            for (i in 0 until allTxtView.size step 2) {
                val baseView: View = allTxtView[i]
                val subbaseView: View = allTxtView[i + 1]
                ensureTwoViewNoOverlay(baseView, subbaseView)
            }
        }
    }

    private fun initializeErrorDialog() {
        errorDialog = AlertDialog.Builder(this)
            .setTitle("")
            .setMessage("")
            .create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Fresh LiveData instances replace the old ones, so the replies posted for this screen are
        // not replayed to an observer registered on these fields later.
        BluetoothRtlManager.getInstance()?.ipv4ItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.ipv6ItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.ipInfoFailItemLiveData = MutableLiveData()
    }
}
