/*
 * Holds shared constants for the SDK's HTTP calls: the charset name, test and production base
 * URLs, a version prefix and one path per operation. Request URLs are built as base +
 * server_version + path, for example the chosen base followed by "/v1/auth/mobile".
 */
package com.garlator.dyrz.config;

/**
 * 配置信息
 *
 */
public class Config {
    public static final String UTF_8 = "UTF-8";

    public static   String server_url_t = "http://203.0.113.10/sp";

    public static   String server_url =   "http://auth-server.example/";  //上线环境 地址


    /**
     * api接口 相对路径
     */
    public static String server_version = "/v1";
    public static String app_init = "/app/init";
    public static String auth_eid = "/auth/eid";
    public static String auth_face = "/auth/face";
    public static String auth_mobile = "/auth/mobile";
    public static String auth_bank = "/auth/bankcard";
    public static String auth_alipay = "/auth/alipay";
    public static String auth_wechat = "/auth/wechat";
    public static String auth_token = "/auth/token";

}
