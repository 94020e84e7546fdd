/*
 * Base callback for a request result; subclasses override either empty hook.
 */
package com.cyveto.mj.videoplugin.util.okhttp;

public abstract class RequestCallBack<T> {

    public void onSuccess(T t){

    }

    public void onFailure(Throwable exception, String errormsg){

    }
}
