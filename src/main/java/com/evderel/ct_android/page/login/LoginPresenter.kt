/*
 * Runs the login flow against the model and reports its outcome to the view. getMyLanguageAndLogin
 * first turns login encryption off, then requests the language info, stores its mode, turns login
 * encryption back on with the reply's tag when the mode is 1, and then calls login. login sends
 * the admin username with the view's password; on an "OK" reply it caches each login value as the
 * auth ID, turns on API encryption with it when the stored mode is 1, and opens the dashboard. The
 * stored mode is the state both steps share, so login depends on a language reply having arrived
 * first. Failures become dialogs through runUiThread.
 */
package com.evderel.ct_android.page.login

import android.content.Context
import android.util.Log

import com.evderel.ct_android.R
import com.evderel.ct_android.helper.ErrorMessageDecorator
import com.evderel.ct_android.page.dashboard.DashboardActivity

import crop.computer.askey.androidlib.http.request.RequestCallback
import crop.computer.askey.androidlib.http.response.Response
import crop.computer.askey.androidlib.util.JSONParserUtil

import tw.com.evderel.odu5gmobileapi.bean.rtl6300.LoginResult
import tw.com.evderel.odu5gmobileapi.bean.rtl6300.MyLanguageResult

class LoginPresenter(private val mainView: ILoginView?, private val model: ILoginModel, private val context: Context) {
    companion object {
        private const val TAG = "LoginPresenter"
    }
    /**
     * Starts at 0 and is overwritten by every language reply from either method; login reads it,
     * so if no reply has arrived yet, API encryption stays off.
     */
    private var myLanguageResultmode: Int = 0

    /**
     * Reads the language info and turns on login encryption when its mode is 1.
     */
    fun getMyLanguage(): Unit? {
        // Encryption is reset first, so a key from an earlier reply does not stay active when the
        // new reply's mode is not 1.
        model.enableEncryptionLogin(false,"")
        return model.getMyLanguage(object: RequestCallback {
            override fun onSuccess(key: String, response: Response, content: String) {
                Log.i(TAG, "onSuccess")
                // This runs on the callback's thread, not through runUiThread; only model state
                // and the mode field change here.
                val mResult = JSONParserUtil.fromJson(content, MyLanguageResult::class.java)
                myLanguageResultmode=mResult.mode
                if(mResult.mode==1){
                    model.enableEncryptionLogin(true,mResult.tag)
                }
            }

            override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
                Log.i(TAG, "onGetLanguage: $key errorType :$errorType errorMessage: $errorMessage")
                runUiThread(Runnable {
                    // Error type 4 gets a message decorated from that type; any other type falls
                    // back to error dialog 4, and both use the ordinary dialog rather than a
                    // disconnect dialog.
                    when(errorType){
                        (4)->{
                            val error = ErrorMessageDecorator.ErrorMessageDecorate(errorType, context)
                            mainView?.showDialog(error.title, error.msg)
                        }
                        else->{
                            val error = ErrorMessageDecorator.getErrorDialog(4, context)
                            mainView?.showDialog(error.title, error.msg)
                        }
                    }

                })
            }
        })


    }

    /**
     * Same steps as getMyLanguage, but a successful reply goes on to login; a failed one shows the
     * dialog and login never runs.
     */
    fun getMyLanguageAndLogin(): Unit? {
        model.enableEncryptionLogin(false,"")
        return model.getMyLanguage(object: RequestCallback {
            override fun onSuccess(key: String, response: Response, content: String) {
                Log.i(TAG, "onSuccess")
                val mResult = JSONParserUtil.fromJson(content, MyLanguageResult::class.java)
                myLanguageResultmode=mResult.mode
                if(mResult.mode==1){
                    model.enableEncryptionLogin(true,mResult.tag)
                }
                // Called after the encryption setting, so when the mode is 1 the login request is
                // made with the tag as the key.
                login()
            }

            override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
                Log.i(TAG, "onGetLanguage: $key errorType :$errorType errorMessage: $errorMessage")
                runUiThread(Runnable {
                    when(errorType){
                        (4)->{
                            val error = ErrorMessageDecorator.ErrorMessageDecorate(errorType, context)
                            mainView?.showDialog(error.title, error.msg)
                        }
                        else->{
                            val error = ErrorMessageDecorator.getErrorDialog(4, context)
                            mainView?.showDialog(error.title, error.msg)
                        }
                    }

                })
            }
        })


    }

    fun login() {
        // The ODU's admin account (the admin string) with the password the user typed in the view.
        model.login(context.getString(R.string.admin),mainView?.getPassword(),object: RequestCallback{
            override fun onSuccess(key: String, response: Response, content: String) {
                runUiThread(Runnable {
                    Log.i(TAG, "run")
                    val mResult = JSONParserUtil.fromJson(content, LoginResult::class.java)
                    // Any status other than "OK" shows error dialog 5 and does not navigate.
                    if(mResult.status == "OK"){
                        // Every result is checked; if several carry a login value, the last one is
                        // the auth ID and key left in place.
                        for (result in mResult.result) {
                            if(result.login!=null){
                            // a non-null login value is the session's auth ID
                            model.cacheAuthID(result.login)
                            if(myLanguageResultmode==1){
                                // In mode 1 the API encryption key is the auth ID itself.
                                model.enableEncryptionApi(true,result.login)
                            }
                            }
                        }
                        mainView?.let {
                            // The dashboard opens whenever the status is "OK", even if no result
                            // carried a login value.
                            it.goToActivity(DashboardActivity::class.java, true, true)
                        }

                    }else{
                        val error = ErrorMessageDecorator.getErrorDialog(5, context)
                        mainView!!.showDialog(error.title, error.msg)
                    }
                })
            }

            override fun onFail(key: String, response: Response, errorType: Int, errorMessage: String) {
                Log.i(TAG, "onLoginFailed: $key errorType :$errorType errorMessage: $errorMessage")
                runUiThread(Runnable {
                    // Same mapping as the language request: a decorated message for error type 4,
                    // error dialog 4 for everything else.
                    when(errorType){
                        (4)->{
                            val error = ErrorMessageDecorator.ErrorMessageDecorate(errorType, context)
                            mainView!!.showDialog(error.title, error.msg)
                        }
                        else->{
                            val error = ErrorMessageDecorator.getErrorDialog(4, context)
                            mainView!!.showDialog(error.title, error.msg)
                        }
                    }

                })
            }
        })

    }

    /**
     * With a null view the runnable is dropped, so neither the login result handling nor the
     * navigation happens.
     */
    fun runUiThread(runnable: Runnable) {
        mainView?.runOnMainThread(runnable)
    }
}
