/*
 * Holds the shared codes for an identity-verification client: app status values, authentication
 * method types, app identifiers, verification results and string error codes, plus a server
 * certificate and Alipay and WeChat settings. Callers read these static members directly. The
 * numeric families overlap in value, so a code means something only within its own family. The
 * final int and String constants are compile-time constants that the Java compiler copies into
 * calling classes, while the non-final String fields are read at runtime.
 */
package com.garlator.dyrz.config;

public final class Constants {


    //APP 状态
    public static final int stauts_normal=1;
    /**
     * Status values run from 1 to 3, with normal first; zero is not a status, so an int field left
     * at its default never matches any of them.
     */
    public static final int stauts_stop=2;
    public static final int stauts_close=3;

    /**
     * Authentication method types count from 0, for the multi-source platform, up to 6, then jump
     * to 100 for other platforms, so a range check of 0 to 6 would leave out auth_type_other.
     */
    public static final int auth_type_dyrz=0; //调用多源认证平台
    public static final int auth_type_mobile=1; //手机号码验证
    public static final int auth_type_bank=2; //银行卡号验证
    public static final int auth_type_face=3; //人脸识别验证
    public static final int auth_type_alipay=4; //支付宝认证
    public static final int auth_type_wechat=5; //微信认证
    public static final int auth_type_eid=6; // Eid 认证
    public static final int auth_type_other=100; //调用其它平台

    /**
     * App identifiers are a separate family: 100 here is the invite app, while 100 among the auth
     * types is the other-platform type, so values must not be compared across the two families.
     */
    public static final int APP_ID_SMYHDB=101;
    public static final int APP_ID_YZTDB=102;
    public static final int APP_ID_OFFLINE=103;
    public static final int APP_ID_INVITE=100;
    public static final int APP_ID_FACE=1;
    public static final int APP_ID_MOBILE=6;
    public static final int APP_ID_EID=9;
    public static final int APP_ID_UNIONCARD=7; //银联标准卡验证
    public static final int APP_ID_ALIPAY=8; //支付宝认证
    public static final int APP_ID_IDCARD=10; //公安网身份证验证
    public static final int APP_ID_WEIXIN=11; //微信认证

    //验证返回值
    public static final int VERIFY_OK=1;
    /**
     * Every result other than VERIFY_OK is a failure; they are declared from 10 down to 2, with
     * VERIFY_AUTH_ERR apart at 100, so success is tested by equality with VERIFY_OK rather than by
     * ordering.
     */
    public static final int VERIFY_NOT_AUTH=10;
    public static final int VERIFY_FACE_MATCH_ERR=9;
    public static final int VERIFY_PHONE_INVALID=8;
    public static final int VERIFY_BANK_INVALID=7;
    public static final int VERIFY_BANK_PHONE_ERR=6;
    public static final int VERIFY_USER_MATCH_NOT_PHOTO=5;
    public static final int VERIFY_NOT_FINE_DATA=4;
    public static final int VERIFY_NAME_ID_MATCH_ERR=3;
    public static final int VERIFY_MATCH_ERR=2;
    public static final int VERIFY_AUTH_ERR = 100;


    /**
     * String error codes are grouped by their leading digits: 1 for a user cancel, 1001 to 1008
     * for a failure of one method, 2000 to 2006 for Alipay, signature, flow, input and app-state
     * problems, and 3001 to 3003 for network, system and JSON errors; as Strings they must be
     * compared with equals, not ==.
     */
    public static final String auth_cancel="1"; //用户取消
    public static final String app_init_err="1001"; //初始化错误
    public static final String auth_mobile_err="1002"; //手机认证错误
    public static final String auth_bank_err="1003"; //银行卡认证错误
    public static final String auth_face_err="1004"; //活体认证错误
    public static final String auth_token_err="1005"; //获取Token错误
    public static final String auth_eid_err="1006"; //获取Eid错误
    public static final String auth_alipay_err="1007"; //支付宝认证错误
    public static final String auth_wechat_err="1008"; //微信认证错误
    public static final String auth_alipay_uninstall_err="2000"; //未安装支付宝APP
    public static final String auth_alipay_auth_err="2001"; //支付宝授权失败
    public static final String verify_sign_err="2002"; //验签错误
    public static final String process_err="2003"; //流程错误
    public static final String input_info_err="2004"; //输入信息有误
    public static final String app_init_stop_err="2005"; //APP已被停用
    public static final String app_item_not_find_err="2006"; //APP项目未找到
    /**
     * The 300x codes are declared in descending order; only the value matters to callers, not the
     * position.
     */
    public static final String json_err="3003"; //JSON 解析错误
    public static final String sys_err="3002"; //系统错误
    public static final String net_err="3001"; //网络错误
    /**
     * Success is "0", distinct from the cancel code "1" at the top of this group.
     */
    public static final String success="0";


