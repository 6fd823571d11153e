package com.torlavik.apk_framework.photo;

/**
 * 图片获取方式
 */
public enum CropType {
    BOTH_CROP,    //拍照或相册,裁剪
    SCAN    //二维码扫描
}
