/*
 * A marker interface with no members, implemented by XActivity.
 */
package com.nx.kv.projectstructureutils.base.structure

interface IView
