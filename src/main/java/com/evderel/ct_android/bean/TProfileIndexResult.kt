/*
 * Describes one profile index entry; every field, even is_enable, mtu and vlan_id_list, is kept as
 * a String.
 */
package com.evderel.ct_android.bean

data class TProfileIndexResult(
    val is_enable: String,
    val modem_index: String,
    val mtu: String,
    val profile_index: String,
    val profile_name: String,
    val reserved: String,
    val vlan_id_list: String
)
