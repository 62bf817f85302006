/*
 * Holds the base URL that BtNetworkTask puts in front of every request path.
 */
package com.misato.hailagou.api.manager;

/**
 * api 管理类
 *
 */
public class ApiManager {

    public static String sBaseURL = "https://api.store.example";

}
