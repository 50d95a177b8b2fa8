/*
 * Holds one IPv4 connection record, with type, protocol and status as Ints and the interface,
 * address and DNS values as strings.
 */
package com.evderel.ct_android.page.internet_information.internetinfobean

class InternetInfoBean_v4(
    var connectivity_type:Int,
    var protocol:Int,
    var connect_status:Int,
    var ifname:String,
    var ip:String,
    var netmask:String,
    var gateway:String,
    var primary_dns:String,
    var secondary_dns:String)
