/*
 * Contract that BaseReporter drives. prepare runs first. addEventFiled and addQuotasFiled fill the
 * JSON event and heartbeat objects, and addFilePart writes file parts for multipart sends. report
 * is the entry point, dispose releases resources once a result is accepted, and eventName supplies
 * the key that a reporter's event payload is stored under.
 */
package com.netease.lava.nertc.reporter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public interface Reporter {

    /****************************************************** 准备阶段  ***************************************************/
    /**
     * 准备阶段
     */
    void prepare();

    /****************************************************** 处理上报数据 ***************************************************/
    /**
     * 添加具体事件内容
     * @param eventObj  具体的每个事事件对象
     */
    void addEventFiled(JSONObject eventObj) throws JSONException;

    /**
     * 添加Quotas字段
     */
    void addQuotasFiled(JSONObject perf) throws JSONException;

    /**
     * 添加数据文件
     */
    void addFilePart(PrintWriter writer, OutputStream s) throws IOException;

    /**
     * 入口
     */
    void report();

    /****************************************************** 资源释放 ***************************************************/
    /**
     * 资源释放
     */
    void dispose() throws Exception;

    /**
     * 事件名称
     */
    String eventName();
}
