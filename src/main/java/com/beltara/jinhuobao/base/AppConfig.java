/*
 * Static strings shared by the whole process: fixed values set when the class loads, and user
 * fields that start empty and stay empty until other code assigns them.
 */
package com.beltara.jinhuobao.base;

/**
 * App-wide settings and the signed-in user's region and token, read by every request.
 */
public class AppConfig {
    /**
     * The backend's address; the jhb.base_url system property points it at another server.
     */
    public static String baseUrl = System.getProperty("jhb.base_url", "http://localhost:8080/");

    public static String signToken = "jinhuobao";
    public static String wxAppId = "wx5f1a3c7e9b2d4086";
    public static String xiaomiChannel = "xiaomi";

    /**
     * Requests built before these are assigned carry the empty values.
     */
    public static String authToken = "";
    public static String cityId = "";
    public static String companyId = "";
    public static String countyId = "";
    public static String countyName = "";

    public static String servicePhone = "";
    public static String servicePhoneText = "";
}
