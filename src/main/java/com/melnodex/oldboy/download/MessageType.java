package com.melnodex.oldboy.download;

/** What a download runner reports to its agent's handler, as Message.what = ordinal(). */
public enum MessageType {
    /**
     * Message.what carries the ordinal, so add new types at the end rather than reorder.
     */
    STATE_CHANGED, PROGRESS_REPORT, FILELENGTH_REPORT, ERROR
}
