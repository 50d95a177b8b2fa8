/*
 * Holds named string keys for Bluetooth requests and responses, plus one integer default, all as
 * compile-time constants. Each string value is exactly its constant's name, case included, so any
 * two keys compare equal only when their names match.
 */
package com.evderel.ct_android.blue

/**
 * Because these are const vals, callers get the values copied in at compile time, so changing one
 * requires rebuilding every user.
 */
object BluetoothApiConstants {
    const val SIM_PIN_STATUS = "SIM_PIN_STATUS"
    /**
     * Login and LOGIN are separate keys that differ only in case, so string comparisons treat them
     * as different values.
     */
    const val Login = "Login"
    const val LOGIN = "LOGIN"
    const val AUTHENTICATE_CLIENT = "AUTHENTICATE_CLIENT"
    const val LOGOUT = "LOGOUT"
    const val INITIATE_AUTHENTICATION = "INITIATE_AUTHENTICATION"
    const val DEVICE_INFO = "DEVICE_INFO"
    const val CELLULAR_INFO_EX = "CELLULAR_INFO_EX"
    const val IPV4_INFO = "IPV4_INFO"
    const val IPV6_INFO = "IPV6_INFO"
    const val SIGNAL_INFO = "SIGNAL_INFO"
    const val SIGNAL_STRENGTH_INFO = "SIGNAL_STRENGTH_INFO"
    const val THROUGHPUT_INFORMATION = "THROUGHPUT_INFORMATION"
    const val HANDLE_NOTIFICATION = "HANDLE_NOTIFICATION"
    const val SIM_PIN_LOCK = "SIM_PIN_LOCK"
    const val FACTORY_RESET = "FACTORY_RESET"
    const val UNLOCK_PIN = "UNLOCK_PIN"
    const val UNLOCK_PUK = "UNLOCK_PUK"
    const val GET_REMEMBER_SIM_PIN = "GET_REMEMBER_SIM_PIN"

    /**
     * GET_ and SET_REMEMBER_SIM_PIN are separate keys, one for each direction of the same setting.
     */
    const val SET_REMEMBER_SIM_PIN = "SET_REMEMBER_SIM_PIN"
    const val SET_APN = "SET_APN"

// eSIM
    const val GET_BOUND_PROFILE_PACKAGE = "GET_BOUND_PROFILE_PACKAGE"
    /**
     * The mixed-case eSIM in these names also appears in the values, so a key built or compared
     * with "ESIM" will not match them.
     */
    const val GET_EID_OF_eSIM = "GET_EID_OF_eSIM"
    const val DOWNLOADING_PROFILE = "DOWNLOADING_PROFILE"
    const val GET_eSIM_PROFILE = "GET_eSIM_PROFILE"
    const val GET_LTE_PROFILE_STR = "GET_LTE_PROFILE_STR"
    const val GET_APN_PROFILE_INDEX_STR = "GET_APN_PROFILE_INDEX_STR"
    const val T_SET_MTM_eSIM_ASKEY_APN_INFO = "T_SET_MTM_eSIM_ASKEY_APN_INFO"
    const val ENABLE_eSIM_PROFILE = "ENABLE_eSIM_PROFILE"
    const val REMOVE_eSIM_PROFILE = "REMOVE_eSIM_PROFILE"
    const val DIS_ENABLE_eSIM_PROFILE = "DIS_ENABLE_eSIM_PROFILE"


    /**
     * LOOP_REMOVE_ESIM_PROFILE_PACKAGE is the one key in this group spelled ESIM in upper case,
     * unlike its neighbours.
     */
    const val LOOP_BOUND_PROFILE_PACKAGE = "LOOP_BOUND_PROFILE_PACKAGE"
    const val LTE_STATUS_INFO_LOGIN = "LTE_STATUS_INFO_LOGIN"
    const val LTE_STATUS_INFO_ENTER = "LTE_STATUS_INFO_ENTER"
    const val LTE_STATUS_INFO_DASHBOARD = "LTE_STATUS_INFO_DASHBOARD"
    const val LTE_STATUS_INFO_SIM_INFO = "LTE_STATUS_INFO_SIM_INFO"
    const val LTE_STATUS_INFO_SIGNAL = "LTE_STATUS_INFO_SIGNAL"
    const val T_GET_eSIM_APN_SETTING_PROFILE_INFO = "T_GET_eSIM_APN_SETTING_PROFILE_INFO"
    const val T_PUT_LTE_PROFILE = "T_PUT_LTE_PROFILE"
    const val LOOP_eSIM_PROFILE = "LOOP_eSIM_PROFILE"
    const val LOOP_REMOVE_ESIM_PROFILE_PACKAGE = "LOOP_REMOVE_ESIM_PROFILE_PACKAGE"
    const val LTE_STATUS_INFO_eSIM = "LTE_STATUS_INFO_eSIM"



    /**
     * Like the others, these APN keys carry their mixed case into the values, so
     * APN_SETTINGS_Profile_INFO must be matched exactly as written.
     */
    const val APN_SETTINGS_INFO = "APN_SETTINGS_INFO"
    const val APN_SETTINGS_Profile_INFO = "APN_SETTINGS_Profile_INFO"
    const val APN_SETTINGS_SIM_INFO = "APN_SETTINGS_SIM_INFO"
    const val ASKEY_APN_INFO = "ASKEY_APN_INFO"
    const val POST_ASKEY_APN_INFO_SINGLE = "POST_ASKEY_APN_INFO_SINGLE"
    const val PUT_ASKEY_APN_INFO_ACTIVE = "PUT_ASKEY_APN_INFO_ACTIVE"
    const val PUT_ASKEY_APN_INFO_MORE = "PUT_ASKEY_APN_INFO_MORE"
    const val PUT_SETTINGS_INFO = "PUT_SETTINGS_INFO"
    const val eSIM_APN_SETTINGS_Profile_INDEX = "eSIM_APN_SETTINGS_Profile_INDEX"
    const val eSIM_APN_SETTINGS_Profile_INFO = "eSIM_APN_SETTINGS_Profile_INFO"
    const val eSIM_APN_SETTINGS_SIM_INFO = "eSIM_APN_SETTINGS_SIM_INFO"
    const val PUT_eSIM_ASKEY_APN_INFO = "PUT_eSIM_ASKEY_APN_INFO"
    const val T_SET_eSIM_ASKEY_APN_INFO = "T_SET_eSIM_ASKEY_APN_INFO"
    const val T_SET_APN_PROFILE_INFO = "T_SET_APN_PROFILE_INFO"
    const val T_SET_ATM_APN_PROFILE_INFO = "T_SET_ATM_APN_PROFILE_INFO"
    const val eSIM_PROFILE_INDEX_INFO_NEW = "eSIM_PROFILE_INDEX_INFO_NEW"




    /**
     * DEFAULT_WAVE_HEIGHT is the only non-string member, an Int, so it cannot be mixed with the
     * string keys.
     */
    const val DEFAULT_WAVE_HEIGHT = 40
}
