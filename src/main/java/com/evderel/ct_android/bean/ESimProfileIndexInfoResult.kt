/*
 * Holds a reply's single idx field, kept as text rather than a number.
 */
package com.evderel.ct_android.bean

data class ESimProfileIndexInfoResult(val idx: String)
