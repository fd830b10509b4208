package com.netease.lava.nertc.utillity.nos;

/**
 * 上传回调接口
 */

public interface UploadCallback<T>{

	/**
	 * 上传成功回调
	 * @param tag 上传的tag
	 * @param httpRetMsg http返回内容
	 */

	void onSuccess(T tag, String httpRetMsg);

	/**
	 * 上传失败回调
	 * @param tag 上传的tag
	 * @param errorType 错误码
	 * @param httpErrorMsg http返回内容
	 */

	void onFailure(T tag, int errorType, String httpErrorMsg);

	/**
	 * 上传取消回调
	 * @param tag 上传的tag
	 */

	void onCanceled(T tag);

	/**
	 * 进度回调
	 * @param tag 上传的tag
	 * @param sent 已上传大小
	 * @param total 总大小
	 */

	void onProgress(T tag, long sent, long total);

}
