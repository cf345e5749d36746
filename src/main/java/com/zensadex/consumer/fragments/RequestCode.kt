/*
 * Wraps one fixed int request code so call sites pass a typed value.
 */
package com.zensadex.consumer.fragments

abstract class RequestCode(private val requestCode:Int){
    fun getRequestCode() : Int{
        return requestCode
    }
}
