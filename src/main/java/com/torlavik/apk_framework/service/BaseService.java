package com.torlavik.apk_framework.service;

/**
 * Service基类
 */
public class BaseService {

}
