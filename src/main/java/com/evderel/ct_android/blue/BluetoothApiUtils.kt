/*
 * Builds the request strings that are sent to the device over Bluetooth. Most builders assemble a
 * JSON envelope with a RestfulCmd path, an HttpMethod and, for writes, a Data object, then pass it
 * to getSplitCmd. getSplitCmd cuts the envelope into chunks of at most mtuSize characters and puts
 * a header on each one with a shared message id, the chunk count and the one-based chunk index.
 * messageId and mtuSize live in the companion object, so every call shares them, and each split
 * command takes the next id. A few builders return one unsplit string that starts with a method
 * line. Free-text values pass through jsonText before they are placed between quotes.
 */
package com.evderel.ct_android.blue

import com.blankj.utilcode.util.LogUtils
import com.google.gson.GsonBuilder

/**
 * Holds only a companion object, so every builder is called on the class name without creating an
 * instance.
 */
class BluetoothApiUtils {

    companion object {

        /**
         * 多包
         */
        var messageId = 0

        /**
         * Maximum number of payload characters per chunk, not counting the header. It counts
         * UTF-16 characters of the string, not encoded bytes. It must be positive because
         * getSplitCmd divides by it, and a change applies to every later split.
         */
        var mtuSize = 450

        /**
         * Gson is used here only to escape strings. With HTML escaping disabled, characters such
         * as <, > and & stay literal. For example, a"b becomes a\"b once jsonText strips the outer
         * quotes. A null value becomes the four letters null, because the string template formats
         * it first.
         */
        private val jsonWriter = GsonBuilder().disableHtmlEscaping().create()

        /**
         * The text of value as it stands between the quotes of a JSON string: quotes, backslashes
         * and control characters are escaped, the rest is kept as it is.
         */
        fun jsonText(value: String?): String = jsonWriter.toJson("$value").let { it.substring(1, it.length - 1) }

        /**
         * Only the user name and password go through jsonText. AuthCmd is inserted as given, so it
         * must not hold characters that JSON requires to be escaped.
         */
        fun getLoginStr(AuthCmd: String, UserName: String, UserPW: String): List<String> {
            // The user name and password are escaped, so the body stays valid JSON whatever they
            // hold. The CRLF after "Data": is JSON whitespace, so the body still parses.
            return getSplitCmd("{\"RestfulCmd\":\"/auth.fcgi\",\"HttpMethod\":\"POST\",\"Data\":\r\n" +
                    "{\"AuthCmd\":\"" + AuthCmd + "\",\"UserName\":\"" + jsonText(UserName) + "\",\"UserPW\":\"" + jsonText(UserPW) + "\"}" +
                    "}")
        }


        /**
         * Like the other parameterless getters, this sends a fixed GET envelope with no Data
         * member, but each call still takes a new message id.
         */
        fun getLteStatusStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/status_info_ex\",\"HttpMethod\":\"GET\"}")
        }

        fun getSignalInfoStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/signal_info\",\"HttpMethod\":\"GET\"}")
        }

        fun getESimProfileStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/euicc/profile_info\",\"HttpMethod\":\"GET\"}")
        }

        /**
         * enable is inserted raw and only the PIN is escaped, so enable must already be JSON-safe
         * text.
         */
        fun putSimPinStatusStr(enable: String, pin_code: String): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/sim_pin_lock\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                    "{\"enable\":\"" + enable + "\",\"pin_code\":\"" + jsonText(pin_code) + "\"}" +
                    "}")
        }

        fun getUnlockPinStr(pin_code: String): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/sim_unlock_pin\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                    "{\"pin_code\":\"" + jsonText(pin_code) + "\"}" +
                    "}")
        }

        /**
         * Both codes are escaped, so a PIN or PUK containing quotes or backslashes still produces
         * valid JSON.
         */
        fun getUnlockPukStr(new_pin_code: String, puk_code: String): List<String> {

            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/sim_unlock_puk\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                    "{\"new_pin_code\":\"" + jsonText(new_pin_code) + "\",\"puk_code\":\"" + jsonText(puk_code) + "\"}" +
                    "}")
        }


        /**
         * The 6300 variants differ from getIPv4InfoStr and getIPv6InfoStr only in the CMGR path
         * segment, which replaces qcmap.
         */
        fun get6300IPv4InfoStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/CMGR/v4_internet_info\",\"HttpMethod\":\"GET\"}")
        }

        fun get6300IPv6InfoStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/CMGR/v6_internet_info\",\"HttpMethod\":\"GET\"}")
        }

        fun getIPv4InfoStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/qcmap/v4_internet_info\",\"HttpMethod\":\"GET\"}")
        }

        fun getIPv6InfoStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/qcmap/v6_internet_info\",\"HttpMethod\":\"GET\"}")
        }

        /** APN Setting */
        //uim 下面apn信息
        fun getAPNSettingSimInfoStr(): List<String> {
            // Produces the same envelope as getAPNSettingProfileInfoStr, because both read
            // /restful/lte/apn with GET.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/apn\",\"HttpMethod\":\"GET\"}")
        }

        //esim 下面apn信息
        fun getESimAPNSettingSimInfoStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/auto\",\"HttpMethod\":\"GET\"}")
        }

        fun putESimAPNSettingSimInfoStr(auto: String?, type: String?): List<String> {
            // auto and type may be null. Kotlin string concatenation turns a null into the text
            // null, which is sent inside the quotes.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/auto\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                    "{\"auto\":\"" + auto + "\",\"type\":\"" + type + "\"}" +
                    "}")
        }

        //uim 下面Profile list(apn name ...)
        fun getAPNSettingProfileInfoStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/apn\",\"HttpMethod\":\"GET\"}")
        }

        //esim 下面Profile list(apn name ...)
        fun getESimAPNSettingProfileInfoStr(): List<String> {
            // Produces the same envelope as tGetESimAPNSettingProfileInfoStr.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/profile\",\"HttpMethod\":\"GET\"}")
        }

        fun getESimProfileIndexStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/profile_index\",\"HttpMethod\":\"GET\"}")
        }

        fun getAskeyAPNInfoStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/apn/askey_apn_info\",\"HttpMethod\":\"GET\"}")
        }

        fun putAskeyAPNInfoActive(): List<String> {
            // The profile index is fixed at 1, the same index that setAskeyApnInfoMore writes
            // through its /1 path.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/apn/askey_apn_info_active\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                    "{\"idx\":\"1\"}" +
                    "}")
        }

        fun setAskeyApnInfoMore(
                profile_name: String,
                apn_name: String,
                apn_user: String,
                apn_password: String,
                apn_auth_method: String, type: String
        ): List<String> {
            // Overwrites profile 1 with PUT. setAskeyApnInfoSingle posts the same fields to the
            // collection path, which has no index. apn_auth_method and type are not escaped.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/apn/askey_apn_info/1\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                    "{\"profile_name\":\"" + jsonText(profile_name) + "\",\"apn_name\":\"" + jsonText(apn_name) + "\"," +
                    "\"apn_user\":\"" + jsonText(apn_user) + "\",\"apn_password\":\"" + jsonText(apn_password) + "\"," +
                    "\"apn_auth_method\":\"" + apn_auth_method + "\",\"type\":\"" + type + "\"}" +
                    "}")
        }

        fun setESimAskeyApnInfo(
                idx: String,
                profile_name: String,
                apn_name: String,
                apn_user: String,
                apn_password: String,
                apn_auth_method: String,
                type: String
        ): List<String> {
            // idx goes into the URL path unescaped and picks the profile to overwrite, while the
            // free-text fields are escaped.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/profile/" + idx + "\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                    "{\"profile_name\":\"" + jsonText(profile_name) + "\",\"apn_name\":\"" + jsonText(apn_name) + "\"," +
                    "\"apn_user\":\"" + jsonText(apn_user) + "\",\"apn_password\":\"" + jsonText(apn_password) + "\"," +
                    "\"apn_auth_method\":\"" + apn_auth_method + "\",\"type\":\"" + type + "\"}" +
                    "}")
        }

        fun setESimApnInfoIndex(idx: String): List<String> {
            // Writes the selected profile index. idx is inserted raw, so it must already be
            // JSON-safe text.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/profile_index\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                    "{\"idx\":\"" + idx + "\"}" +
                    "}")
        }

        fun setAskeyApnInfoSingle(
                profile_name: String,
                apn_name: String,
                apn_user: String,
                apn_password: String,
                apn_auth_method: String, type: String
        ): List<String> {
            // Uses POST on the collection path, in contrast to the PUT on /1 in
            // setAskeyApnInfoMore.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/apn/askey_apn_info\",\"HttpMethod\":\"POST\",\"Data\":\r\n" +
                    "{\"profile_name\":\"" + jsonText(profile_name) + "\",\"apn_name\":\"" + jsonText(apn_name) + "\"," +
                    "\"apn_user\":\"" + jsonText(apn_user) + "\",\"apn_password\":\"" + jsonText(apn_password) + "\"," +
                    "\"apn_auth_method\":\"" + apn_auth_method + "\",\"type\":\"" + type + "\"}" +
                    "}")
        }

        fun setAPNStr(
                auto: String,
                name: String,
                user: String,
                pwd: String,
                auth: String,
                pdn: String
        ): List<String> {

            // auto, auth and pdn are inserted raw. Only name, user and pwd pass through jsonText.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/apn\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                    "{\"auto\":\"" + auto + "\",\"name\":\"" + jsonText(name) + "\"," +
                    "\"user\":\"" + jsonText(user) + "\",\"pwd\":\"" + jsonText(pwd) + "\"," +
                    "\"auth\":\"" + auth + "\",\"pdn\":\"" + pdn + "\"}" +
                    "}")
        }

        fun getThroughputInfo(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/throughput\",\"HttpMethod\":\"GET\"}")
        }

        fun getDeviceInfo(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/device_info\",\"HttpMethod\":\"GET\"}")
        }

        // Raw (unsplit) request: method line, then the JSON body
        fun initSimProvision(op: String): String {
            // The result carries no chunk header and leaves messageId unchanged, so the caller
            // sends it as it is. op is not escaped.
            val br = "\r\n"
            return "PUT /restful/euicc/service_op$br{\"op\":\"$op\"}"
        }

        fun simProfile(op: String, op_arg: String): String {
            val br = "\r\n"
            // op_arg is escaped but op is not, so op must be plain text that needs no JSON
            // escaping.
            return "PUT /restful/euicc/service_op$br{\"op\":\"$op\",\"op_arg\":\"${jsonText(op_arg)}\"}"
        }

        fun getRememberSimPin(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/remember_sim_pin_status\",\"HttpMethod\":\"GET\"}")
        }

        fun setRememberSimPin(enable: String): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/remember_sim_pin_status\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                    "{\"enable\":\"" + enable + "\"}" +
                    "}")
        }

        fun getLogoutStr(AuthCmd: String, AuthID: String): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/auth.fcgi\",\"HttpMethod\":\"POST\",\"Data\":\r\n" + "{\"AuthCmd\":\"" + AuthCmd + "\",\"AuthID\":\"" + AuthID + "\"}" + "}")
        }

        fun factoryReset(option: String): List<String> {
            // option is inserted raw into the Data object.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/CoreM/reset_default\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" + "{\"option\":\"" + option + "\"}" + "}")
        }

        fun downloadingESim(op_arg: String): List<String> {
            // op_arg is escaped before it is wrapped, so any quotes or backslashes in it keep the
            // body valid JSON.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/euicc/ex_dl_profile\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" + "{\"op_arg\":\"" + jsonText(op_arg) + "\"}" + "}")
        }

        //GET /restful/euicc/profile_add_status
        fun queryDownloadingStatus(): String {
            // Only the request line is returned: no body, no header, and no message id is
            // consumed.
            return "GET /restful/euicc/profile_add_status"
        }

        fun uploadInitiateAuthentication(op_arg: String): List<String> {
            // op_arg is split as the whole payload with no envelope added. The four methods from
            // here through handleNotification all behave this way, so the caller must supply the
            // complete request text.
            return getSplitCmd(op_arg)
        }

        fun getAuthenticateClient(op_arg: String): List<String> {
            return getSplitCmd(op_arg)
        }

        fun getBoundProfilePackage(op_arg: String): List<String> {
            return getSplitCmd(op_arg)
        }

        fun handleNotification(op_arg: String): List<String> {
            return getSplitCmd(op_arg)
        }

        //GET /restful/euicc/profile_info
        fun getSimProfileList(): String {
            // Returns just the request line, with no body, no header and no message id, like
            // queryDownloadingStatus.
            return "GET /restful/euicc/profile_info"
        }

        fun removeESimProfile(op: String, op_arg: String): List<String> {
            // removeESimProfile, disEnableESimProfile and enableESimProfile build identical
            // bodies, so only op decides the action. Here op_arg is inserted raw, unlike in
            // simProfile.
            return getSplitCmd(
                    "{\"RestfulCmd\":\"/restful/euicc/profile_op\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                            "{\"op\":\"" + op + "\", \"op_arg\":\"" + op_arg + "\"}" +
                            "}")
        }

        fun disEnableESimProfile(op: String, op_arg: String): List<String> {
            // Same body as removeESimProfile. The device action depends only on the op value
            // passed in.
            return getSplitCmd(
                    "{\"RestfulCmd\":\"/restful/euicc/profile_op\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                            "{\"op\":\"" + op + "\", \"op_arg\":\"" + op_arg + "\"}" +
                            "}")
        }

        fun enableESimProfile(op: String, op_arg: String): List<String> {
            // Same body as removeESimProfile. The device action depends only on the op value
            // passed in.
            return getSplitCmd(
                    "{\"RestfulCmd\":\"/restful/euicc/profile_op\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                            "{\"op\":\"" + op + "\", \"op_arg\":\"" + op_arg + "\"}" +
                            "}")
        }

        //GET /restful/lte/slot_eid
        fun getSlotEidStr(): List<String> {
            // A fixed GET with no Data member that takes the next message id.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/slot_eid\",\"HttpMethod\":\"GET\"}")
        }

        fun get4GInfoStr(): List<String> {
            // Reads cellular_info_ex. The 5G getter below reads a different path.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/cellular_info_ex\",\"HttpMethod\":\"GET\"}")
        }

        fun get5GInfoStr(): List<String> {
            // Produces the same envelope as getSignalInfoStr.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/signal_info\",\"HttpMethod\":\"GET\"}")
        }

        fun tGetESimAPNSettingProfileInfoStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/profile\",\"HttpMethod\":\"GET\"}")
        }

        fun tSetAPNProfileInfo(profile_index: String, is_enable: String): List<String> {
            // Posts to /restful/lte/apn/0. Both profile_index and is_enable are inserted
            // unescaped.
            return getSplitCmd(
                    "{\"RestfulCmd\":\"/restful/lte/apn/0\",\"HttpMethod\":\"POST\",\"Data\":\r\n" +
                            "{\"profile_index\":\"" + profile_index + "\",\"is_enable\":\"" + is_enable + "\"}" +
                            "}")
        }

        fun tSetMTMESimAskeyApnInfo(
                idx: String,
                profile_name: String?,
                apn_name: String,
                apn_user: String,
                apn_password: String,
                apn_auth_method: String,
                type: String
        ): List<String> {
            // profile_name is nullable, and a null is sent as the text null because jsonText
            // formats it into a string first.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/profile/" + idx + "\",\"HttpMethod\":\"POST\",\"Data\":\r\n" +
                    "{\"profile_name\":\"" + jsonText(profile_name) + "\",\"apn_name\":\"" + jsonText(apn_name) + "\"," +
                    "\"apn_user\":\"" + jsonText(apn_user) + "\",\"apn_password\":\"" + jsonText(apn_password) + "\"," +
                    "\"apn_auth_method\":\"" + apn_auth_method + "\",\"type\":\"" + type + "\"}" +
                    "}")
        }

        fun tSetESimAskeyApnInfo(
                idx: String,
                pfName: String?,
                apnName: String,
                User: String,
                psWd: String,
                authType: String,
                type: String
        ): List<String> {
            // For the same arguments, this gives the same output as tSetMTMESimAskeyApnInfo: a
            // POST to /restful/lte/profile/idx.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/profile/" + idx + "\",\"HttpMethod\":\"POST\",\"Data\":\r\n" +
                    "{\"profile_name\":\"" + jsonText(pfName) + "\",\"apn_name\":\"" + jsonText(apnName) + "\"," +
                    "\"apn_user\":\"" + jsonText(User) + "\",\"apn_password\":\"" + jsonText(psWd) + "\"," +
                    "\"apn_auth_method\":\"" + authType + "\",\"type\":\"" + type + "\"}" +
                    "}")
        }

        fun tPutLteProfile(
                pfName: String,
                apnName: String,
                User: String,
                psWd: String,
                authType: String,
                type: String
        ): List<String> {
            // Uses PUT on the collection path with no index in the URL.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/profile\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                    "{\"profile_name\":\"" + jsonText(pfName) + "\",\"apn_name\":\"" + jsonText(apnName) + "\"," +
                    "\"apn_user\":\"" + jsonText(User) + "\",\"apn_password\":\"" + jsonText(psWd) + "\"," +
                    "\"apn_auth_method\":\"" + authType + "\",\"type\":\"" + type + "\"}" +
                    "}")
        }

        fun setATMAPNProfileInfo(profile_index: String): List<String> {
            // Sends only profile_index, unlike tSetAPNProfileInfo, which also sends is_enable to
            // the same path.
            return getSplitCmd(
                    "{\"RestfulCmd\":\"/restful/lte/apn/0\",\"HttpMethod\":\"POST\",\"Data\":\r\n" +
                            "{\"profile_index\":\"" + profile_index + "\"}" +
                            "}")
        }

        fun getAPNProfileIndexStr(): List<String> {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/apn/0\",\"HttpMethod\":\"GET\"}")
        }

        fun getLteProfileStr(profile_index: String): List<String> {
            // profile_index goes into the URL path as given.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/profile/" + profile_index + "\",\"HttpMethod\":\"GET\"}")
        }

        // Splits a command into mtuSize chunks, each prefixed with "id,count,index\r\n"
        private fun getSplitCmd(str: String): List<String> {
            // The wrap runs before the id is used, so ids cycle from 0 to 99 and 100 is never
            // sent.
            if (messageId > 99) {
                messageId = 0
            }
            // If messageId was set to a negative value from outside, hStr stays empty and the
            // header starts with the count.
            var hStr = ""
            val messageIdValue = messageId
            // Ids below 10 are padded to two digits: id 7 gives "07," and id 42 gives "42,".
            if (messageIdValue in 0..9) {
                hStr = "0$messageIdValue,"
            } else if (messageIdValue in 10..99) {
                hStr = "$messageIdValue,"
            }
            // The id is incremented once per command, not per chunk, so all chunks of one command
            // share the same id.
            messageId++
            val arrayList: ArrayList<String> = ArrayList()
            // The chunk count is length / mtuSize + 1. With mtuSize 450 and a 1000-character
            // command, 1000 / 450 = 2, so the count is 3. The chunks cover [0,450), [450,900) and
            // [900,1000), and with id 7 the second header is "07,03,02\r\n".
            for (i in 1..str.length / mtuSize + 1) {
                // The last chunk runs to the end of the string, so it can be shorter than mtuSize.
                if (i == str.length / mtuSize + 1) {
                    val indexStr = getIndexStr(
                            hStr,
                            str.length / mtuSize + 1,
                            i
                    )
                    val substring =
                            str.substring((i * mtuSize) - mtuSize, str.length)
                    val s = indexStr + substring
                    // Only the header is logged, never the payload, which can hold PINs and
                    // passwords.
                    LogUtils.i(indexStr)
                    arrayList.add(s)
                } else {
                    val indexStr =
                            getIndexStr(hStr, str.length / mtuSize + 1, i)
                    // Every chunk before the last is exactly mtuSize characters.
                    val substring: String = str.substring(
                            (i * mtuSize) - mtuSize, i * mtuSize
                    )
                    val s = indexStr + substring
                    LogUtils.i(indexStr)
                    arrayList.add(s)
                }
            }
            // Chunks are returned in index order, with index 1 first.
            return arrayList
        }

        /**
         * Builds the header from the id prefix plus the zero-padded count and index. For count 3
         * and index 12 with prefix "07," it gives "07,03,12\r\n".
         */
        private fun getIndexStr(hStr: String, count: Int, index: Int): String {
            var hStr = hStr
            // Values below 10 get a leading zero. Counts of 100 or more print three digits, so the
            // header grows by one character.
            hStr += if (count in 0..9) {
                "0$count,"
            } else {
                "$count,"
            }
            // The index uses the same padding as the count. It starts at 1, so it is never 0.
            hStr += if (index in 0..9) {
                "0$index"
            } else {
                "$index"
            }
            // The CRLF ends the header, and the payload text follows it directly in the chunk.
            return "$hStr\r\n"
        }
    }
}
