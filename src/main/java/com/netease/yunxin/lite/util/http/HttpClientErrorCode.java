package com.netease.yunxin.lite.util.http;

/**
 * Http 请求错误码
 */
public interface HttpClientErrorCode {

    /**
     * 错误的请求 URL
     */
    int kHttpClientErrorBadURL = 10000;
    /**
     * 连接超时;
     */
    int kHttpClientErrorTimedOut = kHttpClientErrorBadURL + 1;
    /**
     * 主机没找到
     */
    int kHttpClientErrorCannotFindHost = kHttpClientErrorTimedOut + 1;
    /**
     * 不能连接到主机
     */
    int kHttpClientErrorCannotConnectToHost = kHttpClientErrorCannotFindHost + 1;
    /**
     * 网络连接丢失;
     */
    int kHttpClientErrorNetworkConnectionLost = kHttpClientErrorCannotConnectToHost + 1;
    /**
     * 没有链接到互联网; 表示该设备没有连接到互联网或互联网不可用。
     */
    int kHttpClientErrorNotConnectedTolnternet = kHttpClientErrorNetworkConnectionLost + 1;
    /**
     * 漫游为关闭状态
     */
    int kHttpClientErrorlnternationalRoamingOff = kHttpClientErrorNotConnectedTolnternet + 1;
    /**
     * 通话进行中
     */
    int kHttpClientErrorCallIsActive = kHttpClientErrorlnternationalRoamingOff + 1;
    /**
     * 数据不可达
     */
    int kHttpClientErrorDataNotAllowed = kHttpClientErrorCallIsActive + 1;
    /**
     * 安全连接失败;
     */
    int kHttpClientErrorSecureConnectionFailed = kHttpClientErrorDataNotAllowed + 1;
    /**
     * 服务端证书不合法
     */
    int kHttpClientErrorServerCertificateUntrusted = kHttpClientErrorSecureConnectionFailed + 1;
    /**
     * 调用次数过多
     */
    int kHttpClientErrorTooManyRequests = kHttpClientErrorServerCertificateUntrusted + 1;
    /**
     * https代理连接失败
     */
    int kHttpClientErrorHTTPSProxyConnectionFailure = kHttpClientErrorTooManyRequests + 1;

}