    //服务端证书
    public static String server_cert_t="MIICHjCCAYegAwIBAgIOA9eySbEpTch595zZMVgwDQYJKoZIhvcNAQEFBQAwPzELMAkGA1UEBhMCQ04xDTALBgNVBAMMBFJPT1QxETAPBgNVBAgMCHNoYW5naGFpMQ4wDAYDVQQKDAVzaGVjYTAeFw0xNTEyMzExNjAwMDBaFw0yNTEyMzExNjAwMDBaMD8xCzAJBgNVBAYTAkNOMQ0wCwYDVQQDDARST09UMREwDwYDVQQIDAhzaGFuZ2hhaTEOMAwGA1UECgwFc2hlY2EwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAIeA/zLwb5n2FkGEbr/cQa/F47ioce3pW/bfzwqAk3SwFWqozl1uJV6I3hO0C5wYMHqHeHhZf1yV1w+b0BMF4QFH+FIacomjiDKMVdQXCvnXqepML0/LGTwyk+krATVAlgwtkJ2+S1bKfNRJ+BDn9QYwPT7YpKz7atmL0+ABg6X9AgMBAAGjHTAbMAwGA1UdEwQFMAMBAf8wCwYDVR0PBAQDAgEGMA0GCSqGSIb3DQEBBQUAA4GBAGefHVxkcDe8Eio5nhzRijWzMU19ws88qluVns1ig8UScOnhR+wkEYhlTpIByarg6pZ6OiCBcwaRWhOihPP1+S5iG8MsfblWN06SHoUgc+7eJCWzR9A9tnHEyQEGQ/XJ8KaK2QfO66kNKkii9k2jcvardjfX/8dRm9O+/64+XIEP";
    /**
     * Read once from the dyrz.server_cert system property when the class initializes, falling back
     * to the embedded Base64 text, so setting the property after Constants is first loaded has no
     * effect. Unlike server_cert_t above, which has no property override, this field can also be
     * reassigned at runtime.
     */
    public static String server_cert=System.getProperty("dyrz.server_cert", "MIIFPDCCBCSgAwIBAgIQaXzl2CsvXyUTrcyfip5lEDANBgkqhkiG9w0BAQUFADA2MQswCQYDVQQGEwJDTjERMA8GA1UEChMIVW5pVHJ1c3QxFDASBgNVBAMTC1NIRUNBIEFkbWluMB4XDTE1MDMyNTE2MDAwMFoXDTE5MDMyNTE2MDAwMFowSDELMAkGA1UEBhMCQ04xDzANBgNVBAgMBuS4iua1tzEOMAwGA1UECgwFU0hFQ0ExGDAWBgNVBAMMDzEwMS4yMzEuMjA2LjEyMjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAhPTWxx+8X3JNIL59mujgSp9+iIyJmDLZfQ4qruzdIAZNvMl59/OGgPzr+SDT10MDsNQ3p8BMTI60VIanJe2uUyN6K6STgkJ0zWZxz+fo2fqa6D3LQLSkrcCqHIpiIYAQrVHwV8IJ6bfBCgby1Hend8L9DAWJIJ65LROGI6BS5B0CAwEAAaOCArYwggKyMB8GA1UdIwQYMBaAFFHZRlKmvKqR3mTJZWCfOchJCrk1MB0GA1UdDgQWBBTOBWGTmsqo4H9yLLrDdLxcRsUkQDALBgNVHQ8EBAMCBsAwHQYDVR0lBBYwFAYIKwYBBQUHAwEGCCsGAQUFBwMCMEEGA1UdIAQ6MDgwNgYIKoEcAcU4gRUwKjAoBggrBgEFBQcCARYcaHR0cDovL3d3dy5zaGVjYS5jb20vcG9saWN5LzAJBgNVHRMEAjAAMIHmBgNVHR8Egd4wgdswgZ+ggZyggZmGgZZsZGFwOi8vbGRhcDIuc2hlY2EuY29tOjM4OS9jbj1DUkwxNDc1LmNybCxvdT1SQTkwMjAxMDAsb3U9Q0EyMCxvdT1jcmwsbz1VbmlUcnVzdCBBZG1pbj9jZXJ0aWZpY2F0ZVJldm9jYXRpb25MaXN0P2Jhc2U/b2JqZWN0Q2xhc3M9Y1JMRGlzdHJpYnV0aW9uUG9pbnQwN6A1oDOGMWh0dHA6Ly9sZGFwMi5zaGVjYS5jb20vQ0EyMC9SQTkwMjAxMDAvQ1JMMTQ3NS5jcmwwgYAGCCsGAQUFBwEBBHQwcjA4BggrBgEFBQcwAYYsaHR0cDovL29jc3AzLnNoZWNhLmNvbS9TaGVjYS9zaGVjYWFkbWluLm9jc3AwNgYIKwYBBQUHMAKGKmh0dHA6Ly9sZGFwMi5zaGVjYS5jb20vcm9vdC9zaGVjYWFkbWluLmRlcjCBiQYGKoEcAcU4BH8wfTBJBggqgRwBxTiBEAQ9bGRhcDovL2xkYXAyLnNoZWNhLmNvbS9vdT1zaGVjYSBjZXJ0aWZpY2F0ZSBjaGFpbixvPXNoZWNhLmNvbTARBggqgRwBxTiBEwQFNjYzMTEwHQYIKoEcAcU4gRQEEUpKMDAxMTEwMzgzMTEzMzc0MA0GCSqGSIb3DQEBBQUAA4IBAQCoyjJLgds8b2fAlOgwbxglLUiIYw47xRRTAzsdTR9QuSrVVnkpI6/60EJqv5phd7zfYUxUg5IV4cnOqYuFvrcDdz6yLWPNi1JACdEJ76xQvxblTra0LtOAj2D0AqJJ+aWxzTfszNARlHMLJh6RMrgKwK91FbEloTOAW1i2Pg+06AiRU0raG/pnoXQ4qLJtmyj1nVJQpQXL9Qy2pNzntxJUG7NNtdVoA30Jv6RDZBPeHoPLU6TV0KzWSc7X/Wqj0UxDEBRx8HyFX9xRHTyX87P0B8RW/dPsTP3LvTK9267turJHlLsc06PaozLdNgAFaN11WEMKJ9LKf87CQ0qJXNFd");

