/*
 * Extends the basic view with reading the typed password and showing a titled dialog.
 */
package com.evderel.ct_android.page.login

import com.evderel.ct_android.helper.IBasicView

interface ILoginView: IBasicView {
    fun getPassword(): String
    fun showDialog(title: String, message: String)
}
