/*
 * Checks whether the ODU answers by requesting its language, then reports the result to the view.
 * checkConnectoin records whether this is a resume. getMyLanguage then turns encryption login off,
 * sends the request, and on success parses the reply, turning encryption login back on with its
 * tag when mode is 1. The isResume flag decides which view call is made: while it is false the
 * answer goes to updateConnectBtn and the flag flips to true, so every later answer goes to
 * isConnected. Results reach the view only through runUiThread, which needs a live view.
 */
package com.evderel.ct_android.page.connectOdu

import android.content.Context
import android.util.Log

import crop.computer.askey.androidlib.http.request.RequestCallback
import crop.computer.askey.androidlib.http.response.Response
import crop.computer.askey.androidlib.util.JSONParserUtil

import tw.com.evderel.odu5gmobileapi.bean.rtl6300.MyLanguageResult

class ConnectOduPresenter(private var mainView: IConnectOduView?, context: Context) {
    private var myLanguageResultmode = 0;
    private var result: GetCheckCpeResult? = null

    private val TAG = "ConnectOduPresenter"
    private var context: Context? = context
    private var model: IConnectOduModel? = ConnectOduModel(context)

    var isResume = false
    fun checkConnectoin(resume:Boolean){
        this.isResume = resume
        getMyLanguage();
    }

    private fun getMyLanguage(){
        // Resetting first means a key from an earlier reply does not stay active when the new
        // reply has another mode or the request fails.
        model!!.enableEncryptionLogin(false,"")
        Log.i(TAG,"getMyLanguage ")
        model!!.getMyLanguage(object : RequestCallback{
            override fun onSuccess(key: String, response: Response, content: String) {
                runUiThread {
                    try {
                        // The response carries the login encryption key, so its content is not logged
                        Log.i(TAG,"onSuccess")
                        val result = JSONParserUtil.fromJson(content, MyLanguageResult::class.java)
                        myLanguageResultmode = result.mode
                        // For example, a reply with mode 1 and tag T turns on encryption login
                        // with T, while mode 0 leaves it off from the reset above.
                        if(result.mode == 1){
                            model?.enableEncryptionLogin(true,result.tag)
                        }
                        if (!isResume) {
                            mainView?.updateConnectBtn(true)
                            isResume = true;
                        } else {
                            mainView?.isConnected(true)
                        }
                    }catch (e : Exception){
                        Log.i(TAG,"onGetLanguage_catch: "+e)
                        if (!isResume) {
                            mainView?.updateConnectBtn(false)
                            isResume = true;
                        } else {
                            mainView?.isConnected(false)
                        }
                        mainView?.isConnected(false)
                    }
                }
            }

            override fun onFail(
                key: String,
                response: Response,
                errorType: Int,
                errorMessage: String
            ) {
                // Logged on the calling thread, before the task is posted.
                Log.i("Connection-TAG", "onGetLanguage: ${key} "+" ${errorMessage}")
                runUiThread {
                    try {
                        Log.i(TAG,"onGetLanguage_fail: "+errorMessage)
                        if (!isResume) {
                            mainView?.updateConnectBtn(false)
                            isResume = true;
                        } else {
                            mainView?.isConnected(false)
                        }

                    }catch (e : Exception){
                        Log.i(TAG,"onGetLanguage_fail_catch: "+e)
                        if (!isResume) {
                            mainView?.updateConnectBtn(false)
                            isResume = true;
                        } else {
                            mainView?.isConnected(false)
                        }
                    }
                }
            }
        })
    }

    fun onDestroy() {
        model = null
        mainView = null
        context = null
    }

    fun runUiThread(task: Runnable) {
        // After onDestroy mainView is null, so no new task is queued. A task queued before then
        // finds the view and model null and does nothing.
        mainView?.runOnMainThread(task)
    }
}
