/*
 * Builds the text commands sent to the device as requests against REST-style paths. Each is a JSON
 * object naming the path in RestfulCmd and the HTTP method, and, for writes, a Data object placed
 * after a CRLF. Most builders pass that JSON through getSplitCmd, which cuts it into 75-character
 * pieces and puts a getIndexStr header before each, so the receiver can count and order the
 * pieces. The euicc builders instead return a plain method-and-path line, with an optional CRLF
 * and JSON body, and add no chunk headers. Free-text values go through jsonText from
 * BluetoothApiUtils, and the remaining values are concatenated as given. No state is kept, so the
 * builders can be called in any order.
 */
package com.evderel.ct_android.blue

import com.evderel.ct_android.blue.BluetoothApiUtils.Companion.jsonText

class BluetoothApiUtilsCopy{


    /**
     * Everything lives in the companion object, so callers use
     * BluetoothApiUtilsCopy.getLoginStr(...) and the rest without creating an instance.
     */
    companion object{

        fun getLoginStr(authCmd: String,userName: String,userPw: String): String {
            // The user name and password are escaped, so the body stays valid JSON whatever they
            // hold. The CRLF after "Data": is JSON whitespace between tokens and is sent as part of
            // the chunked text.
            return getSplitCmd("{\"RestfulCmd\":\"/auth.fcgi\",\"HttpMethod\":\"POST\",\"Data\":\r\n" +
                    "{\"AuthCmd\":\""+ authCmd +"\",\"UserName\":\""+ jsonText(userName) +"\",\"UserPW\":\""+ jsonText(userPw) +"\"}}")
        }

        fun getLteStatusStr(): String {
            return  getSplitCmd("{\"RestfulCmd\":\"/restful/lte/status_info_ex\",\"HttpMethod\":\"GET\"}")
        }

        /**
         * enable is inserted without jsonText, so the caller must pass text with no quote or
         * backslash in it; only pin_code goes through jsonText.
         */
        fun putSimPinStatusStr(enable: String, pin_code: String): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/sim_pin_lock\",\"HttpMethod\":\"PUT\",\"Data\":\r\n{\"enable\":\"" + enable + "\",\"pin_code\":\""+ jsonText(pin_code) +"\"}}")
        }

        fun getUnlockPinStr(pin_code: String): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/sim_unlock_pin\",\"HttpMethod\":\"PUT\",\"Data\":\r\n{\"pin_code\":\""+ jsonText(pin_code) +"\"}}")
        }

        fun getUnlockPukStr(new_pin_code: String, puk_code: String): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/sim_unlock_puk\",\"HttpMethod\":\"PUT\",\"Data\":\r\n{\"new_pin_code\":\""+ jsonText(new_pin_code) +"\",\"puk_code\":\""+ jsonText(puk_code) +"\"}}")
        }

        fun getIPv4InfoStr(): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/CMGR/v4_internet_info\",\"HttpMethod\":\"GET\"}")
        }

        fun getIPv6InfoStr(): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/CMGR/v6_internet_info\",\"HttpMethod\":\"GET\"}")
        }

        fun getAPNSettingStr(): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/apn\",\"HttpMethod\":\"GET\"}")
        }

        fun getAskeyAPNInfoStr(): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/apn/askey_apn_info\",\"HttpMethod\":\"GET\"}")
        }
        fun putAskeyAPNInfoActive(): String {
            // The body always carries idx "1", so this request only ever names the first profile
            // entry.
            return getSplitCmd("{\"RestfulCmd\":\"/restful/apn/askey_apn_info_active\",\"HttpMethod\":\"PUT\",\"Data\":\r\n{\"idx\":\"1\"}}")
        }

        /**
         * A PUT to .../askey_apn_info/1 addresses entry 1 directly, while setAskeyApnInfoSingle
         * POSTs the same fields to the collection path; in both, apn_auth_method and type are
         * inserted without jsonText.
         */
        fun setAskeyApnInfoMore(profile_name: String, apn_name: String, apn_user: String, apn_password: String, apn_auth_method: String, type: String): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/apn/askey_apn_info/1\",\"HttpMethod\":\"PUT\",\"Data\":\r\n{\"profile_name\":\"" + jsonText(profile_name) + "\",\"apn_name\":\""+ jsonText(apn_name) +"\",\"apn_user\":\""+ jsonText(apn_user) +"\",\"apn_password\":\""+ jsonText(apn_password) +"\",\"apn_auth_method\":\""+ apn_auth_method +"\",\"type\":\""+ type +"\"}}")
        }

        fun setAskeyApnInfoSingle(profile_name: String, apn_name: String, apn_user: String, apn_password: String, apn_auth_method: String, type: String): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/apn/askey_apn_info\",\"HttpMethod\":\"POST\",\"Data\":\r\n{\"profile_name\":\"" + jsonText(profile_name) + "\",\"apn_name\":\""+ jsonText(apn_name) +"\",\"apn_user\":\""+ jsonText(apn_user) +"\",\"apn_password\":\""+ jsonText(apn_password) +"\",\"apn_auth_method\":\""+ apn_auth_method +"\",\"type\":\""+ type +"\"}}")
        }

        /**
         * auto, auth and pdn are concatenated as given, so only name, user and pwd pass through
         * jsonText.
         */
        fun setAPNStr(auto: String, name: String, user: String, pwd: String, auth: String, pdn: String): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/apn\",\"HttpMethod\":\"PUT\",\"Data\":\r\n{\"auto\":\"" + auto + "\",\"name\":\""+ jsonText(name) +"\",\"user\":\""+ jsonText(user) +"\",\"pwd\":\""+ jsonText(pwd) +"\",\"auth\":\""+ auth +"\",\"pdn\":\""+ pdn +"\"}}")
        }

        fun getThroughputInfo(): String? {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/throughput\",\"HttpMethod\":\"GET\"}")
        }

        fun getDeviceInfo(): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/device_info\",\"HttpMethod\":\"GET\"}")
        }

        /**
         * The eSIM requests are a bare "METHOD path" line with any JSON body after a CRLF, and
         * they carry no chunk header; op is inserted as given, with no jsonText.
         */
        fun initSimProvision(op: String): String? {
            return "PUT /restful/euicc/service_op\r\n" + "{\"op\":\""+ op +"\"}"
        }
        fun getSimProfileList(): String? {
            return "GET /restful/euicc/profile_info"
        }
        fun simProfile(op: String, op_arg: String): String? {
            return "PUT /restful/euicc/service_op\r\n" + "{\"op\":\"" + op + "\",\"op_arg\":\""+ jsonText(op_arg) +"\"}"
        }
        fun queryDownloadingStatus(): String? {
            return "GET /restful/euicc/profile_add_status"
        }
        fun getRememberSimPin(): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/remember_sim_pin_status\",\"HttpMethod\":\"GET\"}")
        }

        fun setRememberSimPin(enable: String): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/lte/remember_sim_pin_status\",\"HttpMethod\":\"PUT\",\"Data\":\r\n{\"enable\":\""+ enable +"\"}}")
        }

        /**
         * authCmd and authId are both inserted without jsonText, unlike the user name and password
         * in getLoginStr.
         */
        fun getLogoutStr(authCmd: String, authId: String): String {
            return getSplitCmd("{\"RestfulCmd\":\"/auth.fcgi\",\"HttpMethod\":\"POST\",\"Data\":\r\n" +
                    "{\"AuthCmd\":\""+ authCmd +"\",\"AuthID\":\""+ authId +"\"}}")
        }

        fun factoryReset(option: String): String {
            return getSplitCmd("{\"RestfulCmd\":\"/restful/CoreM/reset_default\",\"HttpMethod\":\"PUT\",\"Data\":\r\n" +
                    "{\"option\":\""+ option +"\"}}")
        }

        fun downloadingESim(): String {
            return getSplitCmd("{\n" +
                    "\"HttpProxyCmd\": \"/restful/euicc/ex_dl_profile\",\n" +
                    "\"HttpMethod\": \"PUT\",\n" +
                    "\"Data\": {\n" +
                    "\"op_arg\": \"1\$gckoem.prod.ondem\n" +
                    "andconnectivity.com\$2\n" +
                    "MATCHING_ID_PLACEHOLDER\$\$\"\n" +
                    "}\n" +
                    "}\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "{\n" +
                    "\"HttpProxyCmd\": \"initiateAuthentication\",\n" +
                    "\"HttpResp\": {\n" +
                    "….\n" +
                    "}\n" +
                    "}\n" +
                    "\n" +
                    "\n" +
                    "{\n" +
                    "\"HttpProxyCmd\": \"authenticateClient\",\n" +
                    "\"HttpResp\": {\n" +
                    "….\n" +
                    "}\n" +
                    "}\n" +
                    "\n" +
                    "\n" +
                    "{\n" +
                    "\"HttpProxyCmd\": \"getBoundProfilePackage\",\n" +
                    "\"HttpResp\": {\n" +
                    "….\n" +
                    "}\n" +
                    "}\n" +
                    "\n" +
                    "\n" +
                    "{\n" +
                    "\"HttpProxyCmd\": \"handleNotification\",\n" +
                    "\"HttpResp\": {\n" +
                    "….\n" +
                    "}\n" +
                    "}\n")
        }

        // Splits the command into 75-character chunks, each prefixed with a "00,<count>,<index>\r\n" header.
        private fun getSplitCmd(string: String): String {
            var result = ""
            // The piece count is length / 75 + 1 with integer division, so a 160-character command
            // gives 3 pieces, [0,75), [75,150) and [150,160), with headers 00,03,01 to 00,03,03.
            for (i in 1..string.length / 75 + 1) {
                // The last piece takes whatever remains. When the length is an exact multiple of
                // 75, such as 150, that remainder is empty and the last header is followed by no
                // text. An empty command yields just the single header 00,01,01.
                result = if (i == string.length / 75 + 1) {
                    result + getIndexStr(string.length / 75 + 1, i) + string.substring(i * 75 - 75, string.length)
                } else {
                    result + getIndexStr(string.length / 75 + 1, i) + string.substring(i * 75 - 75, i * 75)
                }
            }
            return result
        }

        /**
         * Builds the header for piece index out of sort pieces, writing both numbers as two
         * digits, so sort 3 and index 1 give "00,03,01" followed by CRLF.
         */
        private fun getIndexStr(sort: Int, index: Int): String {
            val temp: String
            // A count of 100 or more does not fit in two digits and is dropped, leaving only
            // "00,". That happens once a command reaches 7425 characters (99 * 75).
            temp = when (sort) {
                in 0..9 -> {
                    "00,0$sort,"
                }
                in 10..99 -> {
                    "00,$sort,"
                }
                else -> {
                    "00,"
                }
            }

            // The index gets the same two-digit treatment: 7 becomes "07", 42 stays "42", and 100
            // or more is omitted, leaving the header as just the count prefix.
            return (if (index in 0..9) {
                "$temp${"0"}$index"
            } else if (index in 10..99) {
                temp + index
            } else {
                temp
            }) + "\r\n"
        }
    }


}
