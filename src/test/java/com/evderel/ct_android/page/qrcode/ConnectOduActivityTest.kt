/*
 * Tests for the Bluetooth gate that starts the QR flow, and for its presenter. The activity reads
 * the default adapter: when it is off, it asks the system to enable it and keeps the button
 * disabled. It follows later adapter changes through a `BluetoothMonitorReceiver` that is
 * registered for the activity's lifetime. A declined request is not repeated on resume. The last
 * test drives `ConnectOduPresenter` with a fake view that only queues work, so a reply can run
 * after `onDestroy`.
 */
package com.evderel.ct_android.page.qrcode

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.widget.Button
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import com.evderel.ct_android.page.connectOdu.ConnectOduPresenter
import com.evderel.ct_android.page.connectOdu.IConnectOduView
import com.evderel.ct_android.utils.BluetoothMonitorReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ConnectOduActivityTest : OduTest() {

    @Test
    fun withBluetoothOnTheButtonOpensTheQrScreen() {
        // The adapter is not touched here, and the gate is expected to find Bluetooth on.
        val gate = open(ConnectOduActivity::class.java)
        val button = gate.findViewById<Button>(R.id.connect_btn)
        assertEquals("Already turned on", button.text.toString())
        assertTrue(button.isEnabled)

        button.performClick()
        assertEquals(StartScanCodeActivity::class.java.name, nextScreen(gate))
        // The gate finishes itself when it hands over to the QR screen.
        assertTrue(gate.isFinishing)
    }

    @Test
    fun withBluetoothOffTheButtonIsOffUntilTheAdapterTurnsOn() {
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        adapter.setEnabled(false)
        val gate = open(ConnectOduActivity::class.java)
        val button = gate.findViewById<Button>(R.id.connect_btn)
        // With the adapter off, opening the gate starts the system enable request for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(gate).nextStartedActivityForResult.intent.action)
        assertEquals("Bluetooth is not turned on", button.text.toString())
        assertFalse(button.isEnabled)

        // The shadow adapter is switched before the broadcast is sent, so the receiver sees the
        // same state through the adapter and the extra. The 100 ms wait delivers the broadcast.
        fun adapterTurns(state: Int) {
            adapter.setEnabled(state == BluetoothAdapter.STATE_ON)
            RuntimeEnvironment.getApplication().sendBroadcast(
                Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state)
            )
            idle(100)
        }
        adapterTurns(BluetoothAdapter.STATE_ON)
        assertEquals("Already turned on", button.text.toString())
        assertTrue(button.isEnabled)

        adapterTurns(BluetoothAdapter.STATE_OFF)
        assertEquals("Bluetooth is not turned on", button.text.toString())
        assertFalse(button.isEnabled)
    }

    @Test
    fun decliningToTurnBluetoothOnIsNotAskedAgainOnResumeAndClosingReleasesTheReceiver() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        // Counts only the `BluetoothMonitorReceiver` registrations on the application, which shows
        // whether the gate registered and released its receiver.
        fun receivers() = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
            .count { it.broadcastReceiver is BluetoothMonitorReceiver }
        val screen = Robolectric.buildActivity(ConnectOduActivity::class.java).setup()
        val gate = screen.get()
        val request = shadowOf(gate).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        assertEquals(1, receivers())

        // The result is delivered between pause and resume, as when the system dialog returns.
        // After a cancel, resuming must not start a second request.
        screen.pause()
        shadowOf(gate).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        screen.resume()
        assertNull(shadowOf(gate).nextStartedActivityForResult)
        assertFalse(gate.findViewById<Button>(R.id.connect_btn).isEnabled)

        // A full teardown must unregister the receiver, bringing the count from 1 to 0.
        screen.pause().stop().destroy()
        assertEquals(0, receivers())
    }

    @Test
    fun aReachabilityReplyQueuedBeforeTheViewIsGoneDoesNothing() {
        val queued = ArrayList<Runnable>()
        val view = object : IConnectOduView {
            // Tasks are queued instead of run, so a reply can be made to arrive after the
            // presenter is destroyed.
            override fun runOnMainThread(task: Runnable) { queued.add(task) }
            override fun updateConnectBtn(isConnected: Boolean) {}
            override fun showDialog(title: String, msg: String) {}
            override fun isConnected(isConnect: Boolean) {}
        }
        val presenter = ConnectOduPresenter(view, RuntimeEnvironment.getApplication())
        // The check queues exactly one task. Running it after `onDestroy` must complete without
        // touching the view, and the test passes if `run` returns normally.
        presenter.checkConnectoin(false)
        presenter.onDestroy()
        assertEquals(1, queued.size)
        queued.forEach { it.run() }
    }
}
