package com.melnodex.base.func;

public interface Predicate<T> {
    boolean test(T t);
}
