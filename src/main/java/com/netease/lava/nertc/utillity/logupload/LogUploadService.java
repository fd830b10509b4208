/*
 * Zips the files in a log directory into one archive per cid and uploads it on a single background
 * thread. Callers build the service with createWithPath, then call mark with a token to stage a
 * Request, then call consume to hand that Request to the executor. After a successful upload, the
 * matching reporter commits the file and the archive is deleted.
 */
package com.netease.lava.nertc.utillity.logupload;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.interact.RtcLogNosToken;
import com.netease.lava.nertc.reporter.dump.AudioDumpReporter;
import com.netease.lava.nertc.reporter.log.LogFileReporter;
import com.netease.lava.nertc.utillity.nos.NrtcNosFacade;
import com.netease.lava.nertc.utillity.nos.UploadCallback;
import com.netease.lava.nertc.utillity.nos.model.NosToken;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 日志上传服务，用于上传RTC结构的日志。
 * <p>
 * 日志归档以cid维度来操作，调用 {@link #consume()} 开始上传。
 */
public class LogUploadService {

	private static final String TAG = "LogUploadService";
	private final LogZipper zipper;
	private final ExecutorService service;
	private final UploadType type;
	private Request request;

	private LogUploadService(UploadType type) {
		// Zero core threads, at most one thread and an unbounded queue. Tasks therefore run one at
		// a time in the order submitted, and the idle worker exits after 30 seconds.
		service = new ThreadPoolExecutor(0, 1,
				30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		zipper = new LogZipper();
		this.type = type;
	}

	public static LogUploadService createWithPath(String logPath, UploadType type) {
		LogUploadService service = new LogUploadService(type);
		service.init(logPath);
		return service;
	}

	private void init(String logPath) {
		zipper.setPath(logPath);
		NrtcNosFacade.fetchNosLbs();
	}

	public void mark(RtcLogNosToken logTrace) {
		// A second mark for the same cid while a request is still staged is ignored. A different
		// cid replaces the staged request, and the old one never runs.
		if (request != null && request.getCid() == logTrace.getCid()) {
			Trace.i(TAG, "upload task is running");
			return;
		}

		request = new Request(zipper, logTrace, this.type);
	}

	/**
	 * 开始归档并上传报告。
	 */
	public void consume() {
		if (request == null) {
			return;
		}
		service.execute(request);
		// Clearing the slot after submission lets the next mark stage a new request, even for the
		// same cid.
		request = null;
	}

	private static class Request implements Runnable {

		private final LogZipper zipper;
		// 用于标记这次任务
		private final RtcLogNosToken trace;
		private final UploadType type;

		Request(LogZipper zipper, RtcLogNosToken trace, UploadType type) {
			this.zipper = zipper;
			this.trace = trace;
			this.type = type;
		}

		@Override
		public void run() {
			String tmpLogPath = null;
			try {
				// The archive is named after the cid, for example tmp_42.zip for cid 42. If
				// zipping fails, the error is only printed and the path stays null.
				tmpLogPath = zipper.getLogPath(String.format("tmp_%d.zip", trace.getCid()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (tmpLogPath == null) {
				Trace.e(TAG, "path not found:" + zipper.getPath());
				return;
			}

			final File file = new File(tmpLogPath);
			NosToken nosToken = new NosToken();
			nosToken.setBucket(trace.getBucket());
			nosToken.setToken(trace.getNosToken());
			nosToken.setObjectName(trace.getFileName());
			NrtcNosFacade.uploadSync(tmpLogPath, tmpLogPath, nosToken, new UploadCallback() {
				@Override
				public void onProgress(Object tag, long uploaded, long total) {
					Trace.d(TAG, String.format("onProgress: %s %d/%d", tag, uploaded, total));
				}

				@Override
				public void onSuccess(Object tag, String httpRetMsg) {
					Trace.i(TAG, String.format("file upload onSuccess: %s", tag));
					switch (type) {
						case LOG:
							LogFileReporter.commit(trace.getSessionId(), trace.getFileName(), trace.getCid());
							break;
						case AUDIO_DUMP:
							AudioDumpReporter.commit(trace.getSessionId(), trace.getFileName(), trace.getCid());
							break;
						default:
							break;
					}

					file.delete();
				}

				@Override
				public void onFailure(Object tag, int errorCode, String httpErrorMsg) {
					Trace.e(TAG, String.format("onFailure: %s %d %s", tag, errorCode, httpErrorMsg));
				}

				@Override
				public void onCanceled(Object tag) {
				}
			});
		}

		public long getCid() {
			return trace.getCid();
		}
	}
}
