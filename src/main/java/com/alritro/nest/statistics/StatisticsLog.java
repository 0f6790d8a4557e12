/*
 * Records user operations as StatisticsBean rows and uploads them in batches. Each v, w, e, d and
 * i overload fills omitted arguments with empty strings and builds a bean tagged with its log
 * level. setBeanConstant then adds the user, app token and time, and saveStatistics stores the
 * bean through StatisticsDao. Once 50 or more rows are stored, they are all read into the shared
 * field all and sent as JSON through UcManager, with mHandler receiving the reply. A 5003 reply
 * deletes exactly those rows, while 5004 only logs the message.
 */
package com.alritro.nest.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.alritro.UcManager;
import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.statistics.bean.StatisticsBean;
import com.alritro.nest.statistics.dao.StatisticsDao;

import java.util.List;

public class StatisticsLog {

    private static final String DEBUG = "DEBUG";
    private static final String ERROR = "ERROR";
    private static final String INFO = "INFO";
    private static final String VERBOSE = "VERBOSE";
    private static final String WARN = "WARN";
    /**
     * 前缀分隔符
     */
    public static final String DELIMITER = "&&&";
    public static final String FAIL = "fail";
    public static final String SUCCESS = "success";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile StatisticsLog instance = null;

    /**
     * Holds the rows last sent for upload. The handler deletes these rows, not whatever is stored
     * when the reply arrives, so records saved after the upload started survive. Each new upload
     * replaces this list.
     */
    private List<StatisticsBean> all = null;

