package com.melnodex.base.callback;

public abstract class ResultCallback<T> {
    public abstract void onResult(T result);

    public void onError(String msg) {
    }
}
