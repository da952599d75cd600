/*
 * Runs downloads in a started Android service, one background thread per download request. Each
 * thread writes the response body to a file and mirrors its state and progress into the
 * download-state table and an ongoing notification. Requests arrive in three ways: as startService
 * intents carrying a download id, through startDownload on the running instance, or by rescanning
 * the table for rows still marked as downloading. Every running thread registers itself in
 * threadList, the shared record used for duplicate checks, cancel and stop requests, and deciding
 * when the service may stop itself. Each thread ends by writing a final status code and replacing
 * its notification with a completion, stop or failure message.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import jp.norletor.pigsty.Habit_Browser.Activity.DownloadListActivity;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableDownloadState;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class DownloadService extends Service {

  /**
   * Message what values that the progress and state notifiers send to the handlers in mObservers.
   */
  public static final int UPDATE_PROGRESS     = 2;
  public static final int UPDATE_STATE        = 3;

  /** 通知インターバル（ミリ秒） */
  public static final int NOTIFICATION_INTERVAL = 1000;

  private NotificationManager mNotificationManager;
  private PowerManager        mPowerManager;
  private final DownloadServiceBinder mBinder = new DownloadServiceBinder();
  /**
   * Handlers that receive UPDATE_PROGRESS and UPDATE_STATE messages from the download threads.
   */
  private List<Handler> mObservers = new ArrayList<Handler>();

  /** スレッドリスト */
  private List<DownloadThread>    threadList = new ArrayList<DownloadThread>();

  /**
   * Created when the service object is constructed, so posted runnables (the delayed stop check,
   * toasts, media scan, opening files) run on that thread's looper, which for a service is the
   * main thread.
   */
  private Handler mHandler = new Handler();

  /**
   * Publishes this instance through App so the polling thread in startDownloadService can reach
   * it; onDestroy clears it again.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    /** NotificationManager取得 */
    mNotificationManager =
        (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    /** PowerManager取得 */
    mPowerManager =
        (PowerManager)getSystemService(POWER_SERVICE);
    /** アプリのインスタンスに保存 */
    App.setDownloadService(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    App.setDownloadService(null);
    // forceAbort makes each registered thread break out of its read loop, so its cleanup records
    // status 100 and shows the failure notification.
    synchronized(threadList) {
      for(DownloadThread thread : threadList) {
        thread.forceAbort();
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    App.setDownloadService(this);

    boolean async = false;

    // A thread only adds itself to threadList once its run method starts, so a thread started
    // moments ago may be missing from these ids; the duplicate check in run catches that case.
    List<Long> downloadingIds = new ArrayList<Long>();
    synchronized(threadList) {
      for(DownloadThread th : threadList) {
        // A failure reading one entry's id is swallowed so the remaining ids are still collected.
        try {
          downloadingIds.add(th.getRequest().getDownloadId());
        } catch(Exception ex) {
        }
      }

      if(intent != null) {
        // A missing extra reads as 0, and the request overload of startDownloadService also sends
        // 0; a thread starts only if select finds a row for that id.
        long downloadId = intent.getLongExtra("DOWNLOAD_ID", 0);
        if(!downloadingIds.contains(downloadId)) {
          DownloadRequest req = TableDownloadState.select(getContentResolver(), downloadId);
          if(req != null) {
            async = true;
            downloadingIds.add(downloadId);
            new DownloadThread(req).start();
          }
        }
      }

      // Resumes every row the table still reports as downloading, skipping ids collected above,
      // such as after the sticky service was restarted with a null intent.
      if(TableDownloadState.isDownloading(getContentResolver())) {
        List<DownloadRequest> list = TableDownloadState.selectDownloading(getContentResolver());
        for(DownloadRequest req : list) {
          try {
            if(downloadingIds.contains(req.getDownloadId())) {
              continue;
            }
          } catch(Exception ex) {
          }
          new DownloadThread(req).start();
          async = true;
        }
      }
    }

    // With nothing started, the service stops after 5 seconds unless a download is running by
    // then. START_STICKY may restart it with a null intent, in which case only the database scan
    // resumes downloads.
    if(!async) {
      mHandler.postDelayed(new Runnable() {
        public void run() {
          synchronized(threadList) {
            if(threadList.isEmpty()) {
              stopSelf();
            }
          }
        }
      }, 5000);
    }
    return START_STICKY;
  }

  private class DownloadServiceBinder extends Binder {
    public DownloadService getService() {
      return DownloadService.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  /**
   * Starts a thread without the table lookup done in onStartCommand; run inserts the request into
   * the table if it has no row and exits at once when the same id is already registered.
   */
  public void startDownload(DownloadRequest req) {
    new DownloadThread(req).start();
  }

  public void addHandler(Handler h) {
  }

  public void removeHandler(Handler h) {
  }

  /**
   * abort sets only mAbort, so the thread ends with status 2 and its notification is cancelled;
   * nothing happens when no registered thread holds the id.
   */
  public void cancelDownload(long downloadId) {
    synchronized(threadList) {
      for(DownloadThread thread : threadList) {
        if(thread.getRequest().getDownloadId() == downloadId) {
          thread.abort();
        }
      }
    }
  }

  /**
   * State 3 is written before any thread is signalled, so the row reads as stopped even when no
   * thread runs for the id; a running thread writes 3 again from its cleanup.
   */
  public void stopDownload(long downloadId) {
    synchronized(threadList) {
      TableDownloadState.updateState(getContentResolver(), downloadId, 3);
      for(DownloadThread thread : threadList) {
        if(thread.getRequest().getDownloadId() == downloadId) {
          thread.stopped();
        }
      }
    }
  }

  /**
   * Only threads that have passed registration in run count, so a thread started a moment ago can
   * still yield false.
   */
  public boolean existsDownload(long downloadId) {
    synchronized(threadList) {
      for(DownloadThread thread : threadList) {
        if(thread.getRequest().getDownloadId() == downloadId) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Starts the service or delivers another start command, so onStartCommand looks up this id in
   * the table.
   */
  public static void startDownloadService(Context context, long downloadId) {
    // Intentを作成し、サービスを起動
    Intent serviceIntent = new Intent(context.getApplicationContext(), DownloadService.class);
    serviceIntent.putExtra("DOWNLOAD_ID", downloadId);
    context.startService(serviceIntent);
  }

  /**
   * The caller must be on a thread with a Looper, because new Handler() binds to the current
   * thread's looper and startDownload is posted back to it.
   */
  public static void startDownloadService(Context context, final DownloadRequest req) {
    // Intentを作成し、サービスを起動
    Intent serviceIntent = new Intent(context.getApplicationContext(), DownloadService.class);
    // With id 0, onStartCommand only rescans the table unless a row with id 0 exists; the request
    // itself is handed over through startDownload below.
    serviceIntent.putExtra("DOWNLOAD_ID", 0L);
    context.startService(serviceIntent);

    final Handler handler = new Handler();
    Thread bindingThread = new Thread(new Runnable() {

      @Override
      public void run() {
        // Polls every 10 ms until onCreate or onStartCommand has published the instance; there is
        // no timeout.
        while(App.getDownloadService() == null) {
          try {
            Thread.sleep(10);
          } catch(Exception ex) {
          }
        }
        handler.post(new Runnable() {

          @Override
          public void run() {
            App.getDownloadService().startDownload(req);
          }
        });
      }
    });
    bindingThread.start();
  }

  /**
   * Downloads one request. The three flags are set from other threads through abort, forceAbort
   * and stopped, and run sets them on errors. In cleanup they decide the recorded status: none set
   * gives 1, mDisconnect gives 3, mForceAbort gives 100, and mAbort alone gives 2.
   */
  private class DownloadThread extends Thread {

    /** 読み込みバッファサイズ */
    private static final int    DOWNLOAD_BUFFER_SIZE         = 10240;

    private DownloadRequest request = null;

    private boolean mAbort      = false;
    private boolean mForceAbort = false;
    private boolean mDisconnect = false;

    /**
     * コンストラクタ
     *
     * @param req
     */
    public DownloadThread(DownloadRequest req) {
      this.request = req;
    }

    /**
     * DownloadRequestを返す
     *
     * @return the request
     */
    public DownloadRequest getRequest() {
      return request;
    }

    /**
     * ダウンロードの中止を指示する
     */
    public void abort() {
      mForceAbort = false;
      mAbort = true;
      mDisconnect = false;
    }

    /**
     * ダウンロードの中止を指示する
     */
    public void forceAbort() {
      mForceAbort = true;
      mAbort = true;
      mDisconnect = false;
    }

    /**
     * ダウンロードの中止を指示する
     */
    public void stopped() {
      mForceAbort = false;
      mAbort = true;
      mDisconnect = true;
    }

    /**
     * メインスレッドへの通知
     */
    private void notifiUpdateProgress() {
      try {
        // A handler whose send throws is removed through the iterator, and the loop continues with
        // the next one; any other failure ends the whole loop silently.
        for(Iterator<Handler> it = mObservers.iterator(); it.hasNext();) {
          Handler h = it.next();
          try {
            h.sendMessageDelayed(Message.obtain(Message.obtain(null, UPDATE_PROGRESS, null)), 10);
          } catch(Exception ex) {
            it.remove();
          }
        }
      } catch(Exception ex) {
      }
    }

    /**
     * メインスレッドへの通知
     */
    private void notifiUpdateStatus() {
      try {
        for(Iterator<Handler> it = mObservers.iterator(); it.hasNext();) {
          Handler h = it.next();
          try {
            h.sendMessageDelayed(Message.obtain(Message.obtain(null, UPDATE_STATE, null)), 10);
          } catch(Exception ex) {
            it.remove();
          }
        }
      } catch(Exception ex) {
      }
    }

    /*
     * スレッド処理の実装
     * @see java.lang.Thread#run()
     */
    public void run() {
      Log.d(App.getAppName(), "StartDownload:" + request.getDownloadId());
      PowerManager.WakeLock wakelock = null;
      BufferedInputStream bis = null;
      BufferedOutputStream fileOut = null;
      Notification.Builder builder = null;
      File saveFile = null;
      // The notification id is the download id cast to int, so the same download reuses one
      // notification slot on every attempt.
      int notificationId = (int)request.getDownloadId();
      boolean duplicate_download = false;
      try {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // The duplicate check and registration share the lock, so two threads for one id cannot
        // both register. The loser returns at once: its finally skips the status and notification
        // work, and the cleanup after the finally block is not reached.
        synchronized(threadList) {
          try {
            Iterator<DownloadThread> it = threadList.iterator();
            while(it.hasNext()) {
              DownloadThread t = it.next();
              if(t.getRequest().getDownloadId() == request.getDownloadId()) {
                duplicate_download = true;
                return;
              }
            }
          } catch(Exception ex) {
          }

          threadList.add(this);
        }

        // A partial wake lock keeps the CPU running while the screen is off; it is released in the
        // cleanup after the transfer.
        wakelock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadThread");
        wakelock.acquire();

        request.setStartDate(System.currentTimeMillis());
        // A blank save name is derived from the directory, URL, content disposition and MIME type
        // before it is used as the notification title and file name.
        if(Is.isBlank(request.getSaveName())) {
          request.setSaveName(Util.getFileName(request.getSaveDir(), request.getUrl(), request.getContentDispotion(), request.getMimeType()));
        }

        ///////////////////////////////
        // 通知の設定
        ///////////////////////////////
        builder = new Notification.Builder(getApplicationContext())
        .setAutoCancel(false)
        .setContentTitle(request.getSaveName())
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setOngoing(true)
        .setWhen(request.getStartDate())
        .setProgress(0, 0, true)
        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), DownloadListActivity.class), 0));

        mNotificationManager.notify(notificationId, builder.getNotification());

        ///////////////////////////////
        // DB内の状態整理
        ///////////////////////////////

        if(TableDownloadState.select(getContentResolver(), request.getDownloadId()) == null) {
          TableDownloadState.insert(getContentResolver(), request);
        }
        // State 0 and progress 0 are written on every start, resumes included, so the row reads as
        // active until cleanup writes the final status.
        TableDownloadState.updateState(getContentResolver(), request.getDownloadId(), 0);
        TableDownloadState.updateStartDate(getContentResolver(), request.getDownloadId(), request.getStartDate());
        TableDownloadState.updateProgress(getContentResolver(), request.getDownloadId(), 0);

        int start = 0;
        int stop = 0;

        long lastNotifyTime; // 前回通知時刻（ミリ秒）
        long now;            // 現在時刻（ミリ秒）

        saveFile = new File(request.getSaveDir(), request.getSaveName());

        boolean is_resume = false;
        boolean is_gzip = false;
        // A request that already carries a connection skips all request setup, so is_resume stays
        // false, start stays 0 and the file is overwritten.
        if(request.getConnection() == null) {
          HttpURLConnection connection = (HttpURLConnection)(new URL(request.getUrl())).openConnection();
          connection.setReadTimeout(300000);
          connection.setConnectTimeout(60000);
          connection.setInstanceFollowRedirects(true);
          connection.setRequestProperty("Cookie", request.getCookie());
          connection.setRequestProperty("User-Agent", Is.isBlank(request.getUserAgent()) ?
              "Mozilla/5.0 (Linux; U; Android 4.0.1; ja-jp; Galaxy Nexus Build/ITL41D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30" : request.getUserAgent());
          connection.setRequestProperty("Referer", request.getReferer());
          connection.setRequestProperty("Connection", "close");
          connection.setRequestProperty("Accept-Encoding", "gzip");
          // Resume example: with 4000 bytes already on disk and a recorded size of 10000, start is
          // 4000, stop is 10000 and the header is bytes=4000-10000.
          if(saveFile.exists() && request.getDownloadSize() > 0) {
            start = (int)saveFile.length();
            stop = (int)request.getDownloadSize();
            connection.setRequestProperty("Range", "bytes=" + start + "-" + stop);
          }

          if(request.getPostData() != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if(request.isFormEncode()) {
              // The multipart boundary is the download id itself.
              connection.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + request.getDownloadId());
            }
          } else {
            connection.setRequestMethod("GET");
          }
          connection.connect();

          // The body is written after connect and before the response code is read, which is when
          // the request completes.
          if(request.getPostData() != null) {
            // データの書き込み
            OutputStream os = connection.getOutputStream();
            os.write(request.getPostData());
            os.flush();
            os.close();
          }

          request.setConnection(connection);

          // A 200 means the server ignored the Range header, so start is reset and the file is
          // opened without append. A 206 keeps start at the file length and appends. Any other
          // code throws and ends as status 100.
          if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            start = 0;
          } else if(connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
            is_resume = true;
          } else {
            throw new IOException("コネクションエラー");
          }
        }

        ///////////////////////////////
        // ダウンロードの開始
        ///////////////////////////////
        if(!request.getSaveDir().exists()) {
          request.getSaveDir().mkdirs();
        }

        // Append mode is used only for a 206 response; otherwise any existing file is truncated.
        fileOut = new BufferedOutputStream(new FileOutputStream(saveFile, is_resume));

        String encodingType = request.getConnection().getContentEncoding();
        // For a gzip body, the content length counts compressed bytes, so is_gzip later excludes
        // it from the size check.
        if(!Is.isBlank(encodingType) && encodingType.toLowerCase().contains("gzip")) {
          bis = new BufferedInputStream(new GZIPInputStream(request.getConnection().getInputStream()));
          is_gzip = true;
        } else {
          bis = new BufferedInputStream(request.getConnection().getInputStream());
        }
        // On a resume, stop stays the recorded full size, so progress that began at the file
        // length is compared with the whole file. Otherwise the content length is used, which is
        // -1 when the server gives none.
        if(!is_resume) {
          stop = request.getConnection().getContentLength();
        }
        request.setDownloadSize(stop);
        TableDownloadState.updateDownloadSize(getContentResolver(), request.getDownloadId(), request.getDownloadSize());

        byte[] buff = new byte[DOWNLOAD_BUFFER_SIZE];
        lastNotifyTime = System.currentTimeMillis();
        now = lastNotifyTime;
        for(int len; (len = bis.read(buff, 0, DOWNLOAD_BUFFER_SIZE)) > -1;) {
          // Zero-length reads are skipped without touching progress or the abort check.
          if(len == 0) {
            continue;
          }
          // The abort flag is checked after a read, so the last buffer read is dropped rather than
          // written.
          if(mAbort) {
            break;
          }
          fileOut.write(buff, 0, len);
          start += len;
          request.setProgress(start);
          // The current time is refreshed after the check, so the database and notification are updated at
          // most about once per NOTIFICATION_INTERVAL.
          if(now > lastNotifyTime + NOTIFICATION_INTERVAL) {
            TableDownloadState.updateProgress(getContentResolver(), request.getDownloadId(), request.getProgress());
            // A stop of 0 or -1 means the total is unknown, so the bar is shown as indeterminate.
            builder.setProgress(stop, start, stop <= 0);
            builder.setContentText(request.createProgressString(getApplicationContext()));
            mNotificationManager.notify(notificationId, builder.getNotification());

            lastNotifyTime = now;
          }
          now = System.currentTimeMillis();
        }
        TableDownloadState.updateProgress(getContentResolver(), request.getDownloadId(), request.getProgress());

        // When a flag is set, the size is left alone. With a known size and no gzip, the bytes
        // counted must equal it, or the run becomes status 100. Otherwise the size becomes the
        // bytes written: a gzip body of 3000 compressed bytes that expands to 12000 records 12000.
        if(mAbort || mForceAbort || mDisconnect) {
        } else if(request.getDownloadSize() > 0 && !is_gzip) {
          if(request.getProgress() != request.getDownloadSize()) {
            // サイズチェックエラーの時は強制終了扱い
            mDisconnect = false;
            mAbort      = true;
            mForceAbort = true;
          }
        } else {
          request.setDownloadSize(request.getProgress());
          TableDownloadState.updateDownloadSize(getContentResolver(), request.getDownloadId(), request.getDownloadSize());
        }
        fileOut.flush();
      } catch(SocketException ex) {
        // エラー時は強制終了扱い
        mDisconnect = false;
        mAbort      = true;
        mForceAbort = true;
      } catch(IOException ex) {
        // エラー時は強制終了扱い
        mDisconnect = false;
        mAbort      = true;
        mForceAbort = true;
      } catch(Exception ex) {
        // エラー時は強制終了扱い
        mDisconnect = false;
        mAbort      = true;
        mForceAbort = true;
      } finally {
        // Streams are closed before the final status is written, so the file is complete on disk
        // once the row reads 1.
        Util.close(fileOut, bis);
        if(!duplicate_download) {
          try {
            if(!mAbort) {
              request.setStatus(1);
            } else if(mDisconnect) {
              request.setStatus(3);
            } else if(mForceAbort) {
              request.setStatus(100);
            } else {
              request.setStatus(2);
            }
            // A failure writing the final state is swallowed so the notification and toast work
            // below still runs.
            TableDownloadState.updateState(getContentResolver(), request.getDownloadId(), request.getStatus());
          } catch(Exception ex) {
          }
          try {
            // Empty when the save name is blank, so the toast shows only the message text.
            final String fileName = Is.isBlank(request.getSaveName()) ? "" : (request.getSaveName() + App.getStrings(R.string.toast_download_file_name));
            switch(request.getStatus()) {
            case 1:
              builder.setContentTitle(request.getSaveName())
              .setAutoCancel(true)
              .setContentText(App.getStrings(R.string.toast_download_completed) + " (" + Formatter.formatFileSize(getApplicationContext(), request.getDownloadSize()) + ")")
              .setSmallIcon(android.R.drawable.stat_sys_download_done)
              .setWhen(System.currentTimeMillis())
              .setOngoing(false)
              .setProgress(0, 0, false)
              .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), DownloadListActivity.class), 0));
              mNotificationManager.notify(notificationId, builder.getNotification());
              // saveFile is copied into a final local so the posted runnable can use it.
              final File sFile = saveFile;
              // Toasts need a thread with a Looper, so this work is posted to mHandler instead of
              // running on the download thread.
              mHandler.post(new Runnable() {
                @Override
                public void run() {
                  Toast.makeText(getApplicationContext(), fileName + App.getStrings(R.string.toast_download_completed), Toast.LENGTH_SHORT).show();

                  // メディアスキャンを行う
                  try {
                    MediaScannerConnection.scanFile(
                        getApplicationContext(),
                        new String[] {sFile.getAbsolutePath()},
                        new String[] {request.getMimeType()},
                        null);
                  } catch(Exception ex) {
                  }

                  // 自動的にダウンロードされたファイルを開くための処理
                  if(request.getCompleteOparation() == 1) {
                    // Only completeOparation 1 opens the file. A name ending in .apk gets the
                    // package-archive type whatever MIME type was stored.
                    String type = request.getMimeType();
                    if(sFile.getName().toLowerCase().endsWith(".apk")) {
                      type = "application/vnd.android.package-archive";
                    }
                    try {
                      Intent intent = new Intent(Intent.ACTION_VIEW);
                      intent.setDataAndType(Uri.fromFile(sFile), type);
                      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                      // non-activity context.
                      App.getContext().startActivity(intent);
                    } catch(Exception ex) {
                    }
                  }
                }
              });
              break;
            case 3:
              builder.setContentTitle(request.getSaveName())
              .setAutoCancel(true)
              .setContentText(App.getStrings(R.string.toast_download_stop))
              .setSmallIcon(android.R.drawable.stat_sys_warning)
              .setWhen(System.currentTimeMillis())
              .setOngoing(false)
              .setProgress(0, 0, false)
              .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), DownloadListActivity.class), 0));
              mNotificationManager.notify(notificationId, builder.getNotification());
              mHandler.post(new Runnable() {
                @Override
                public void run() {
                  Toast.makeText(getApplicationContext(), fileName + App.getStrings(R.string.toast_download_stop), Toast.LENGTH_SHORT).show();
                }
              });
              break;
            case 2:
              // A plain abort (status 2) removes the notification and shows no toast.
              mNotificationManager.cancel(notificationId);
              break;
            default:
              // Covers status 100 and any other code: the notification turns into a failure entry
              // with a warning icon.
              builder.setContentTitle(request.getSaveName())
              .setAutoCancel(true)
              .setContentText(App.getStrings(R.string.toast_download_failed))
              .setSmallIcon(android.R.drawable.stat_sys_warning)
              .setWhen(System.currentTimeMillis())
              .setOngoing(false)
              .setProgress(0, 0, false)
              .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), DownloadListActivity.class), 0));
              mNotificationManager.notify(notificationId, builder.getNotification());
              mHandler.post(new Runnable() {
                @Override
                public void run() {
                  Toast.makeText(getApplicationContext(), fileName + App.getStrings(R.string.toast_download_failed), Toast.LENGTH_SHORT).show();
                }
              });
              break;
            }
          } catch(Exception ex) {
          }
        }
      }
      // Reached only when run did not return at the duplicate check; the finally above has already
      // closed the streams.
      try {
        if(!duplicate_download) {
          Util.close(fileOut, bis);
        }
        if(request.getConnection() != null) {
          // Disconnects the connection stored on the request, whether run opened it or it arrived
          // with the request.
          request.getConnection().disconnect();
        }
        if(wakelock != null) {
          wakelock.release();
        }
        // Removal and the emptiness check share the lock with registration, so a thread that
        // registered before this point keeps the service running.
        synchronized(threadList) {
          // スレッドから排除
          threadList.remove(this);
          if(!duplicate_download && threadList.isEmpty()) {
            // 最後のスレッドだったらサービスを終了する
            stopSelf();
          }
        }
      } catch(Exception ex) {
      }
    }
  }
}
