/*
 * Sends device-info and IPv4 internet-status requests through an IDeviceInfoModel and reacts to
 * the replies. Each request passes an anonymous RequestCallback whose onSuccess and onFail log and
 * then move to the main thread through runUiThread. Replies are parsed there with JSONParserUtil;
 * a JsonSyntaxException shows error dialog 4, and any other exception is only logged. Failures are
 * mapped by errorType to ErrorMessageDecorator calls. The view is nullable, and with a null view
 * every UI step is skipped.
 */
package com.evderel.ct_android.page.device_information

import android.content.Context
import android.util.Log

import com.evderel.ct_android.helper.ErrorMessageDecorator
import com.google.gson.JsonSyntaxException

import crop.computer.askey.androidlib.http.request.RequestCallback
import crop.computer.askey.androidlib.http.response.Response
import crop.computer.askey.androidlib.util.JSONParserUtil

import tw.com.evderel.odu5gmobileapi.bean.rtl6300.DeviceInfoResult
import tw.com.evderel.odu5gmobileapi.bean.rtl6300.V4InternetInfoResult

class DeviceInfoPresenter(
    private val mainView: IDeviceInfoView?,
    private val mainModel: IDeviceInfoModel,
    private val context: Context
) {

    companion object {
        private const val TAG = "DeviceInfoPresenter"
    }

    fun getDeviceInfo() {
        mainModel.getDeviceInfo(object : RequestCallback {

            override fun onSuccess(key: String, response: Response, content: String) {
                Log.i(TAG, "onSuccess: $content")

                // Parsing happens inside the runnable, so with no view the reply is logged but
                // never parsed or reported.
                this@DeviceInfoPresenter.runUiThread {
                    try {
                        val result = JSONParserUtil
                            .fromJson(content, DeviceInfoResult::class.java)
                        // A successful reply is only logged; no field is passed to the view.
                        Log.i(TAG, "imei: ${result.result.imei}")
                        Log.i(TAG, "iccid: ${result.result.iccid}")
                    } catch (e: JsonSyntaxException) {
                        ErrorMessageDecorator.getErrorDialog(4, context)
                    } catch (e: Exception) {
                        Log.e(TAG, "getDeviceInfo: reply not handled", e)
                    }
                }
            }



            override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
                Log.i(
                    TAG,
                    "onDeviceFailed: $key errorType :$errorType errorMessage: $errorMessage" +
                            "result" + response.result
                )

                this@DeviceInfoPresenter.runUiThread {

                    // errorType 4 goes to ErrorMessageDecorate with the type itself. Type 17 and
                    // every other type show dialog 4; for example, errorType 17 ends in
                    // getErrorDialog(4, context).
                    when (errorType){
                        4 -> {
                            ErrorMessageDecorator.ErrorMessageDecorate(errorType,context)
                        }
                        17 -> {
                            ErrorMessageDecorator.getErrorDialog(4, context)
                        }
                        else -> {
                            ErrorMessageDecorator.getErrorDialog(4, context)
                        }
                    }
                }

            }
        })
    }

    /**
     * Same callback shape as getDeviceInfo, but the reply is parsed as V4InternetInfoResult.
     */
    fun checkInternetConnection() {
        mainModel.checkInternetConnection(object : RequestCallback {

            override fun onSuccess(key: String, response: Response, content: String) {

                Log.i(TAG, "onSuccess: $content")

                this@DeviceInfoPresenter.runUiThread {
                    try {
                        val result = JSONParserUtil
                            .fromJson(content, V4InternetInfoResult::class.java)

                        Log.i(TAG, "moduleCommand: ${result.moduleCommand}")
                        Log.i(TAG, "status: ${result.status}")

                        // Only a connectStatus of exactly "3" shows dialog 1. Any other value,
                        // null included, shows nothing.
                        if (result.result.connectStatus == "3") {
                            ErrorMessageDecorator.getErrorDialog(1, context)
                        }
                    } catch (e: JsonSyntaxException) {
                        ErrorMessageDecorator.getErrorDialog(4, context)
                    } catch (e: Exception) {
                        Log.e(TAG, "checkInternetConnection: reply not handled", e)
                    }
                }
            }

            override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
                Log.i(
                    TAG,
                    "onDeviceFailed: $key errorType :$errorType errorMessage: $errorMessage" +
                            "result" + response.result
                )

                this@DeviceInfoPresenter.runUiThread {

                    // Same errorType mapping as getDeviceInfo's failure path.
                    when (errorType){
                        4 -> {
                            ErrorMessageDecorator.ErrorMessageDecorate(errorType,context)
                        }
                        17 -> {
                            ErrorMessageDecorator.getErrorDialog(4, context)
                        }
                        else -> {
                            ErrorMessageDecorator.getErrorDialog(4, context)
                        }
                    }
                }

            }
        })
    }

    /**
     * Hands the task to the view's runOnMainThread; if mainView is null, the task is dropped
     * without running.
     */
    fun runUiThread(task: Runnable) {
        mainView?.runOnMainThread(task)
    }

}
