/*
 * Serializes a string map to JSON text followed by two platform line separators. Returns an empty
 * string for a null or empty map.
 */
package com.netease.yunxin.catcher.extra;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 工具类
 */
public class CatcherUtil {

     /**
      * hashMap 转 jsonStr
      */
    public static String toJsonString(HashMap<String, String> customInfo) {
        if (customInfo == null || customInfo.isEmpty()) {
            return "";
        }
        JSONObject jsonObject = new JSONObject(customInfo);
        StringBuilder info = new StringBuilder();
        info.append(jsonObject).append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));
        return info.toString();
    }
}
