package com.netease.lava.nertc.utillity.logupload;

import android.text.TextUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LogZipper {

	private String path;

	LogZipper() {
	}

	/**
	 * Returns the existing archive if present, otherwise zips every regular file directly under
	 * path, except earlier archives with the same extension, into it. Returns null when no path is set.
	 */
	synchronized String getLogPath(String fileName) throws Exception {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path, fileName);
		if (file.exists()) {
			return file.getAbsolutePath();
		}

		List<String> files = getFiles(path);
		int dot = fileName.lastIndexOf('.');
		if (dot > 0) {
			String ext = fileName.substring(dot);
			for (Iterator<String> it = files.iterator(); it.hasNext(); ) {
				if (it.next().endsWith(ext)) {
					it.remove();
				}
			}
		}
		combineFile(files, file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	private List<String> getFiles(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		List<String> files = new LinkedList<String>();

		File f = new File(path);
		File[] tempList = f.listFiles();
		if (tempList.length > 0) {
			for (File temp : tempList) {
				if (!temp.isDirectory())
					files.add(temp.getAbsolutePath());
			}
		}
		return files;
	}

	private void combineFile(List<String> files, String fileName) throws Exception {
		// Removes any stale file first, so the zip is always written fresh.
		File f = new File(fileName);
		//如果存在删除
		if (f.exists()) {
			f.delete();
		}
		//在创建新的
		ZipUtil.zip(files, fileName);
	}

	void setPath(String path) {
		this.path = path;
	}

	String getPath() {
		return this.path;
	}
}
