/*
 * Carries the parameters of one large-model request: the task ID, media content, callback URL,
 * input text and an interrupt mode that starts at 1.
 */
package com.netease.lava.nertc.sdk.ai;

/**
 * 机器人定制配置
 */
public class NERtcLLMRequestParams {

    /**
     * 机器人任务ID
     */
    public String taskId;
    /**
     * 媒体内容
     */
    public String mediaContent;
    /**
     * 回调数据接收 URL
     */
    public String url;

    /**
     * 输入文本
     */
    public String text;

    /**
     * 模式选择，默认为 1
     */
    public int interruptMode = 1;


    @Override
    public String toString() {
        // Null string fields show up as the text null, because string concatenation converts them
        // that way.
        return "NERtcLLMRequestParams{" +
                "taskId=" + taskId +
                "mediaContent=" + mediaContent +
                ", url=" + url +
                ", text=" + text +
                ", interruptMode=" + interruptMode +
                '}';
    }
}
