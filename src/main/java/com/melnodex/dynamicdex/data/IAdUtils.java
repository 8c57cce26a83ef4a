package com.melnodex.dynamicdex.data;

/** One ad network's classes, loaded from the ad plugin. */
public interface IAdUtils {
    boolean isEmpty();

    void load(String lipFileName, ClassLoader cl);
}
