/*
 * Samples a transfer's progress on a private Timer and turns it into a bytes-per-second rate.
 * start schedules this task 10 ms later and then every period ms. Each run reads the current
 * length from the callback, turns the growth since the previous run into a rate, reports positive
 * rates and writes every rate into a fixed-size ring that checkRateIsSlow scans. setPeroid must be
 * called before start for the schedule to use it, and cancel stops both the task and its timer.
 */
package com.alritro.meap.core.net.http.bigio.util;

import com.alritro.meap.core.util.NSMeapLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计算速率的类<br>
 * 主要用于下载文件过程速率的判断，维护最近几次的速率，用于判断速率是否持续过慢
 * 
 * 
 */
public class RateCalculator extends TimerTask {
    /** 默认的监控频率 */
    private static final int DEFAULT_PERIOD = 1000;
    /** 默认延时开始 */
    private static final int DEFAULT_DELAY = 10;
    /** 维护的队列默认长度 */
    private static final int ARRAY_DEFAULT_LENGTH = 3;

    private int period = 0;
    private int[] rates = null;
    private int rateCount = 0;
    private int arrayLength = 0;
    private int rate = 0;
    /**
     * Holds the length seen at the previous run; it starts at 0, so the first rate counts every
     * byte already received before start.
     */
    private int tempLength = 0;
    private CallBack callBack;

    private Timer regTimer = new Timer();

    /**
     * 构造器，可以传入参数指定数组的大小，维护近几次的速率情况<br>
     * 
     * @param arrayLength
     *            数组长度大小
     */
    public RateCalculator(int arrayLength, CallBack callBack) {
        this.arrayLength = arrayLength;
        this.callBack = callBack;
        initData();
    }

    /**
     * 构造器，使用默认的数组大小（3）<br>
     * 
     * @param callBack
     *            计算速率的回调
     */
    public RateCalculator(CallBack callBack) {
        this(ARRAY_DEFAULT_LENGTH, callBack);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        this.rates = new int[this.arrayLength];
        // 初始时，将队列中所有的元素设置为-1
        for (int i = 0; i < this.arrayLength; i++) {
            this.rates[i] = -1;
        }
    }

    /**
     * 维护队列并设置值，新的速度值覆盖旧的速度值，成环状
     * 
     * @param value
     *            新的速度值
     */
    public void setRateValue(int value) {
        // With the default length of 3, writes go to slots 0, 1, 2, 0, ..., so the ring keeps the
        // latest three rates.
        int temp = this.rateCount++ % this.arrayLength;
        this.rates[temp] = value;
    }

    /**
     * 检测速率是否太慢<br>
     * 如果队列中记录的速度全部小于1000，则认为速率太慢<br>
     * 
     * @return true:速率太慢<br>
     *         false:速率正常
     */
    public boolean checkRateIsSlow() {
        int count = 0;
        for (int i = 0; i < this.rates.length; i++) {
            /* 当速度小于阀值，并且不等于-1的时候，才算慢速 */
            if (rates[i] < 1000 && rates[i] != -1) {
                count++;
            }
        }
        return count == this.arrayLength;
    }

    @Override
    public boolean cancel() {
        // Cancels this task and stops the timer thread; always returns true.
        super.cancel();
        if (this.regTimer != null) {
            this.regTimer.cancel();
        }
        return true;
    }

    @Override
    public void run() {
        // Widening to long before multiplying by 1000 keeps large deltas from overflowing int;
        // with period 1000 and growth from 10240 to 30720, the rate is 20480.
        this.rate = (int) ((long) (callBack.getCurrentLength() - tempLength) * 1000 / period);
        this.tempLength = callBack.getCurrentLength();
        // Zero or negative rates are not reported but are still stored, so a stalled transfer
        // fills the ring with slow values.
        if (rate > 0)
            callBack.doneRateCalculate(rate);
        setRateValue(rate);
    }

    /**
     * 启动计算器
     */
    public void start() {
        NSMeapLogger.i("速度计算器，开始工作");
        if (this.period <= 0) {
            this.period = DEFAULT_PERIOD;
        }
        if (this.regTimer == null) {
            this.regTimer = new Timer();
        }
        this.regTimer.schedule(this, DEFAULT_DELAY, this.period);
    }

    /**
     * 设置监控频率
     * 
     * @param peroid
     */
    public void setPeroid(int peroid) {
        this.period = peroid;
    }

    /**
     * 计算速率的回调
     */
    public interface CallBack {

        /**
         * 当计算完毕该段时间的网络速率的时候，回调此函数进行业务操作
         * 
         * @param rate
         *            当前的网络速率
         */
        public void doneRateCalculate(int rate);

        /**
         * 获取已经下载过的文件大小
         */
        public Integer getCurrentLength();
        
        /**
         * 速率过慢时的回调
         */
        public void rateSlowCallback();
    }
}
