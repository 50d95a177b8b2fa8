/*
 * Fetches the router's IPv4 internet information and then its IPv6 information through the model,
 * and turns the replies into dialogs on the view. getV4Info asks for the v4 data, and the reply is
 * parsed on the main thread through runUiThread. A connectStatus of "3" shows error dialog 1 and
 * stops there; any other status chains into getV6Info, which parses its reply the same way but
 * starts no further request. Request failures and parse errors become either a decorated message
 * for error type 4 or a disconnect dialog built from error code 4.
 */
package com.evderel.ct_android.page.internet_information

import android.content.Context
import android.util.Log

import com.evderel.ct_android.helper.ErrorMessageDecorator
import com.google.gson.JsonSyntaxException

import crop.computer.askey.androidlib.http.request.RequestCallback
import crop.computer.askey.androidlib.http.response.Response
import crop.computer.askey.androidlib.util.JSONParserUtil

import tw.com.evderel.odu5gmobileapi.bean.rtl6300.V4InternetInfoResult
import tw.com.evderel.odu5gmobileapi.bean.rtl6300.V6InternetInfoResult

/**
 * Every view call goes through the nullable mainView with ?., so without a view, dialogs and
 * main-thread work are silently dropped.
 */
class InternetinfoPresenter(private val mainView: IInternetInfoView?, private val mainModel: IInternetInfoModel,private val context: Context) {
    companion object {
        private const val TAG = "LoginPresenter"
    }

    /**
     * Returns whatever the model's getinfo_v4 returns; the actual result arrives later through the
     * callback.
     */
    fun getV4Info(): Unit? {
        return mainModel.getinfo_v4(object: RequestCallback{
            override fun onSuccess(key: String, response: Response, content: String) {
                Log.i(TAG, "onSuccess: $content")
                runUiThread(Runnable {
                    try{
                        // Parsing runs inside the runnable, so its exceptions are caught by the
                        // handlers below on the main thread.
                        val mResult = JSONParserUtil.fromJson(content, V4InternetInfoResult::class.java)
                        Log.i(TAG, "moduleCommand: ${mResult.moduleCommand}")
                        Log.i(TAG, "status: ${mResult.status}")
                        // status "3" shows an error; otherwise the IPv6 info is fetched next
                        if(mResult.result.connectStatus == "3"){
                            val error = ErrorMessageDecorator.getErrorDialog(1,context)
                            mainView?.showDialog(error.title, error.msg)
                        }else{
                            // The IPv6 request is made only after a v4 reply that parsed without
                            // error and whose status is not "3".
                            getV6Info()
                        }
                    }catch (e: JsonSyntaxException){
                        // Malformed JSON, like any other error in handling the reply, shows the
                        // same disconnect dialog as a request failure.
                        val error = ErrorMessageDecorator.getErrorDialog(4,context)
                        mainView?.showDisconnectDialog(error.title, error.msg)

                    }catch (e: Exception){
                        val error = ErrorMessageDecorator.getErrorDialog(4,context)
                        mainView?.showDisconnectDialog(error.title, error.msg)
                    }
                })
            }

            override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
                Log.i(TAG, "onDeviceFailed: $key errorType :$errorType errorMessage: ${errorMessage}result"+response.getResult())
                runUiThread(Runnable {
                    // Error type 4 is shown with a plain dialog whose message comes from that
                    // type; type 17 and every other type show the disconnect dialog for code 4.
                    when{
                        (errorType == 4)->{
                            val error = ErrorMessageDecorator.ErrorMessageDecorate(errorType,context)
                            mainView?.showDialog(error.title, error.msg)
                        }
                        ((errorType == 17)) ->{
                            val error = ErrorMessageDecorator.getErrorDialog(4,context)
                            mainView?.showDisconnectDialog(error.title, error.msg)

                        }
                        else->{
                            val error = ErrorMessageDecorator.getErrorDialog(4,context)
                            mainView?.showDisconnectDialog(error.title, error.msg)
                        }
                    }
                })
            }
        })
    }

    /**
     * Same parsing and status check as getV4Info, but a status other than "3" shows nothing and
     * ends the chain.
     */
    fun getV6Info(): Unit? {
        return mainModel.getinfo_v6(object: RequestCallback{
            override fun onSuccess(key: String, response: Response, content: String) {
                Log.i(TAG, "onSuccess: $content")
                runUiThread(Runnable {
                    try{
                        val mResult = JSONParserUtil.fromJson(content, V6InternetInfoResult::class.java)
                        Log.i(TAG, "moduleCommand: ${mResult.moduleCommand}")
                        Log.i(TAG, "status: ${mResult.status}")
                        if(mResult.result.connectStatus == "3"){
                            val error = ErrorMessageDecorator.getErrorDialog(1,context)
                            mainView?.showDialog(error.title, error.msg)
                        }
                    }catch (e: JsonSyntaxException){
                        val error = ErrorMessageDecorator.getErrorDialog(4,context)
                        mainView?.showDisconnectDialog(error.title, error.msg)

                    }catch (e: Exception){
                        val error = ErrorMessageDecorator.getErrorDialog(4,context)
                        mainView?.showDisconnectDialog(error.title, error.msg)
                    }
                })
            }

            // Unlike the other handlers, this one calls the view directly on the thread that
            // delivers the callback, without runUiThread.
            override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
                when{
                    (errorType == 4)->{
                        val error = ErrorMessageDecorator.ErrorMessageDecorate(errorType,context)
                        mainView?.showDialog(error.title, error.msg)
                    }
                    ((errorType == 17)) -> {
                        val error = ErrorMessageDecorator.getErrorDialog(4,context)
                        mainView?.showDisconnectDialog(error.title, error.msg)

                    }
                    else->{
                        val error = ErrorMessageDecorator.getErrorDialog(4,context)
                        mainView?.showDisconnectDialog(error.title, error.msg)
                    }
                }
            }
        })
    }


    /**
     * The view decides how to reach the main thread; with a null view the runnable never runs, so
     * success handling, including the step into getV6Info, is skipped.
     */
    fun runUiThread(runnable: Runnable) {
        mainView?.runOnMainThread(runnable)
    }
}
