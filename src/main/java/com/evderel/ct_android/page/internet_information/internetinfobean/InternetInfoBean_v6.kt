/*
 * Declares an empty class with no properties or members.
 */
package com.evderel.ct_android.page.internet_information.internetinfobean

class InternetInfoBean_v6
