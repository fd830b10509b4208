/*
 * Plain mutable holder for three upload-related server address strings.
 */
package com.netease.lava.nertc.utillity.nos.extra;

public class ServerAddresses {

    public String nosUploadLbs;

    public String nosUploadDefaultLink;

    public String nosUpload;
}
