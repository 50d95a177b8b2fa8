/*
 * Checks how BluetoothApiUtils frames requests for the link. Each chunk starts with a
 * ten-character header made of the message id, the chunk count and the chunk number, each two
 * digits, then a CRLF. The JSON request follows the header. A request longer than mtuSize is cut
 * into numbered chunks.
 */
package com.evderel.ct_android.blue

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BluetoothApiUtilsTest {

    /**
     * mtuSize and messageId are static, shared by every test in the run, so they go back to 450
     * and 0 here rather than keep what this test left.
     */
    @After
    fun restore() {
        BluetoothApiUtils.mtuSize = 450
        BluetoothApiUtils.messageId = 0
    }

    @Test
    fun shortCommandIsOneChunkWithItsOwnIdAndIdsWrapAfter99() {
        BluetoothApiUtils.messageId = 7
        val chunks = BluetoothApiUtils.getLteStatusStr()
        assertEquals(1, chunks.size)
        assertEquals("07,01,01\r\n", chunks[0].substring(0, 10))
        assertEquals("/restful/lte/status_info_ex", JSONObject(chunks[0].substring(10)).getString("RestfulCmd"))

        // A call uses the current id and the next call gets the following one. After 99 this is
        // 00, so ids wrap within two digits.
        BluetoothApiUtils.messageId = 99
        assertEquals("99,01,01\r\n", BluetoothApiUtils.getSignalInfoStr()[0].substring(0, 10))
        assertEquals("00,01,01\r\n", BluetoothApiUtils.getSignalInfoStr()[0].substring(0, 10))
    }

    @Test
    fun longCommandIsCutIntoNumberedChunksThatJoinBackToTheRequest() {
        // With a 40-character payload per chunk, the login JSON needs more than two chunks. Every
        // chunk but the last carries exactly 40 characters after its header, and the first of N
        // reads "12,NN,01".
        BluetoothApiUtils.mtuSize = 40
        BluetoothApiUtils.messageId = 12
        val chunks = BluetoothApiUtils.getLoginStr("Login", "admin", "\$2a\$10\$abcdefghijklmnopqrstuv")
        val count = chunks.size
        assertEquals(true, count > 2)
        chunks.forEachIndexed { i, chunk ->
            assertEquals(String.format("12,%02d,%02d\r\n", count, i + 1), chunk.substring(0, 10))
            if (i < count - 1) assertEquals(40, chunk.length - 10)
        }
        // Removing each header and joining the payloads in order must give back one valid JSON
        // request.
        val request = JSONObject(chunks.joinToString("") { it.substring(10) })
        assertEquals("/auth.fcgi", request.getString("RestfulCmd"))
        assertEquals("POST", request.getString("HttpMethod"))
        assertEquals("admin", request.getJSONObject("Data").getString("UserName"))
    }

    @Test
    fun aPasswordWithAQuoteAndABackslashStaysInItsField() {
        // A quote and a backslash must be escaped in the JSON so that parsing returns the same
        // password. The Data object is expected to hold just these three keys, in this order.
        val request = BluetoothApiUtilsCopy.getLoginStr("Login", "admin", "my\"pass\\word")
        val data = JSONObject(request.chunked(85).joinToString("") { it.substring(10) }).getJSONObject("Data")
        assertEquals("my\"pass\\word", data.getString("UserPW"))
        assertEquals(listOf("AuthCmd", "UserName", "UserPW"), data.keys().asSequence().toList())
    }
}
