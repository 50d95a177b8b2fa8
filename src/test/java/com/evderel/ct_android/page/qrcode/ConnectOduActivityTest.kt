package com.evderel.ct_android.page.qrcode

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.widget.Button
import com.evderel.ct_android.OduTest
import com.evderel.ct_android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ConnectOduActivityTest : OduTest() {

    @Test
    fun withBluetoothOnTheButtonOpensTheQrScreen() {
        val gate = open(ConnectOduActivity::class.java)
        val button = gate.findViewById<Button>(R.id.connect_btn)
        assertEquals("Already turned on", button.text.toString())
        assertTrue(button.isEnabled)

        button.performClick()
        assertEquals(StartScanCodeActivity::class.java.name, nextScreen(gate))
        assertTrue(gate.isFinishing)
    }

    @Test
    fun withBluetoothOffTheButtonIsOffUntilTheAdapterTurnsOn() {
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        adapter.setEnabled(false)
        val gate = open(ConnectOduActivity::class.java)
        val button = gate.findViewById<Button>(R.id.connect_btn)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(gate).nextStartedActivityForResult.intent.action)
        assertEquals("Bluetooth is not turned on", button.text.toString())
        assertFalse(button.isEnabled)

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
}
