/*
 * Masks sensitive words in text using a per-tenant word list. getFilters fetches the filter scope
 * and word list from the server, stores them in TenantSP and clears the cached word tree. The tree
 * is a nested HashMap trie keyed by Character, with an "isEnd" flag on each node, built lazily
 * from the stored list on the first check. replaceSensitiveWord scans the text left to right,
 * takes the longest word starting at each position, then replaces every occurrence of each found
 * word with "****". The single instance holds the cached tree shared by all calls.
 */
package com.alritro.nest;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.IEndpoint;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapDataBeanHttpResponseHandler;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.bind.net.TenantSP;
import com.alritro.nest.common.BasePortalHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 敏感过滤工具类
 *
 */
public class SensitiveFilter {

    private static final String TAG = "SensitiveFilter";
    /**
     * Every match becomes exactly four characters whatever the word's length.
     */
    private static final String REPLACE_STRING = "****";
    private static SensitiveFilter mInstance;

    private SensitiveFilter() {}

    /**
     * Synchronized lazy singleton; the cached word tree lives on this instance.
     */
    public synchronized static SensitiveFilter getInstance() {
        if (mInstance == null) {
            mInstance = new SensitiveFilter();
        }
        return mInstance;
    }

    /**
     * 刷新敏感词信息
     *
     * @param context
     *  Context
     */
    public void getFilters(Context context) {
        NSMeapLogger.i(TAG, "获取敏感词列表");
        FilterSensitiveRequest.getFilters(context);
    }

    /**
     * 判断当前租户是否开启敏感词过滤、过滤范围是否为IM范围
     *
     * @param context
     *  Context
     * @return
     *  true，开启、范围是IM
     */
    public boolean shouldFilterMessage(Context context) {
        // Only reads the flag stored by the last getFilters response; the text is not examined.
        return TenantSP.getInstance(context).shouldFilterMessage();
    }

    /**
     * 替换敏感词
     *
     * @param context
     *  Context
     * @param txt
     *  要替换的文本内容
     * @return
     *  替换后的文本
     */
    public String replaceSensitiveWord(Context context, String txt){
        long start = System.currentTimeMillis();
        String resultTxt = txt;
        // Uses longest match. Example with words "ab" and "abc" and text "xabcd": at index 1 the
        // match length is 3, giving ["abc"] and the result "x****d".
        List<String> sensitiveWords = getSensitiveWord(context, txt, MAX_MATCH_TYPE);
        for (String word : sensitiveWords) {
            // String.replace replaces every literal occurrence, so a word found once is masked
            // everywhere in the text.
            resultTxt = resultTxt.replace(word, REPLACE_STRING);
        }
        NSMeapLogger.d(TAG, "敏感词替换用时" + (System.currentTimeMillis() - start));
        return resultTxt;
    }

    /**
     * 根据关键词库 过滤字符串
     *
     * @param context
     *  Context
     * @param txt
     *  需要过滤的文字
     * @param matchType
     *  过滤类型
     * @return
     *  匹配到敏感字段列表
     */
    private List<String> getSensitiveWord(Context context, String txt, int matchType) {
        List<String> sensitiveWordList = new ArrayList<>();
        // After a match, i jumps to its last character and the loop's i++ resumes just past it, so
        // matches never overlap.
        for (int i = 0; i < txt.length(); i++) {
            //判断是否包含敏感字符
            int length = checkSensitiveWord(context, txt, i, matchType);
            if (length > 0) {
                sensitiveWordList.add(txt.substring(i, i + length));
                // 比如 ab ,ab,c 这样就会替换掉两个ab,只剩下c了
                i = i + length - 1;
            }
        }

        return sensitiveWordList;
    }

    /**
     * 敏感词库只需加载一次
     */
    private HashMap mSensitiveWordMap = null;

    /**
     * Forces the next check to rebuild the tree from newly stored content.
     */
    private void cleanSensitiveWordMap() {
        mSensitiveWordMap = null;
    }

    /**
     * 构建敏感词 hashMap
     *
     * @param context
     * @return
     *  敏感词HashMap
     */
    private Map getSensitiveWordMap(Context context) {
        if (mSensitiveWordMap == null) {
            // The list is split on commas or CRLF, and each piece is trimmed when added. Pieces
            // that are empty after trimming add no nodes.
            String[] keyWordSet = TenantSP.getInstance(context).getFilterContent().split(",|\r\n");
            addSensitiveWordToHashMap(keyWordSet);
        }

        return mSensitiveWordMap;
    }

    /**
     * 把敏感词添加到HashMap
     *
     * @param keyWordSet
     * 		 敏感词集合
     */
    private void addSensitiveWordToHashMap(String[] keyWordSet) {
        // Example for "ab" and "ac": root {a: {isEnd:"0", b: {isEnd:"1"}, c: {isEnd:"1"}}}. Node
        // keys are Character, and the String key "isEnd" cannot collide with them.
        mSensitiveWordMap = new HashMap<>();
        for (String key : keyWordSet) {
            // 去除空白字符
            key = key.trim();
            Map nowMap = mSensitiveWordMap;
            for (int i = 0; i < key.length(); i++) {
                char keyChar = key.charAt(i);
                Object tempMap = nowMap.get(keyChar);
                // Shared prefixes reuse existing nodes. Only newly created nodes get "0", so a
                // shorter word's end mark survives when a longer word is added through it.
                if (tempMap != null) {
                    nowMap =(Map) tempMap;
                } else {
                    //不存在，则构建一个map，同时将isEnd设置为0，因为他不是最后一个
                    Map<String,String> newWorMap = new HashMap<String,String>();
                    newWorMap.put("isEnd", "0");
                    nowMap.put(keyChar, newWorMap);
                    nowMap = newWorMap;
                }

                if (i == key.length() - 1) {
                    //最后一个
                    nowMap.put("isEnd", "1");
                }
            }
        }
    }

