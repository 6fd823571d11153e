/*
 * Request codes that tell scan, photo and payment results apart.
 */
package com.torlavik.apk_framework.data;

/**
 * 项目中使用的常量
 */
public class Constant {
    public final static int REQUEST_CODE_SCAN = 500;    //二维码扫描
    public final static int REQUEST_CODE_PHOTO = 501;    //拍照
    public final static int REQUEST_CODE_PAY = 600;    //支付
}
