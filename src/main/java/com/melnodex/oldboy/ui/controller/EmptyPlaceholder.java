/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.melnodex.oldboy.ui.controller;

public class EmptyPlaceholder {
}