    /**
     * 最小匹配规则
     */
    private static int MIN_MATCH_TYPE = 1;
    /**
     * 最大匹配规则
     */
    private static int MAX_MATCH_TYPE = 2;
    /**
     * 检查文字中是否包含敏感字符
     * @param txt
     * @param beginIndex
     * @param matchType
     * @return 如果存在，返回敏感词字符的长度，不存在返回0
     */
    private int checkSensitiveWord(Context context, String txt, int beginIndex, int matchType) {
        // Returns the length of a complete word starting at beginIndex, or 0 if none. Example with
        // words "ab" and "abcd" on text "abcx": after b the length is 2, c finds a node that is
        // not an end, x finds none and the loop stops, so it returns 2. Minimum matching would
        // stop at the first end mark.
        int matchFlag = 0;
        char word = 0;
        Map nowMap = getSensitiveWordMap(context);
        for (int i = beginIndex; i < txt.length(); i++) {
            word = txt.charAt(i);
            // The char is autoboxed to Character, which matches the keys stored while building the
            // tree.
            nowMap = (Map) nowMap.get(word);
            if (nowMap != null) {
                // 如果为最后一个关键字，记录匹配长度
                if ("1".equals(nowMap.get("isEnd"))) {
                    matchFlag = i + 1 - beginIndex;
                    // 如果是最小匹配规则，结束循环，否则继续循环
                    if (MIN_MATCH_TYPE == matchType) {
                        break;
                    }
                }
            } else {
                break;
            }
        }
        return matchFlag;
    }

    /**
     * Portal request whose head names the filter API interface. It is used only through the static
     * getFilters.
     */
    private static class FilterSensitiveRequest extends BasePortalHttpRequest {
        private static final long serialVersionUID = 1L;
        private static String INTERFACE = "com.alritro.meap.api.basic.service.IFilterSensitiveApi";

        private FilterSensitiveRequest(Context context){
            super(context);
            getHead().setInteface(INTERFACE);
        }

        private static void getFilters(final Context context){
            try {
                FilterSensitiveRequest request = new FilterSensitiveRequest(context);
                request.getHead().setMethod(StringEndpoint.get("getFilters"));
                // Sends type 1 and the bound tenant id as parameters.
                request.getBody().putParameter("type", IntegerEndpoint.get(1));
                request.getBody().putParameter("tenantId", StringEndpoint.get(TenantSP.getInstance(context).getBindTenantId()));
                NSMeapHttpClient client = new NSMeapHttpClient(context);
                NSMeapDataBeanHttpResponseHandler dataBeanHttpResponseHandler = new NSMeapDataBeanHttpResponseHandler(request,context){
                    @Override
                    protected void onSuccess(int responseKind, Header[] headers, Object responseObj) {
                        super.onSuccess(responseKind, headers, responseObj);
                        NSMeapLogger.d(TAG, "responseKind :: "+responseKind);
                        if(responseObj instanceof NSMeapHttpResponse){
                            // Clears the cache before storing, so the next check rebuilds from the
                            // new content.
                            SensitiveFilter.getInstance().cleanSensitiveWordMap();
                            NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) responseObj;
                            DataBean dataBean = httpResponse.getBody().getResponseBean();
                            IEndpoint filters = dataBean.getEndpoint("filters");
                            // Without a "filters" endpoint, the scope becomes FILTER_NONE and the
                            // stored content is left unchanged.
                            if (filters == null) {
                                NSMeapLogger.i(TAG, "没有敏感词过滤信息");
                                TenantSP.getInstance(context).setFilterScope(TenantSP.FILTER_NONE);
                            } else {
                                // The "filters" value is the scope, an Integer; "contents" holds
                                // the comma/CRLF separated word list.
                                int scope = (Integer) filters.getValue();
                                String content = (String) dataBean.getEndpointValue("contents");
                                NSMeapLogger.i(TAG, "敏感词过滤信息，范围：" + scope + "，敏感词：" + content);
                                TenantSP.getInstance(context).setFilterScope(scope);
                                TenantSP.getInstance(context).setFilterContent(content);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception exception, String content) {
                        super.onFailure(exception,content);
                        NSMeapLogger.w(TAG, "error :: "+exception + ",content :: " + content);
                    }
                };
                // Asynchronous; the result arrives in the handler's onSuccess or onFailure.
                client.get(request, dataBeanHttpResponseHandler);
            } catch (Exception e) {
                // Errors while building or sending the request are only logged.
                NSMeapLogger.w(TAG, "error :: "+e);
            }
        }

    }
}
