/*
 * Unlike its sibling wrappers, Result here is a plain String, not a result type.
 */
package com.evderel.ct_android.bean

data class ESimProfileSetIndex (val ModuleCommand:String,val Result:String,val Status:String)
