/*
 * Keeps HTTP request tasks in a SQLite-backed queue so they survive restarts and are retried, and
 * feeds them to a shared thread pool. Callers add a task; it is written to the database first, and
 * then either started at once (weight 3 or more, with a free or pre-emptable slot) or left for
 * getTask. getTask reads the stored records by descending weight and fills an in-memory waiting
 * list of up to WAITSIZE. It moves waiting tasks into the running queue until ThreadMaxNum is
 * reached. Each rebuilt task's status listener drops it from the running queue, re-stores it or
 * gives up, and calls getTask again, so the queue keeps draining itself.
 */
package com.alritro.meap.core.net.sync.task;

import android.content.Context;
import android.content.Intent;

import com.alritro.meap.core.common.utils.Tools;
import com.alritro.meap.core.dmo.IDataBeanParser;
import com.alritro.meap.core.exception.NSMeapDBException;
import com.alritro.meap.core.exception.NSMeapIllegalHttpCodeException;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.sync.model.NSMeapSyncQueue;
import com.alritro.meap.core.spi.ExtensionLoader;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabase;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabasePool;
import com.alritro.meap.core.util.db.NSMeapSqLiteDataBasePoolFactory;
import com.alritro.meap.core.util.secert.MD5;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>
 * 同步队列任务，持久化任务管理类，为同步持久化任务执行入口
 * </P>
 */
public class NSMeapTaskSyncQueueManager {

  static NSMeapTaskSyncQueueManager taskQueueManager;
  /**
   * Broadcast action sent when a task has used up all its retries; the intent carries taskId,
   * taskName and kind 3.
   */
  static String action = "com.nsc.meap.core.queue.service.QueueResciver";
  /**
   * Largest size the waiting list is refilled to from the database.
   */
  static int WAITSIZE = 3;
  /**
   * Waiting list shared with NSMeapTaskSyncQueue; getTask changes it only while holding its lock
   * and keeps it ordered by weight.
   */
  static LinkedList<AbstractNSMeapTask> tasks_wait = NSMeapTaskSyncQueue.tasks_wait;
  /**
   * Running set is the pool's own blocking queue, so its size is what is compared against
   * ThreadMaxNum.
   */
  static ArrayBlockingQueue<Runnable> tasks_running = NSMeapDefaultThreadPool.blockingQueue;
  private final Context mContext;
  private final NSMeapSQLiteDatabasePool mSQLiteDataBasePool;
  private static NSMeapDefaultThreadPool pool = NSMeapDefaultThreadPool.getInstance();

  /**
   * Makes sure the queue table exists before any read or write, and returns the pooled connection
   * straight after.
   */
  private NSMeapTaskSyncQueueManager(Context context) {
    this.mContext = context;
    mSQLiteDataBasePool = NSMeapSqLiteDataBasePoolFactory.getInstance(mContext);
    final NSMeapSQLiteDatabase mSQLiteDataBase = mSQLiteDataBasePool.getSQLiteDatabase();
    if (!mSQLiteDataBase.hasTable(NSMeapSyncQueue.class)) {
      mSQLiteDataBase.creatTable(NSMeapSyncQueue.class);
    }
    mSQLiteDataBasePool.releaseSQLiteDatabase(mSQLiteDataBase);

  }

  /**
   * The context passed on the first call is kept; contexts passed later are ignored.
   */
  public static NSMeapTaskSyncQueueManager getInstance(Context context) {
    if (taskQueueManager == null) {
      taskQueueManager = new NSMeapTaskSyncQueueManager(context);
    }
    return taskQueueManager;
  }

