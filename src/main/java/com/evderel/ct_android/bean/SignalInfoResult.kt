/*
 * Holds 5G, LTE and NR5G radio readings, each kept as a string.
 */
package com.evderel.ct_android.bean

data class SignalInfoResult(
	val `5g_band`: String,
	val `5g_bandw`: String,
	val `5g_cqi`: String,
	val `5g_pci`: String,
	val `5g_rsrp`: String,
	val `5g_rsrq`: String,
	val `5g_rxch`: String,
	val `5g_sinr`: String,
	val `5g_txch`: String,
	val `5g_txpwr`: String,
	val lte_rsrp: String,
	val lte_rsrq: String,
	val lte_rssi: String,
	val lte_sinr: String,
	val lte_txpwr: String,
	val nr5g_rxfreq: String,
	val nr5g_txfreq: String,
	val tech_status: String? = "",
)