    /**
     * Set only once, from the first getInstance call; a context passed to later calls is ignored.
     */
    private Context context;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the singleton. The first
     * getInstance call therefore has to come from a thread with a Looper, such as the main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // Upload succeeded: remove the uploaded rows so they are not sent again.
            case 5003:
                // 成功,将数据库的数据删除
                if (all != null) {
                    StatisticsDao.deteleByBean(context, all);
                }
                break;
            case 5004:
                // 请求失败，不做处理
                NSMeapLogger.e("上传行为统计失败:message--->" + msg.obj);
                break;
            default:
                break;
            }
            // Returning false lets Handler fall through to its own handleMessage.
            return false;
        }
    });

    private StatisticsLog() {

    }

    private StatisticsLog(Context context) {
        this.context = context;
    }

    /**
     * Checks without locking first, then checks again inside the lock, so at most one instance is
     * ever built.
     */
    public static StatisticsLog getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsLog.class) {
                if (instance == null) {
                    instance = new StatisticsLog(context);
                }
            }
        }
        return instance;
    }

    /**
     * The shorter overloads chain down to the four-argument form with empty strings. For example,
     * v(LOGIN) behaves exactly like v(LOGIN, "", "", "").
     */
    public void v(Integer operaCategory) {
        v(operaCategory, "");
    }

    public void v(Integer operaCategory, String operationDetial) {
        v(operaCategory, operationDetial, "");
    }

    public void v(Integer operaCategory, String operationDetial,
            String operationResult) {
        v(operaCategory, operationDetial, operationResult, "");
    }

    /**
     * Builds the record at level VERBOSE. The w, e, d and i variants below differ from it only in
     * the level string they set.
     */
    public void v(Integer operaCategory, String operationDetial,
            String operationResult, String remarks) {
        // 操作
        StatisticsBean bean = new StatisticsBean();
        bean.setOperationType(operaCategory);
        bean.setOperationDetial(operationDetial);
        bean.setOperationResult(operationResult);
        bean.setRemarks(remarks);
        bean.setLogLevel(VERBOSE);
        setBeanConstant(bean);
    }

    public void w(Integer operaCategory) {
        w(operaCategory, "");
    }

    public void w(Integer operaCategory, String operationDetial) {
        w(operaCategory, operationDetial, "");
    }

    public void w(Integer operaCategory, String operationDetial,
            String operationResult) {
        w(operaCategory, operationDetial, operationResult, "");
    }

    public void w(Integer operaCategory, String operationDetial,
            String operationResult, String remarks) {
        // 操作
        StatisticsBean bean = new StatisticsBean();
        bean.setOperationType(operaCategory);
        bean.setOperationDetial(operationDetial);
        bean.setOperationResult(operationResult);
        bean.setRemarks(remarks);
        bean.setLogLevel(WARN);
        setBeanConstant(bean);
    }

    public void e(Integer operaCategory) {
        e(operaCategory, "");
    }

    public void e(Integer operaCategory, String operationDetial) {
        e(operaCategory, operationDetial, "");
    }

    public void e(Integer operaCategory, String operationDetial,
            String operationResult) {
        e(operaCategory, operationDetial, operationResult, "");
    }

    public void e(Integer operaCategory, String operationDetial,
            String operationResult, String remarks) {
        // 操作
        StatisticsBean bean = new StatisticsBean();
        bean.setOperationType(operaCategory);
        bean.setOperationDetial(operationDetial);
        bean.setOperationResult(operationResult);
        bean.setRemarks(remarks);
        bean.setLogLevel(ERROR);
        setBeanConstant(bean);
    }

    public void d(Integer operaCategory) {
        d(operaCategory, "");
    }

    public void d(Integer operaCategory, String operationDetial) {
        d(operaCategory, operationDetial, "");
    }

    public void d(Integer operaCategory, String operationDetial,
            String operationResult) {
        d(operaCategory, operationDetial, operationResult, "");
    }

    public void d(Integer operaCategory, String operationDetial,
            String operationResult, String remarks) {
        // 操作
        StatisticsBean bean = new StatisticsBean();
        bean.setOperationType(operaCategory);
        bean.setOperationDetial(operationDetial);
        bean.setOperationResult(operationResult);
        bean.setRemarks(remarks);
        bean.setLogLevel(DEBUG);
        setBeanConstant(bean);
    }

    public void i(Integer operaCategory) {
        i(operaCategory, "");
    }

    public void i(Integer operaCategory, String operationDetial) {
        i(operaCategory, operationDetial, "");
    }

    public void i(Integer operaCategory, String operationDetial,
            String operationResult) {
        i(operaCategory, operationDetial, operationResult, "");
    }

    public void i(Integer operaCategory, String operationDetial,
            String operationResult, String remarks) {
        // 操作
        StatisticsBean bean = new StatisticsBean();
        bean.setOperationType(operaCategory);
        bean.setOperationDetial(operationDetial);
        bean.setOperationResult(operationResult);
        bean.setRemarks(remarks);
        bean.setLogLevel(INFO);
        setBeanConstant(bean);
    }

    /**
     * Fills in the current user, app token and time, then saves the record.
     */
    private void setBeanConstant(StatisticsBean bean) {
        // Runs on the caller's thread without locking; only the save step that follows is
        // synchronized.
        bean.setUserName(NSIMService.getInstance(context).getAccountUser());
        bean.setAppToken(NSMeapSdk.getAppToken().getValue());
        // Stores the time as epoch milliseconds written as a decimal string.
        bean.setTime(System.currentTimeMillis() + "");
        saveStatistics(bean);
    }

    /**
     * Stores the record and uploads all stored records once 50 have accumulated.
     */
    private synchronized void saveStatistics(StatisticsBean bean) {
        // The method is synchronized, so the save, count and read steps of one call cannot
        // interleave with another thread's. Suppose 49 rows are stored: the 50th save triggers an
        // upload. Until the success reply deletes those rows, each further save also finds the
        // count at 50 or more and uploads every stored row again.
        StatisticsDao.saveOrUpdate(context, bean);
        if (StatisticsDao.getCount(context) >= 50) {
            all = StatisticsDao.getAllItem(context);
            // Sends the whole list as one JSON array together with the SSO ticket. The outcome
            // comes back to mHandler as message 5003 or 5004.
            UcManager.getInstance(context)
                    .sendStatisticsInfo(new Gson().toJson(all),
                            NSIMService.getInstance(context).getSSoTicket(),
                            mHandler);
        }
    }

}
