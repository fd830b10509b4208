package com.netease.lava.nertc.utillity.nos;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.lava.nertc.utillity.nos.extra.SDKCache;
import com.netease.lava.nertc.utillity.nos.model.NosToken;

/**
 * 上传断点缓存
 */

public class UploadCache{

	/**
	 * Token keys are bucket + "_tokens_" + expireHours, e.g. bucket "log" with 24 gives
	 * "log_tokens_24". Per-file keys put "fc/" or "bo/" before the local path.
	 */
	private static final String KEY_TOKENS = "_tokens_";
	private static final String KEY_FILE_CONTEXT_PREFIX = "fc/";
	private static final String KEY_BREAK_OFFSET_PREFIX = "bo/";


	/**
	 * 查询tokens缓存
	 * @param bucketName 场景key
	 * @param expireHours tokens过期时间
	 * @return 若存在, 返回缓存的tokens, 否则返回null
	 */

	public String queryTokens(String bucketName, Long expireHours) {
		// A null expireHours becomes "null" in the key, separate from every numeric value.
		return getSp().getString(bucketName + KEY_TOKENS + expireHours, null);
	}

	/**
	 * 保存tokens缓存
	 * @param bucketName 场景key
	 * @param expireHours tokens过期时间
	 * @param tokensContent tokens内容
	 */

	public void saveTokens(String bucketName, Long expireHours, String tokensContent) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(bucketName + KEY_TOKENS + expireHours, tokensContent);
		editor.apply();
	}

	/**
	 * 查询断点续传的context
	 * @param filePath 本地文件路径
	 * @return 若存在, 返回缓存的context, 否则返回null
	 */

	public String queryFileContext(String filePath) {
		return getSp().getString(KEY_FILE_CONTEXT_PREFIX + filePath, null);
	}

	/**
	 * 保存断点续传的context
	 * @param filePath 本地文件路径
	 * @param context 断点续传的context
	 */

	public void saveFileContext(String filePath, String context) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(KEY_FILE_CONTEXT_PREFIX + filePath, context);
		editor.apply();
	}

	/**
	 * 删除context的缓存
	 * @param filePath 本地文件路径
	 */

	public void removeFileContext(String filePath) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.remove(KEY_FILE_CONTEXT_PREFIX + filePath);
		editor.apply();
	}

	/**
	 * 查询断点续传的NosToken
	 * @param localFilePath 文件地址
	 * @return 若存在, 返回NosToken, 否则返回null,
	 */

	public NosToken queryBreakUploadToken(String localFilePath){
		String ret = getSp().getString(KEY_BREAK_OFFSET_PREFIX + localFilePath, null);
		if (ret == null){
			return null;
		}
		return NosToken.parseTokenFromString(ret);
	}

	/**
	 * 保存断点续传的NosToken
	 * @param localFilePath 文件地址
	 * @param token 断点续传的NosToken
	 */

	public void saveBreakUploadToken(String localFilePath, NosToken token) {
		SharedPreferences.Editor editor = getSp().edit();
		editor.putString(KEY_BREAK_OFFSET_PREFIX + localFilePath, NosToken.saveTokenToString(token));
		// commit() writes synchronously, unlike the apply() used for tokens and file context, so
		// the break token is stored before this returns.
		editor.commit();
	}

	/**
	 * 删除断点续传的NosToken
	 * @param localFilePath 文件地址
	 */

	public void removeBreakUploadToken(String localFilePath){
		SharedPreferences.Editor editor = getSp().edit();
		editor.remove(KEY_BREAK_OFFSET_PREFIX + localFilePath);
		editor.commit();
	}

	private SharedPreferences getSp() {
		// One preferences file per app key, so caches from different app keys never share entries.
		return SDKCache.getContext().getSharedPreferences("NERTC_SDK_NOS_" + SDKCache.getAppKey(), Context.MODE_PRIVATE);
	}

}
