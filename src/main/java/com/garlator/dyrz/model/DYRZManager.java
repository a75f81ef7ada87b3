/*
 * Holds SDK-wide settings and the result callback in one lazily created instance shared by every
 * caller of getInstance. Callers store the build kind, app details, trust flag, transaction ID and
 * DYRZResult through setters, and the authentication screens read them back later. Nothing here
 * checks or clears a value, so each one stays as last set until the process ends.
 */
package com.garlator.dyrz.model;

import com.garlator.dyrz.DYRZResult;

/**** 核心管理类
 *	
 *	公共属性
 * 		build
 * 		appName 应用名称
 * 		appLogo
 * 		appStatus 应用状态
 * 		appTrust
 * 		transactionId 实名认证关联的事务ID
 * */
public class DYRZManager {

    /**
     * Stays null until the first getInstance call; volatile so a thread that skips the lock reads
     * a fully constructed object.
     */
    private static volatile DYRZManager dyrzManager = null;

    private Integer build;
    private String appName;
    private String appLogo;
    private Integer appStatus;
    /**
     * Primitive, so it reads false until setAppTrust is called.
     */
    private boolean appTrust;
    private String transactionId;

    private DYRZResult dyrzResult;

    private DYRZManager() {
        System.out.println("被调用了");
    }

    public static DYRZManager getInstance() {
        if (dyrzManager == null) {
            synchronized (DYRZManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (dyrzManager == null) {
                    dyrzManager = new DYRZManager();
                }
            }
        }
        return dyrzManager;
    }


    public Integer getBuild() {
        return build;
    }

    public void setBuild(Integer build) {
        this.build = build;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public Integer getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(Integer appStatus) {
        this.appStatus = appStatus;
    }


    public boolean getAppTrust() {
        return appTrust;
    }

    public void setAppTrust(boolean appTrust) {
        this.appTrust = appTrust;
    }

    public void setDyrzResult(DYRZResult dyrzResult) {
        this.dyrzResult = dyrzResult;
    }

    public DYRZResult getDyrzResult() {
        return dyrzResult;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }


}
