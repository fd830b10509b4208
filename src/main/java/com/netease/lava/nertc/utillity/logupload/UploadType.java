/*
 * Kind of upload. LogUploadService commits reports only for LOG and AUDIO_DUMP.
 */
package com.netease.lava.nertc.utillity.logupload;

public enum  UploadType {
	/**
	 * 普通日志文件
	 */
	LOG,

	/**
	 * 音频dump文件
	 */
	AUDIO_DUMP,

	/**
	 * crash日志
	 */
	CRASH
}
