package com.melnodex.base.func;

public interface Consumer<T> {
    Object accept(T t, Object extra);
}
