// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): a small replacement written from this app's calls.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Emits true once when every permission is granted, asking the user for the missing ones,
     * else false. Call it on the main thread.
     */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        val missing = permissions.filter {
            // Permissions revoked by policy are not told apart here and are asked for like any
            // other missing one, whereas the library answers false for them without asking.
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            emitter.onNext(true)
            emitter.onComplete()
        } else {
            fragment().ask(missing.toTypedArray()) { granted ->
                emitter.onNext(granted)
                emitter.onComplete()
            }
        }
    }

    private fun fragment(): RxPermissionsFragment {
        val fm = activity.supportFragmentManager
        var f = fm.findFragmentByTag(TAG) as RxPermissionsFragment?
        if (f == null) {
            f = RxPermissionsFragment()
            fm.beginTransaction().add(f, TAG).commitNow()
        }
        return f
    }

    class RxPermissionsFragment : Fragment() {
        private val pending = HashMap<Int, (Boolean) -> Unit>()
        private var nextCode = 1

        fun ask(permissions: Array<String>, result: (Boolean) -> Unit) {
            val code = nextCode++ and 0xff
            pending[code] = result
            requestPermissions(permissions, code)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val result = pending.remove(requestCode) ?: return
            result(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        }
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}
