package com.evderel.ct_android.helper

import android.content.Context

import com.evderel.ct_android.R

/**
 * Title and message of the error dialogs the presenters show. Codes: 1 no internet, 4 connection
 * lost or unreadable reply, 5 login refused.
 */
object ErrorMessageDecorator {

    class ErrorDialog(val title: String, val msg: String)

    fun getErrorDialog(code: Int, context: Context): ErrorDialog {
        return when (code) {
            1 -> ErrorDialog(
                context.getString(R.string.dialog_title_no_internet_alert),
                context.getString(R.string.dialog_message_no_internet_alert)
            )
            5 -> ErrorDialog(context.getString(R.string.login_failed), context.getString(R.string.try_again))
            else -> ErrorDialog(
                context.getString(R.string.connection_dailog_title),
                context.getString(R.string.connection_unsuccessful_des)
            )
        }
    }

    /**
     * The dialog for a request library error type: the connection message, with the type added.
     */
    fun ErrorMessageDecorate(errorType: Int, context: Context): ErrorDialog {
        return ErrorDialog(
            context.getString(R.string.error),
            context.getString(R.string.connection_unsuccessful_des) + " (" + errorType + ")"
        )
    }
}