    /**
     * Being final with a literal value, this id is inlined into callers at compile time, so
     * changing it means recompiling them; the two Alipay ids below are plain mutable fields read
     * at runtime.
     */
    public static final String WECHAT_APP_ID="WECHAT_APP_ID_PLACEHOLDER";
    public static String ALIPAY_PID="ALIPAY_PID_PLACEHOLDER";
    public static String ALIPAY_APPID="ALIPAY_APPID_PLACEHOLDER";
    /**
     * Resolved like server_cert: it is read from the dyrz.alipay_key property at class
     * initialization, with the embedded value as the fallback. The fallback text is wrapped with
     * \n line breaks, so any Base64 decoding applied to it must accept embedded newlines.
     */
    public static String RSA_PRIVATE2=System.getProperty("dyrz.alipay_key", "H7tjRTlY9oMCQrxl73q99LbYGC5HpARXv4rxC7WnnMKcZVeOeM1OcjF+aPX6OKYwqdEqNXS5ijWB\neLp1/4Uj7ha15ZsZXtvAaKPqH1GhrSv6PK25iYj/tIDpBXBWxfeAW+AGo9YzMyTy18P+l6guV4bx\nuc5yJa4vh4frXyzKTIH9dOcxALMwcNdM7Lyd3/Q5SA/9ZBmIFeWLUSNAKFUGXhcXFzEj2VcqykSW\noF1bTy7KayZS1eLQPKVGXmU54UGFDuHzAtY19SsZpczL/jTcp6ea+l1wL89OnbDFxLUNg0yaty4x\n/ruaZAcJ0WBtSdcKcmXSlQOL+gWiuAembzfMbAsy9j490fWl71GlxJ2Jq9gIozRAFSPQqOxb36mt\nfwxZwKQKBK8wtZPy0usJ7EBt3vULiUAhgq+dDvQqgCdkhkJb8+TFbJvj/pL4pK+4fKnfD3kww1aJ\nvAy4ckVWk5Gf0vH0vfKG2mQCaKPsbbnz18JxOUpHWrGBXF92eEh5vAACMqY6wIoSkKt1jg4JmqU/\npQFr6JgbTHZVrNdMha0CJvTxc5dYCraheQ1cL5LSMhkwDRs7ELkOlnCc3btAof45Fw3YwAwxvdAC\nkldBl1D6MvPHBz6cuoZm6nTN2h7PWaIrAweml0X/CgAh29cczVLy0fTcR48CxeOnQtM2vsy3SYrN\nRrZQjoUJLp1uRAiydav8no2qKp8vxmt1hlnvpvJdjYVu42lhXW6FlLGqmigygMvYpiZ5hVLJI4n0\nblKX3AbHsbC1DvB7YzTuDbnggMeE7fzMFNHu4oBMx+2bqZ9pXICSPdy6uMdh6h6HQsowOOW5oAO+\nfsMiwzrFJAjMxdC/R183kQizGNffpg256RwT0h4p5z5P17gJ0btLzixoinmJ9P+jtpNYsh6PW4Qd\nf8J3VEuEOQOiPdegFNlEhwcSP1nCZ0+AwOxf9Aq21h4NmL+eBYBucbmxqyMTd2eauoRzcov9VWS5\n0vo8uwzNWljYEeeKkioh78YFRSkbmpdL4NCrfaQkKir1gpAkSv685ebEhgWaM3EpgDvsrT+Hiayg\nSLWZYBi1UdI0CdpVp7RJFBnxvdAXV8IaVh6N191UQhJmUDi/Uyn0uoBnrkb6vh+9pTcXXo7Usebv\nZaRkOPYHhQrTEbDXOSatfS4/SLCBtKlVkClbhWTWBi1PhYxPzuSx1ql52wb/Jl4m+TJvC45ppzQM\nut6e2A2p6n0UjqTBlEIUfGnEN/fxWRJuDgEy/n0VFE5XgLvXfT8FfJfs5j41rBnoepDxCpQg8Gq8\nRLO9G99tX+NPoEw3LquELtJx4YEl7+5zs6ileALhMQF4XrRrztFccag4yHrDIrC4Am9imZTr1fsr\ni+MWVzkat3HeHg1/oxhdYSH2MxlbiB4eyBAcLA/BTrDTql2hxpwNPbsKFzVfbhK9hwypzLzB5maI\n5f/XhV4LvUbpCwTDKras1yqvIWuomxaSdTYtYO7X5B4Yc00ZQTGmgVbRuQdhtoiQR0U11O6S96V4\nputHYTjawhnnGwRBFcL11NCPt15fEl6L6LrfnV7av9xAkKfuywRjdSKW+6TZPgcDXkr1mCooWv0y\nuiqlgqM3zPTssN+gCI+YpRidbgK8oixwQmxnTVpY73JeuMdQ+8KAS063C1Cv2RzHHarrGIPtcjqq\nDWCfXWqb1zAQ4wCzyTGkfeTvFqZWZcUFyVEAvUcTrcuj0RcCHJvZkB1wX1WPn6eTy2ElU5/Dc5Dh\nHdu2U1C1bepI+6XCtJX1FUI1DX25GsoyDs3cd4MP7IqyR1OQ1WpnvqjEfD1UhmgUJ1eL7ntbCaip\nDmEFXispkW0gItmmykxmroWM2Hec3sCsI2SWkDYI8O5Fhlxv8017wtvGST65WGnQr7w1f9dAWfVU\n+MC6RIkqnAPsP/6wJkOmQth/0EaX0sKoF1sgxQem0a8rg9OlWJ3tKbWHt+tI4GVwIjdohUNqNZxs\nL1yBXR56DxAxOAyWWZcAV5OQlh5zXAn2r34XTuv9eQEK5orN3/8m6EBoAFuogVsAvGMz/BBX0VB0\npa9zTquxklZdstJpOiNFL6616LAfB6oPS0cpCIVfDEktfu8BZn0/D+1X2ZkH0M1QekTcKHmPIgc1\n21mAky2+V2Sln7Du+Ukr/fy6j1MdOk7xwY90R1zlzsf1XsV3");

}
