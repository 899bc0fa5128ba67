package com.lormevio.utils;

/**
 * Every backend address, on one base. The base is this machine's backend unless the system
 * property "funds.backend" names another.
 */
public class ApiUrls {

    /**
     * Read once at class load, so the property must be set before that; another base must also end
     * in "/", since paths are appended.
     */
    public static final String BASE = System.getProperty("funds.backend", "http://localhost:18765/");

    public static final String APP_CONFIG = BASE + "app/config";
    public static final String FUND_DATA = BASE + "gjj/fund";
    public static final String NEWS_LIST = BASE + "news/list";
    public static final String PROVINCE_LIST_URL = BASE + "city/provinces";
    public static final String CITY_LIST_URL = BASE + "city/cities";
    public static final String URL_CITY_LOGIN_CONFIG = BASE + "gjj/loginConfig";
    public static final String URL_LOGIN = BASE + "gjj/login";
    /** The city code, then "&appId=…&accessToken=…", follow it. */
    public static final String URL_CAPTCHA = BASE + "gjj/captcha?city=";
}
