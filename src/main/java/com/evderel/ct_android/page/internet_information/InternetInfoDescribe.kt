package com.evderel.ct_android.page.internet_information

/**
 * Names of the connection types that the ODU reports as connectivity_type (an index).
 */
object internetInfoV4Describe {
    val CONNECTIVITY_TYPE = arrayOf("Unknown", "DHCP", "Static IP", "PPPoE", "Cellular")
}

object internetInfoV6Describe {
    val CONNECTIVITY_TYPE = arrayOf("Unknown", "DHCPv6", "SLAAC", "Static IPv6", "Cellular")
}
