package com.drabera.hnacommon;

/**
 * 配置类
 */

public class TXConfig {
    /**
     * 程序是否处于DEBUG模式
     */
    public static boolean DEBUG = true;
}
