/*
 * Stand-in for the Umeng SDK, which no package registry serves: analytics events are only logged,
 * online parameters are always empty (callers use their defaults), feedback and push only log,
 * and social configuration is stored.
 */
package com.umeng.socialize.bean;

/**
 * Three platforms only; Umeng's enum has many more.
 */
public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE
}
