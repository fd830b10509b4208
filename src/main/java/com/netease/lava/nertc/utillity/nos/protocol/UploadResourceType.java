package com.netease.lava.nertc.utillity.nos.protocol;

/**
 * http 上传文件 类型的常量定义。<br>
 * @Description 用于nos的文件上传接口
 *
 */
public interface UploadResourceType {

    /**
     * 上传文件类型-普通文件
     */
    int RESOURCE_TYPE_FILE = 0;

    /**
     * 上传文件类型-图片
     */
    int RESOURCE_TYPE_PIC = 1;

    /**
     * 上传文件类型-声音
     */
    int RESOURCE_TYPE_AUDIO = 2;

}
