/*
 * Extensions that set a view's click action or its visibility: gone frees the space, invisible
 * keeps it.
 */
package com.nx.kv.commonextensions

import android.view.View

fun View.click(block: () -> Unit) {
    setOnClickListener { block.invoke() }
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}
