package com.netease.lava.api;

import com.netease.lava.api.model.LinkEngineCalloutCallParam;
import com.netease.lava.api.model.LinkEngineCalloutLoginParam;
import com.netease.lava.api.model.LinkEngineDirectCallParam;
import com.netease.lava.api.model.LinkEngineRequestParam;
import com.netease.lava.impl.LinkEngineImpl;

/**
 * 首先需要调用 {@link #create(ILinkEngineSink)} 方法来获取引擎实例，创建失败时返回 null。
 *
 * <b>呼出流程</b>
 *
 * 调用 {@link #callOutLogin(LinkEngineRequestParam, LinkEngineCalloutLoginParam)} 登录，
 * 调用 {@link #callOutStartCall(LinkEngineCalloutCallParam)} 发起呼叫，
 * 调用 {@link #callOutAnswerOnInvite(int)} 接受呼入请求，
 * 调用 {@link #callOutHangUp()} 挂断，
 * 调用 {@link #callOutLoginout(int)} 登出。
 *
 * <b>直拨流程</b>
 *
 * 调用 {@link #directCallStartCall(LinkEngineRequestParam, LinkEngineDirectCallParam)} 发起直拨，
 * 调用 {@link #directCallHangup()} 挂断。
 * 直拨过程中的状态通过 {@link ILinkEngineSink} 回调通知。
 *
 * <b>销毁对象</b><p>
 * 不再使用时调用 {@link #dispose()} 释放资源。
 * <p>
 */
public abstract class ILavaLinkEngine {


    /**
     * 创建一个 <code>ILavaLinkEngine</code> 对象。
     * @param sink ILinkEngineSink
     * @return ILavaLinkEngine，初始化失败时为 null
     */
    public static ILavaLinkEngine create(ILinkEngineSink sink) {
        // The engine comes from getInstance rather than a constructor. Whether repeated create
        // calls share one object is decided there, so do not assume each call gets a fresh engine.
        LinkEngineImpl engine = LinkEngineImpl.getInstance();
        // The sink is handed to initialize before the engine reaches the caller. Its boolean
        // result is the only signal create uses to decide success.
        boolean ret = engine.initialize(sink);
        // On a failed initialize the engine is not returned. Callers get null and must check it
        // before calling any method of the flow above.
        return ret ? engine : null;
    }

    /**
     * 呼出方登录
     *
     * @param param Link引擎的登陆信息，必填。
     * @param calloutParam <code>LinkEngineCalloutLoginParam</code>， 必填。
     *
     * @return 执行结果
     */
    public abstract int callOutLogin(LinkEngineRequestParam param,LinkEngineCalloutLoginParam calloutParam);

    /**
     * 呼出方登出。
     * @param callId 会话id。
     *
     * @return 执行结果
     */
    public abstract int callOutLoginout(int callId);


    /**
     * 呼出方主动呼叫
     * @param callOutParam 呼出参数，必填。
     *
     * @return 执行结果
     */
    public abstract int callOutStartCall(LinkEngineCalloutCallParam callOutParam);

    /**
     * 呼出方接受呼入请求
     * @param  callId 会话
     *
     * @return 执行结果
     */
    public abstract int callOutAnswerOnInvite(int callId);

    /**
     * 呼出方挂断
     *
     * @return 执行结果
     */
    public abstract int callOutHangUp();


    /**
     * 直拨方发起呼叫
     * @param param 请求参数, 必填。
     * @param direcCallParam DirectCall 呼叫所需要的参数
     *
     * @return 执行结果
     */
    public abstract int directCallStartCall(LinkEngineRequestParam param, LinkEngineDirectCallParam direcCallParam);

    /**
     * 直拨方挂断
     *
     * @return 执行结果
     */
    public abstract int directCallHangup();

    /**
     * 销毁一个 <code>ILavaLinkEngine</code> 对象。
     */
    public abstract void dispose();

}