  /**
   * Starts draining whatever was stored before, e.g. at app start; failures are only printed.
   */
  public void init() {
    try {
      getTask();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (NSMeapDBException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public boolean add(final AbstractNSMeapTask bs) {
    if (bs == null) {
      return false;
    }
    return addTask(bs);
  }

  /**
   * The task is stored before any scheduling decision, so it is not lost if it never gets to run.
   * Returns false on both paths, including after a successful store.
   */
  private boolean addTask(final AbstractNSMeapTask bs) {
    try {
      insert(bs);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    // A task started directly no longer needs its stored copy. Any other task stays in the
    // database and is picked up by getTask in weight order.
    if (isHighestpriority(bs)) {
      delete(bs);
    } else {
      try {
        getTask();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (NSMeapDBException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Weight 3 or more qualifies. With a free slot the task runs at once. With every slot full, the
   * first running task of lower weight is told to stop and give up its slot, e.g. running weights
   * [1, 4] and new weight 3 pre-empts the weight-1 task. Returns false when nothing was started.
   */
  private boolean isHighestpriority(AbstractNSMeapTask bs) {
    if (bs.weight >= 3) {
      if (tasks_running.size() < NSMeapTaskSyncQueue.ThreadMaxNum) {
        tasks_running.add(bs);
        pool.execute(bs);
        return true;
      } else {
        for (Runnable run : tasks_running) {
          AbstractNSMeapTask task = (AbstractNSMeapTask) run;
          if (task.weight < bs.weight) {
            task.setWithout();
            tasks_running.remove(task);
            tasks_running.add(bs);
            pool.execute(bs);
            // Returning right after removing from the collection being iterated ends the loop
            // before another element is read.
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Serializes the request into one record. Boolean options become "1" or "0", certificate paths
   * and passwords become JSON arrays, and the retry count is stored in size. The id is the
   * singleton name, or else the MD5 of the request bean's JSON, so equal requests share an id. A
   * task with no request is skipped.
   */
  private synchronized void insert(AbstractNSMeapTask bs) throws Exception {
    if (bs.request != null) {
      final NSMeapSyncQueue que = new NSMeapSyncQueue();
      que.setBody(bs.request.getBody().getDataBean().toJson());
      que.setHead(bs.request.getHead().getDataBeanNomal().toJson());
      if (bs.request.isZip()) {
        que.setZip("1");
      } else {
        que.setZip("0");
      }
      if (bs.request.isHttps()) {
        que.setHttps("1");
      } else {
        que.setHttps("0");
      }
      if (bs.request.isSign()) {
        que.setSign("1");
      } else {
        que.setSign("0");
      }
      que.setEncyptType(bs.request.getCipherType());
      que.setUrl(bs.request.getUrl());
      que.setTaskID(bs.getTaskID());
      que.setFormat(bs.request.getFormat().name());
      final JSONArray truspath = new JSONArray(bs.request.getTrustFile());
      que.setTrustPath(truspath.toString());

      final JSONArray keypath = new JSONArray(bs.request.getKeyFile());
      que.setKeyPath(keypath.toString());

      final JSONArray truspass = new JSONArray(bs.request.getTrustPwd());
      que.setTrustPass(truspass.toString());

      final JSONArray keypass = new JSONArray(bs.request.getKeyPwd());
      que.setKeyPass(keypass.toString());

      que.setSize(bs.getTryAgainCount());
      if (bs.getSingletonName() != null) {
        que.setId(bs.getSingletonName());
      } else {
        que.setId(MD5.MD5Hashing(bs.request.getDataBean().toJson()));
      }
      que.setWeight(bs.weight);
      NSMeapLogger.d("从数据库中插入一个新的任务进入持久化队列==taksId"
          + bs.getTaskID());
      final NSMeapSQLiteDatabase mSQLiteDataBase = mSQLiteDataBasePool
          .getSQLiteDatabase();
      try {
        // Deleting before inserting turns a repeat store of the same task, such as a retry, into a
        // replacement rather than a second record.
        mSQLiteDataBase.delete(que);
        mSQLiteDataBase.insert(que);
      } finally {
        mSQLiteDataBasePool.releaseSQLiteDatabase(mSQLiteDataBase);
      }
      // Tells listeners that the stored queue has changed.
      final Intent intent = new Intent(
          "com.alritro.meap.core.queue.service.DBChangeResciver");
      mContext.sendBroadcast(intent);
    }
  }

  /**
   * Builds a record with the same id rule as insert so that the matching stored row can be
   * removed.
   */
  private void delete(AbstractNSMeapTask bs) {
    if (bs.request != null) {
      final NSMeapSyncQueue que = new NSMeapSyncQueue();
      que.setBody(bs.request.getBody().getDataBean().toJson());
      NSMeapLogger.d("body--" + bs.request.getBody().getDataBean().toJson());
      NSMeapLogger.d("request--" + bs.request.getDataBean().toJson());
      que.setHead(bs.request.getHead().getDataBeanNomal().toJson());
      que.setUrl(bs.request.getUrl());
      que.setTaskID(bs.getTaskID());
      que.setSize(bs.getTryAgainCount());
      if (bs.getSingletonName() != null) {
        que.setId(bs.getSingletonName());
      } else {
        que.setId(MD5.MD5Hashing(bs.request.getDataBean().toJson()));
      }
      que.setWeight(bs.weight);
      NSMeapLogger.d("从数据库中插入一个新的任务进入持久化队列==taksId"
          + bs.getTaskID());
      delSQLliteTask(que);
    }
  }

  /**
   * Every delete goes through here, so a change broadcast is always sent; always returns false.
   */
  private boolean delSQLliteTask(NSMeapSyncQueue que) {
    final NSMeapSQLiteDatabase mSQLiteDataBase = mSQLiteDataBasePool
        .getSQLiteDatabase();
    try {
      mSQLiteDataBase.delete(que);
    } finally {
      mSQLiteDataBasePool.releaseSQLiteDatabase(mSQLiteDataBase);
    }
    NSMeapLogger.d("删除持久化队列中的一条记录==taksId"
        + que.getTaskID());
    final Intent intent = new Intent(
        "com.alritro.meap.core.queue.service.DBChangeResciver");
    mContext.sendBroadcast(intent);
    return false;
  }

  /**
   * Does nothing without a network connection. The stored records are read once, heaviest first.
   * Each record moved into the waiting list is deleted from the database at once, so from then on
   * it exists only in memory. Always returns null. Example with ThreadMaxNum 2 and stored weights
   * [5, 3, 1]: the waiting list fills to [5, 3, 1], then 5 starts, then 3 starts, and the call
   * returns with [1] waiting.
   */
  @SuppressWarnings("unchecked")
  private AbstractNSMeapTask getTask() throws IllegalArgumentException,
      NSMeapDBException, IllegalAccessException, FileNotFoundException,
      InstantiationException, ClassNotFoundException, IOException {
    if(Tools.isConnect(mContext)){
      final NSMeapSQLiteDatabase mSQLiteDataBase = mSQLiteDataBasePool
          .getSQLiteDatabase();
      final List<NSMeapSyncQueue> queueList;
      try {
        queueList = mSQLiteDataBase.query(
            NSMeapSyncQueue.class,
            "select * from NS_QUEUE_TABLE ORDER BY WEIGHT desc");
      } finally {
        mSQLiteDataBasePool.releaseSQLiteDatabase(mSQLiteDataBase);
      }
      NSMeapLogger.d("gettask" + queueList);
      while (tasks_running.size() < NSMeapTaskSyncQueue.ThreadMaxNum) {
        synchronized (tasks_wait) {
          // The head of the waiting list has the highest weight, so it is started first.
          if (!tasks_wait.isEmpty()) {
            final AbstractNSMeapTask bs = tasks_wait.get(0);
            tasks_running.add(bs);
            tasks_wait.remove(0);
            NSMeapLogger.d("从等待队列进入运行队列==taksId"
                + bs.getTaskID());
            pool.execute(bs);
          }
          // Refills from the weight-sorted records until WAITSIZE tasks are waiting or the records
          // run out.
          while (tasks_wait.size() < WAITSIZE) {
            NSMeapLogger.d("得到数据库记录长度为" + queueList.size());
            if (queueList != null && !queueList.isEmpty()) {
              final NSMeapSyncQueue que = queueList.get(0);
              final AbstractNSMeapTask bs = getByQueue(que);
              NSMeapLogger.d("从数据库中添加一个新的任务进入等待队列==taksId"
                  + bs.getTaskID());
              // Scanning from the tail, the record is put behind the last waiting task whose
              // weight is at least its own; if none qualifies it goes to the head, which is taken
              // next. Example: waiting weights [1], new weight 2, no match, giving [2, 1].
              if (!tasks_wait.isEmpty()) {
                boolean bo = true;
                for (int i = tasks_wait.size() - 1; i >= 0; i--) {
                  NSMeapLogger.d("i==" + i);
                  if (tasks_wait.get(i).weight >= que.getWeight()) {
                    tasks_wait.add(i + 1, bs);
                    queueList.remove(0);
                    bo = false;
                    break;
                  }
                }
                if (bo) {
                  tasks_wait.add(0, bs);
                  queueList.remove(0);
                }
              } else {
                tasks_wait.add(bs);
                queueList.remove(0);
              }
              // The stored row is removed after the rebuilt task has been placed in the waiting
              // list.
              delSQLliteTask(que);
              continue;
            }
            // With no records left: return if the pool is full or nothing is waiting; otherwise
            // break out so the outer loop starts the next waiting task.
            if (!(tasks_running.size() < NSMeapTaskSyncQueue.ThreadMaxNum)) {
              return null;
            } else if (tasks_wait.isEmpty()) {
              return null;
            } else
              break;

          }
        }
      }
    }else{
      NSMeapLogger.d("无网不再取任务执行");
    }
    return null;
  }

  /**
   * Rebuilds a request from a stored record, parsing body and head with the "json" extension
   * parser. Sign and zip are only ever set to true, so otherwise they keep the request's default;
   * https is set either way. Any format other than "json" becomes xml.
   */
  private AbstractNSMeapTask getByQueue(final NSMeapSyncQueue que)
      throws FileNotFoundException, InstantiationException,
      IllegalAccessException, ClassNotFoundException, IOException {

    NSMeapHttpRequest request = new NSMeapHttpRequest();
    NSMeapHttpRequest.RequestBody body = request.getBody();
    IDataBeanParser parser = ExtensionLoader
        .getExtensionLoader(IDataBeanParser.class).getExtension("json",
            mContext);// 赋给json数据类型
    body.setDataBean(parser.parse(que.getBody()));
    request.setBody(body);
    NSMeapHttpRequest.RequestHead requestHead = request.getHead();
    requestHead.setDataBean(parser.parse(que.getHead()));
    request.setHead(requestHead);
    if ("1".equals(que.getSign())) {
      request.setSign(true);
    }
    if ("1".equals(que.getHttps())) {
      request.setHttps(true);
    } else {
      request.setHttps(false);
    }
    if ("1".equals(que.getZip())) {
      request.setZip(true);
    }
    if (NSMeapHttpRequest.Format.json.name().equals(que.getFormat())) {
      request.setFormat(NSMeapHttpRequest.Format.json);
    } else {
      request.setFormat(NSMeapHttpRequest.Format.xml);
    }
    request.setCipherType(que.getEncyptType());
    request.setUrl(que.getUrl());
    try {
      // Paths and passwords are paired by index. A JSONException ends that loop, but the pairs
      // added before it stay, e.g. with two paths and one password only the first file is added.
      final JSONArray keyPath = new JSONArray(que.getKeyPath());
      final JSONArray keyPass = new JSONArray(que.getKeyPass());
      for (int i = 0; i < keyPath.length(); i++) {
        request.addKeyFile(keyPath.getString(i), keyPass.getString(i));
      }
    } catch (JSONException e2) {
      e2.printStackTrace();
    }
    try {
      final JSONArray trustPath = new JSONArray(que.getTrustPath());
      final JSONArray trustPass = new JSONArray(que.getTrustPass());
      for (int i = 0; i < trustPath.length(); i++) {
        request
            .addTrustFile(trustPath.getString(i), trustPass.getString(i));
      }
    } catch (JSONException e2) {
      e2.printStackTrace();
    }
    NSMeapSyncQueueHttpRequestTask synTask = new NSMeapSyncQueueHttpRequestTask(
        mContext, new NSMeapTaskObservable(), request);
    // Copies the retry count, weight, task id and stored id back, so a later insert or delete
    // finds the same row.
    synTask.setTryAgainCount(que.getSize());
    synTask.weight = que.getWeight();
    synTask.setTaskID(que.getTaskID());
    synTask.setSingletonName(que.getId());
    synTask
        .setOnTaskStatusChangerListen(new AbstractNSMeapTask.OnTaskStatusChangeListen() {
          @Override
          public void OnTaskStatusChange(final int taskID, Object data,
              AbstractNSMeapTask t, int status) {

            // Runs on every status change. The slot is freed and one retry is used up first,
            // whatever the outcome.
            tasks_running.remove(t);
            t.tryAgainCount--;
            if (data instanceof Exception) {
              // A wrong HTTP status code is dropped without any retry.
              if (data instanceof NSMeapIllegalHttpCodeException) {
                delete(t);
              } else {
                final Exception e = (Exception) data;
                NSMeapLogger.e(e.toString());
                // Example: stored size 3, so failures leave 2 and then 1, each re-stored with that
                // count, and the third failure reaches 0 and gives up.
                if (t.tryAgainCount <= 0) {
                  NSMeapLogger.d("任务最大执行次数结束");
                  Intent intent = new Intent();
                  intent.setAction(action);
                  intent.putExtra("taskId", t.getTaskID());
                  intent.putExtra("taskName", t.getSingletonName());
                  intent.putExtra("kind", 3);
                  // Lets the broadcast reach packages that are in the stopped state.
                  intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                  mContext.sendBroadcast(intent);
                  delete(t);
                } else {
                  try {
                    // Storing the task again puts it back among the records that getTask reads.
                    insert(t);
                  } catch (Exception e1) {
                    e1.printStackTrace();
                  }
                }
              }

            }
            try {
              // Each finished task pulls the next one, which keeps the queue moving without a
              // separate scheduler.
              getTask();
            } catch (IllegalArgumentException e) {
              e.printStackTrace();
            } catch (NSMeapDBException e) {
              e.printStackTrace();
            } catch (IllegalAccessException e) {
              e.printStackTrace();
            } catch (FileNotFoundException e) {
              e.printStackTrace();
            } catch (InstantiationException e) {
              e.printStackTrace();
            } catch (ClassNotFoundException e) {
              e.printStackTrace();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }

        });
    return synTask;
  }

  /**
   * Same path as add.
   */
  public boolean addPoll(final AbstractNSMeapTask bs) {
    if (bs == null) {
      return false;
    }
    return addTask(bs);
  }

  /**
   * Only flags the task to stop; its stored record, if any, is left in place.
   */
  public void remove(AbstractNSMeapTask bs) {
    bs.setWithout();
  }

  /**
   * Clamps the running limit to 1..10, e.g. 0 gives 1 and 15 gives 10.
   */
  public void setThreadMaxNum(int num) {
    if (num <= 0) {
      NSMeapTaskSyncQueue.ThreadMaxNum = 1;
    } else if (num > 10) {
      NSMeapTaskSyncQueue.ThreadMaxNum = 10;
    } else {
      NSMeapTaskSyncQueue.ThreadMaxNum = num;
    }
  }

  public int getThreadCurrentNum() {
    return tasks_running.size();
  }

  /**
   * A task that is still registered under this name is stopped and unregistered. If none is
   * registered, the stored record whose id equals the name is deleted, matching the id that insert
   * takes from the singleton name.
   */
  public void removeByName(String name) {
    final AbstractNSMeapTask task = AbstractNSMeapTask.getNameTask()
        .get(name);
    if (task != null) {
      task.setWithout();
      task.setSingletonName(null);
      AbstractNSMeapTask.getNameTask().remove(name);
    } else {
      final NSMeapSyncQueue syncque = new NSMeapSyncQueue();
      syncque.setId(name);
      final NSMeapSQLiteDatabase mSQLiteDataBase = mSQLiteDataBasePool
          .getSQLiteDatabase();
      try {
        mSQLiteDataBase.delete(syncque);
      } finally {
        mSQLiteDataBasePool.releaseSQLiteDatabase(mSQLiteDataBase);
      }
    }
  }

}
