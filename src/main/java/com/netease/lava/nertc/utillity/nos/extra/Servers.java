/*
 * Fixed client-side server addresses: an LBS endpoint, a default upload link with scheme, a bare
 * upload host, and a download address template; each getter returns its constant unchanged.
 */
package com.netease.lava.nertc.utillity.nos.extra;

/**
 * 客户端管理的服务器地址
 */
public class Servers {

    private  static  final  String NOS_LBS = "https://wannos.127.net/lbs";

    private  static  final  String NOS_UPLOAD_DEFAULT_LINK = "https://nosup-hz1.127.net";
    /**
     * Template whose placeholders NosFormatUtil replaces; unlike the upload link it carries no
     * scheme.
     */
    private  static  final  String DEFAULT_NOS_DOWNLOAD_URL_FORMAT = "{bucket}.nosdn.127.net/{object}";

    private static final String NOS_UPLOAD = "nosup-hz1.127.net";


    public static String getNosLbs(){
        return NOS_LBS;
    }

    public static String getNosUploadDefaultLink() {
        return NOS_UPLOAD_DEFAULT_LINK;
    }

    public static String getNosUpload(){
        return NOS_UPLOAD;
    }

    public static String getNosDownloadUrlFormat(){
        return DEFAULT_NOS_DOWNLOAD_URL_FORMAT;
    }

}
