/*
 * Shows 4G and 5G signal readings (RSRP and PCI) fetched over Bluetooth for the network technology
 * passed in the "tech_status" intent extra. getRadioData shows the loader, sends one request
 * command through the shared BluetoothRtlManager and sets the title, while dataObserver reacts to
 * values that appear on that manager's two LiveData fields. In the NSA case each 4G value triggers
 * a follow-up 5G request, so both sections can end up visible. onDestroy swaps both LiveData
 * fields for fresh instances.
 */
package com.evderel.ct_android.page.rsrp

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import com.evderel.ct_android.R
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.bean.RadioData4GItem
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.blankj.utilcode.util.JsonUtils
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import kotlinx.android.synthetic.main.activity_rsrp.*
import org.json.JSONObject

class RadioDataTActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_rsrp
    }

    override fun init(savedInstanceState: Bundle?) {
        initToolbar()
        getRadioData()
    }

    override fun dataObserver() {
        BluetoothRtlManager.getInstance()?.radioData4GItemLiveData?.observe(this) {
            // The extra is read again on every emission. In the SA case neither branch matches, so
            // 4G values are ignored.
            val techStatus = intent.getStringExtra("tech_status")
            if (techStatus == getString(R.string.lte)) {
                // Only the LTE path hides the loader here. In NSA the loader stays up until the 5G
                // observer fires.
                hideLoading()
                layout_network_4g.show()
                update4GRadioInfo(it)
            } else if (techStatus == getString(R.string.nsa)) {
                // Status is compared to the localized R.string.ok text. Any other value, including
                // null, hides the 4G section.
                if (TextUtils.equals(it.Status, getString(R.string.ok))) {
                    layout_network_4g.show()
                    update4GRadioInfo(it)
                } else {
                    layout_network_4g.gone()
                }
                // The 5G request is sent after every 4G value, whether its Status was OK or not.
                BluetoothRtlManager.getInstance()?.write(
                    "SIGNAL_INFO",
                    BluetoothApiUtils.get5GInfoStr(), this
                )
            }
        }

        // The 5G value is a raw JSON string rather than a bean. The loader is hidden for any
        // reply, including failed ones.
        BluetoothRtlManager.getInstance()?.radioData5GItemLiveData?.observe(this) {
            hideLoading()
            if (TextUtils.equals(JsonUtils.getString(it, "Status"), getString(R.string.ok))) {
                update5GRadioInfo(it)
                layout_network_5g.show()
            } else {
                layout_network_5g.gone()
            }
        }
    }

    /**
     * An unrecognised or missing tech_status leaves the loader showing, sends no command and sets
     * no title.
     */
    private fun getRadioData() {
        showLoading()
        val techStatus = intent.getStringExtra("tech_status")
        if (techStatus == getString(R.string.lte)) {
            BluetoothRtlManager.getInstance()?.write(
                "CELLULAR_INFO_EX",
                BluetoothApiUtils.get4GInfoStr(), this
            )
            tv_network.text = getString(R.string.lte_fog)
        } else if (techStatus == getString(R.string.nsa)) {
            BluetoothRtlManager.getInstance()?.write(
                "CELLULAR_INFO_EX",
                BluetoothApiUtils.get4GInfoStr(), this
            )
            tv_network.text = getString(R.string.nsa)
        } else if (techStatus == getString(R.string.sa)) {
            BluetoothRtlManager.getInstance()?.write(
                "SIGNAL_INFO",
                BluetoothApiUtils.get5GInfoStr(), this
            )
            tv_network.text = getString(R.string.sa)
        }
    }

    private fun initToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    private fun update4GRadioInfo(it: RadioData4GItem) {
        tv_4g_rsrp.text = it.Result.rsrp
        tv_4g_pci.text = it.Result.pci
    }

    private fun update5GRadioInfo(item: String) {
        // When "Result" is absent the null default applies, and the 5G text views keep their
        // previous contents.
        val result: JSONObject? = JsonUtils.getJSONObject(item, "Result", null)
        if (result != null) {
            tv_5g_rsrp.text = JsonUtils.getString(result, "5g_rsrp")
            tv_5g_pci.text = JsonUtils.getString(result, "5g_pci")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // LiveData replays its last value to a new observer. Fresh instances stop a later screen
        // from receiving this screen's stale readings at once.
        BluetoothRtlManager.getInstance()?.radioData4GItemLiveData = MutableLiveData()
        BluetoothRtlManager.getInstance()?.radioData5GItemLiveData = MutableLiveData()
    }
}
