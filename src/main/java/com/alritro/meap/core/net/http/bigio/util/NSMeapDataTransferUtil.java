/*
 * Formats download figures for display: a byte delta as a KB/S rate, a done/total pair as a
 * percentage, and a byte count as KB or MB. Each method turns its numbers into strings, builds
 * BigDecimal values from them and divides to two decimal places, rounding half up. The methods
 * share no state.
 */
package com.alritro.meap.core.net.http.bigio.util;

import java.math.BigDecimal;

/**
 * meap数据传输工具类
 * 
 * <p>Description: 实现数据传输的相关工具函数</p>
 *
 */
public class NSMeapDataTransferUtil {
    /**
     * 根据增量值返回相应的速度说明
     * 
     * @param proTemp 变化的数值
     * @return String 字符串 说明：速度
     */
    public static String getRateStr(long proTemp){
        // The delta is divided by 1024 with no range check, so 1536 gives "1.50KB/S" and a
        // negative delta gives a negative rate.
        double diver = 1024.0;
        // 实现的方式是BigDecimal类，能执行精确的下载比例运算。  
        BigDecimal bigPro =   new BigDecimal(proTemp+"");  
        BigDecimal bigAll =   new BigDecimal(diver+"");
        // 除法运算
        BigDecimal bigResult = bigPro.divide(bigAll,2,BigDecimal.ROUND_HALF_UP);
        String rateStr = bigResult.toString();
        return rateStr+"KB/S";
    }
    /**
     * 根据已完成量和总量 返回sring形式的百分比
     * 
     * @param pro 已完成量
     * @param all 总量
     * @return String 格式化的百分比字符串 如 100.00%
     */
    public static String getProgressStr(int pro,long all){
        String progress = "0.00%";
        // Zero or negative totals, and any pro outside 1..all, keep "0.00%"; pro = 1 and all = 3
        // give 100.0 / 3.0 = "33.33%".
        if(all > 0 && pro <= all && pro > 0){
            double proTemp;
            double allTemp;
            proTemp = pro*100.0;
            allTemp = all;
            // 实现的方式是BigDecimal类，能执行精确的下载比例运算。  
            BigDecimal bigPro =   new BigDecimal(proTemp+"");  
            BigDecimal bigAll =   new BigDecimal(allTemp+"");
            // 除法运算
            BigDecimal bigResult = bigPro.divide(bigAll,2,BigDecimal.ROUND_HALF_UP);
            progress = bigResult.toString()+"%";
        }
        return progress;
    }
    
    /**
     * 根据长度返回相应的文件长度说明（KB或MB）
     * @param pro 长度
     * @param all 总长度
     * @return 格式化的长度字符串
     */
    public static String getSizeStr(int pro,long all){
        String sizeStr = "0KB";
        if(all > 0 && pro <= all && pro > 0){
            double proTemp = pro;
            double diver = 1024.0;
            // 实现的方式是BigDecimal类，能执行精确的下载比例运算。  
            BigDecimal bigPro =   new BigDecimal(proTemp+"");  
            BigDecimal bigAll =   new BigDecimal(diver+"");
            // 除法运算
            BigDecimal bigResult = bigPro.divide(bigAll,2,BigDecimal.ROUND_HALF_UP);
            BigDecimal kb = new BigDecimal(1024);
            BigDecimal min = bigResult.min(kb);
            // min返回kb本身时，说明结果大于1024KB，换算为MB
            if(min  == kb ){
                bigResult = bigResult.divide(bigAll,2,BigDecimal.ROUND_HALF_UP);
                sizeStr = bigResult.toString()+"MB";
            }else{
                sizeStr = bigResult.toString()+"KB";
            }
        }
        
        return sizeStr;
        
    }
}
