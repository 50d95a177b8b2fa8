// Stand-in for Anko (org.jetbrains.anko, anko-sdk): a small replacement written from this app's calls.
package org.jetbrains.anko

import android.view.View
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

var View.backgroundResource: Int
    get() = AnkoInternals.noGetter()
    set(v) = setBackgroundResource(v)

var TextView.textColor: Int
    get() = AnkoInternals.noGetter()
    set(v) = setTextColor(v)
