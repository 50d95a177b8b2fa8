package com.evderel.ct_android.bean

/**
 * No field of this reply is read.
 */
class EidResult
