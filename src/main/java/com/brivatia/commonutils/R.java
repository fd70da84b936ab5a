package com.brivatia.commonutils;

/**
 * 防止外部再实例化此类
 *
 */
public final class R {

    private R() {
    }
}
