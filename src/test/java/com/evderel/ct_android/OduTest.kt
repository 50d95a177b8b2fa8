package com.evderel.ct_android

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.evderel.ct_android.base.BaseActivity
import com.evderel.ct_android.blue.BluetoothApiUtils
import com.evderel.ct_android.blue.BluetoothInterface
import com.evderel.ct_android.blue.BluetoothRtlManager
import com.evderel.ct_android.helper.BaseProgressBar
import com.evderel.odustandin.OduStandIn
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.nx.kv.commonutils.PrefUtils
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * Base of the job tests: a fresh ODU stand-in, Bluetooth on, the app's permissions granted, and
 * the manager's replies reset, as after a new start of the app.
 */
@RunWith(RobolectricTestRunner::class)
abstract class OduTest {

    @Before
    fun startFresh() {
        OduStandIn.reset()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // BLUETOOTH and BLUETOOTH_ADMIN are install-time permissions: Android grants them with the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
        )
        BluetoothRtlManager.getInstance().resetLiveData()
        BluetoothApiUtils.messageId = 0
        OduApplication.isNeedShowOduNotFound = false
        OduApplication.isLogin = false
        // The app's Rx timers (interval, timer) run on the test clock, which idle() moves.
        RxJavaPlugins.setComputationSchedulerHandler { rxTime }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Spinners as on a phone: picking the entry that is already selected reports nothing.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    private val rxTime = TestScheduler()

    /** Lets the app, the FastBle replacement and the ODU stand-in run for this long. */
    fun idle(ms: Long = 3000) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 50L)
            rxTime.advanceTimeBy(step, TimeUnit.MILLISECONDS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        }
    }

    /** Saves the ODU of the stand-in as the one the app knows, for the chosen model. */
    fun saveOdu(model: Int, modelName: String, macSsid: String) {
        PrefUtils.put("MODEL", model)
        PrefUtils.put("MODEL_NAME", modelName)
        PrefUtils.put("MAC_SSID", macSsid)
        PrefUtils.put("MAC_ADDRESS", OduStandIn.get().mac())
    }

    /**
     * Links the app to the saved ODU through the manager's scan, as its connect screens do;
     * onConnected runs when the manager reports success.
     */
    fun connect(from: BaseActivity, onConnected: () -> Unit = {}) {
        BluetoothRtlManager.getInstance().scanBlue(from, object : BluetoothInterface {
            override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) = onConnected()
            override fun onDisConnected(isActiveDisConnected: Boolean, bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {}
            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {}
        })
        idle(5000)
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Opens the screen that [from] started last, as Android would. */
    fun openNext(from: Activity): Activity {
        val next = shadowOf(from).nextStartedActivity
        return open(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
    }

    fun nextScreen(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    /** Holds a QR code of [text] before the scanner (the picture qr.image names). */
    fun qrCode(text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val picture = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            picture.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        val file = File.createTempFile("qr-code", ".png").apply { deleteOnExit() }
        ImageIO.write(picture, "png", file)
        System.setProperty("qr.image", file.path)
    }

    /** Whether a screen's loading overlay is up. */
    fun loadingShown() = ShadowDialog.getShownDialogs().any { it is BaseProgressBar && it.isShowing }

    /** The text of the last toast shown: ToastUtils puts it in a view of its own. */
    fun lastToast(): String? = ShadowToast.getLatestToast()?.view
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
