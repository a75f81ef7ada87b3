package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Alipay's sign-in (AuthTask): answers in Alipay's result string. The user's answer on Alipay's
 * screen is the host's setting "stubs.alipay.user" (confirm, the default, or cancel); a request without a
 * signature is refused (4000). Issued auth codes are kept for the DYRZ replacement to resolve.
 */
public class AuthTask {

    public static final Set<String> ISSUED = Collections.synchronizedSet(new HashSet<String>());

    public AuthTask(Activity activity) {
    }

    /** Blocks like the real sign-in; call it off the main thread. */
    public String auth(String info, boolean showLoading) {
        if (info == null || !info.matches(".*(^|&)sign=[^&]+.*")) {
            return "resultStatus={4000};memo={系统繁忙，请稍后再试};result={}";
        }
        if ("cancel".equals(System.getProperty("stubs.alipay.user"))) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        ISSUED.add(code);
        return "resultStatus={9000};memo={处理成功};result={success=true&result_code=200&auth_code=" + code + "&scope=kuaijie}";
    }
}
