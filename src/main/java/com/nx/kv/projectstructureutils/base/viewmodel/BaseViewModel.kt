/*
 * Collects Rx subscriptions in a lazily created CompositeDisposable that is disposed when the
 * ViewModel is cleared, and keeps an IView reference.
 */
package com.nx.kv.projectstructureutils.base.viewmodel

import androidx.lifecycle.ViewModel
import com.nx.kv.projectstructureutils.base.structure.IView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseViewModel : ViewModel() {
    var v: IView? = null

    private var _disposables: CompositeDisposable? = null
    val disposables: CompositeDisposable
        get()
        {
            // Created on first read, so a view model that never subscribes allocates nothing.
            if (_disposables == null)
                _disposables = CompositeDisposable()
            return _disposables as CompositeDisposable
        }

    override fun onCleared() {
        _disposables?.dispose()
    }

    fun setView(view: IView)
    {
        v = view
    }

    /**
     * Returns the same disposable, so it can end a subscription chain.
     */
    fun Disposable.addDispose() : Disposable
    {
        disposables.add(this)
        return this
    }
}
