package com.netease.lava.video.render;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.RendererCommon;

/**
 * Renderer contract on top of IVideoRender. hadInit is true only between a completed init and the
 * next release.
 */
public interface ILavaVideoRender extends IVideoRender{

    /**
     * Initialize this class.
     */
    void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents);

    /**
     * Undoes init; in both shown renderers hadInit returns false from the start of this call.
     */
    void release();

    /**
     * 是否已经初始化
     */
    boolean hadInit();

    /**
     * 设置log name
     */
    void setLogName(String logName);

    /**
     * 设置上报帧率的间隔
     * @param intervalMs 间隔ms
     */
    void setReportFpsInterval(long intervalMs);

    /**
     * Set which uid this renderer render
     * @param uid user id
     */
    void setUId(long uid);

    /**
     * 附加一个view监听器
     */
    void setViewActionListener(VideoViewActionListener viewActionListener);
}
