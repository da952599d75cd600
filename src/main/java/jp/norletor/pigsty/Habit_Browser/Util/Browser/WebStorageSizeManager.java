/*
 * Splits one byte budget between the WebKit application cache and web databases, and answers the
 * WebView quota callbacks against it. The constructor fixes the combined limit once from a
 * DiskInfo and seeds the cache limit from an AppCacheInfo. For example, 64 GB total with 10 GB
 * free gives min(16 GB, 5 GB) = 5 GB, and the cache starts at 1.25 GB unless its file is already
 * larger. The cache limit is the only state that changes: onReachedMaxAppCacheSize raises it, and
 * onExceededDatabaseQuota subtracts it from the room left for databases.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Browser;

import android.os.StatFs;
import android.webkit.WebStorage;

import java.io.File;

/**
 * アプリケーションキャッシュとWebデータベースの容量を管理します。
 * 両方を合わせた上限をディスクの大きさから決め、その中で容量の要求に答えます。
 */
public class WebStorageSizeManager {
	/**
	 * ディスクの情報です。
	 */
	public interface DiskInfo {
		/** @return 空き容量(バイト) */
		long getFreeSpaceSizeBytes();

		/** @return 全体の容量(バイト) */
		long getTotalSizeBytes();
	}

	/**
	 * アプリケーションキャッシュの情報です。
	 */
	public interface AppCacheInfo {
		/** @return 現在のアプリケーションキャッシュの大きさ(バイト) */
		long getAppCacheSizeBytes();
	}

	/**
	 * StatFsでディスクの情報を得ます。
	 */
	public static class StatFsDiskInfo implements DiskInfo {
		private StatFs statFs = null;

		/**
		 * @param path ディスク上のパス
		 */
		public StatFsDiskInfo(String path) {
			statFs = new StatFs(path);
		}

		@Override
		public long getFreeSpaceSizeBytes() {
			return statFs.getAvailableBytes();
		}

		@Override
		public long getTotalSizeBytes() {
			return statFs.getTotalBytes();
		}
	}

	/**
	 * WebKitのアプリケーションキャッシュのファイルから大きさを得ます。
	 */
	public static class WebKitAppCacheInfo implements AppCacheInfo {
		/** WebKitがアプリケーションキャッシュを保存するファイル名 */
		private static final String APPCACHE_FILE = "ApplicationCache.db";
		private String path = null;

		/**
		 * @param path アプリケーションキャッシュのパス
		 */
		public WebKitAppCacheInfo(String path) {
			this.path = path;
		}

		@Override
		public long getAppCacheSizeBytes() {
			// A missing file gives 0.
			return new File(path, APPCACHE_FILE).length();
		}
	}

	/** 容量を増やすときの単位(1MB) */
	private static final long QUOTA_INCREASE_STEP = 1024 * 1024;

	/** アプリケーションキャッシュとデータベースを合わせた上限 */
	private long globalLimit = 0;
	/** アプリケーションキャッシュの上限 */
	private long appCacheMaxSize = 0;

	/**
	 * @param diskInfo ディスクの情報
	 * @param appCacheInfo アプリケーションキャッシュの情報
	 */
	public WebStorageSizeManager(DiskInfo diskInfo, AppCacheInfo appCacheInfo) {
		// Total: a quarter of the disk, but no more than half of the space free now.
		globalLimit = Math.min(diskInfo.getTotalSizeBytes() / 4, diskInfo.getFreeSpaceSizeBytes() / 2);
		// The app cache starts with a quarter of it, or what it already uses.
		appCacheMaxSize = Math.max(globalLimit / 4, appCacheInfo.getAppCacheSizeBytes());
	}

	/**
	 * @return アプリケーションキャッシュの上限(バイト)
	 */
	public long getAppCacheMaxSize() {
		return appCacheMaxSize;
	}

	/**
	 * データベースの容量が足りないときに、新しい容量を答えます。
	 * 上限の残りに収まるときだけ増やし、収まらないときは今の容量のままにします。
	 */
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
			long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Room left for database growth. It is negative when the cache limit plus the used quota
		// already pass the combined limit, and then every increase is refused.
		long remaining = globalLimit - appCacheMaxSize - totalUsedQuota;
		// Grows by at least one 1 MB step, or straight to the estimate if that is larger: current
		// 2 MB with estimate 5 MB gives 5 MB, and with estimate 1 MB gives 3 MB.
		long newQuota = Math.max(currentQuota + QUOTA_INCREASE_STEP, estimatedSize);
		// Only the increase must fit, so with 2 MB remaining a move from 2 MB to 3 MB passes but a
		// move from 2 MB to 5 MB keeps 2 MB.
		if (newQuota - currentQuota > remaining) {
			newQuota = currentQuota;
		}
		quotaUpdater.updateQuota(newQuota);
	}

	/**
	 * アプリケーションキャッシュが上限に達したときに、新しい上限を答えます。
	 * 合わせた上限に収まるときだけ増やします。
	 */
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Adds one spare step on top of the need, e.g. limit 10 MB with 3 MB needed asks for 14
		// MB.
		long newSize = appCacheMaxSize + spaceNeeded + QUOTA_INCREASE_STEP;
		// The whole new cache limit plus everything already used must stay within the combined
		// limit.
		if (totalUsedQuota + newSize > globalLimit) {
			// An unchanged size refuses the request.
			quotaUpdater.updateQuota(appCacheMaxSize);
			return;
		}
		// Only an accepted request changes state, and the larger cache limit then leaves less room
		// for later database requests.
		appCacheMaxSize = newSize;
		quotaUpdater.updateQuota(appCacheMaxSize);
	}
}
