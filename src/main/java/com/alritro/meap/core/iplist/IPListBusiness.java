/*
 * Picks a reachable server from a list of endpoints kept in an XML file, and records the outcome.
 * getIPList parses that file into IPBeans in document order. Each endpoint is probed with an HTTP
 * POST to its URL plus handler=echo, and only a 201 reply counts as reachable. The sequential scan
 * stops at the first hit, while the concurrent scan starts one thread per endpoint. In both cases
 * the hit moves to the front, its URL is cached in SharedPreferences, the reordered list is
 * written back, and the optional listener is told. Fields such as tempIp, findIp and threadCount
 * are shared with worker threads.
 */
package com.alritro.meap.core.iplist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.support.xml.Dom4jDataBeanParser;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 1.返回可用ip 2.记录所有ip的状态
 */
public class IPListBusiness {

    /**
     * Both callbacks run on worker threads. onFind gets each reachable URL as it is found;
     * onFinish gets the reordered list after it has been saved.
     */
    public interface OnIteratorListener {
        void onFinish(List<IPBean> list);
        void onFind(String ip);
    }

    /**
     * Null when the one-argument constructor is used; every callback site checks for null first.
     */
    private OnIteratorListener listener;

    private final String IPLIST_FILE_NAME = "nsmeap_ipbeans.xml";
    private final String IP_SP_FILE_NAME = "nsmeap_iplist_sp";
    private final String TEMP_AVAILABLE_IP_KEY = "temp_available_ip_key";
    /**
     * In milliseconds; used for both the connect and the socket timeout whenever timeout is below
     * 2000.
     */
    private final int DEFAULT_TIMEOUT = 10000;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Written by worker threads and returned to the caller of getAvailableIPBySequence.
     */
    private String tempIp;
    /**
     * Starts at 0, so the first probe replaces it with DEFAULT_TIMEOUT unless setTimeout gave 2000
     * or more.
     */
    private int timeout;
    /**
     * In concurrent mode this holds the URL from whichever thread succeeded last.
     */
    private String findIp;
    /**
     * Counts finished concurrent probe threads; it is only changed inside the synchronized
     * threadFinsh.
     */
    private int threadCount = 0;
	private boolean isAvailable = false;

    public IPListBusiness(Context context, OnIteratorListener listener) {
        mContext = context;
        this.listener = listener;
        mSharedPreferences = mContext
                .getSharedPreferences(IP_SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    public IPListBusiness(Context context) {
        this(context, null);
    }

    /**
     * 优先级遍历
     */
    public String getAvailableIPBySequence() {

        // With a cached URL, the method returns it at once. The thread below re-probes it, and on
        // failure clears the cache and runs a full sequential scan, whose result only reaches
        // later calls.
        if (!TextUtils.isEmpty(getTempIp())) {
            tempIp = getTempIp();
            // 后台校验缓存的ip，不可用时重新遍历
            Thread thread = new Thread() {
            	public void run() {
            		// The string overload appends ?handler=echo without the question-mark
            		// rewriting applied to IPBeans.
            		isAvailable = isAvailable(tempIp);
            		if (!isAvailable) {
            			setTempIp("");
            			List<IPBean> list = getIPList();
        				tempIp = pingIp(list);
        			}
            	};
			};
			thread.start();
			NSMeapLogger.i("");
        } else {
            // Without a cache, the scan runs on a new thread that the caller joins. Android
            // rejects network calls on the main thread, and the join makes the call synchronous.
            // Each probe can wait the full timeout on connecting and again on reading.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    List<IPBean> list = getIPList();
                    tempIp = pingIp(list);
                }
            };
            thread.start();

            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        NSMeapLogger.i("tempIp :: " + tempIp);
        // Null when no endpoint answered 201. On the cached path it is the cached URL, even if the
        // background recheck later rejects it.
        return tempIp;

    }

    /**
     * 并发遍历
     */
    public void getAvailableIPByConcurrent() {
        // Returns at once; results arrive only through the listener and the cached URL.
        List<IPBean> list = getIPList();
        pingIpConcurrent(list);
    }

    /**
     * 顺序ping
     * 
     * @param ipBeans
     * @return 第一个可用的地址
     */
    private String pingIp(List<IPBean> ipBeans) {
        NSMeapLogger.d("ping : ipBeans " + ipBeans.toString());
        // Reordering happens on a copy, so the for-each over ipBeans is not disturbed. For
        // example, if [A, B, C] has B answering first, [B, A, C] is saved.
        CopyOnWriteArrayList<IPBean> ipWriteArrayList = new CopyOnWriteArrayList<IPBean>(ipBeans);
        findIp = null;

        for (IPBean ipBean : ipBeans) {
            NSMeapLogger.d("ipbean " + ipBean.toString());
            try {
            	// A non-201 or failed probe moves on to the next endpoint; other exceptions are
            	// printed below and also skip ahead.
            	if (!isAvailable(ipBean)) continue;
            	
                NSMeapLogger.i("ipbean url " + ipBean.getURL() + "is available"); 
                // Only the endpoint that was found is marked; endpoints that failed keep the flag
                // loaded from the file.
                ipBean.setAvailable(true);
                // 交换位置
                ipWriteArrayList.remove(ipBean);
                ipWriteArrayList.add(0, ipBean);
                findIp = ipBean.getURL();
                if (listener != null) {
                    listener.onFind(findIp);
                }
                setTempIp(findIp);
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 序列化到本地
        IPXMLUtil.xmlSerialize(mContext, ipWriteArrayList, IPLIST_FILE_NAME);

        if (listener != null) {
            listener.onFinish(ipWriteArrayList);
        }
        // findIp is cleared at the start, so when nothing answers now, this returns null.
        return findIp;
    }

    /**
     * 判断ip是否通
     * 
     * @param url
     */
	private boolean isAvailable(String url) {
		// Reachable only on a 201 reply; any other status, including 200, or a failed request
		// counts as down.
		boolean result = false;
		Message msg = testPostServer(url + "?handler=echo");

		if (msg != null) {
			NSMeapLogger.i("msg.what = " + msg.what);
			if (msg.what == HttpStatus.SC_CREATED) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 判断ip是否通
	 * 
	 * @param ipBean
	 */
	private boolean isAvailable(IPBean ipBean) {
		boolean result = false;
		Message msg = testPostServer(ipBean);

		if (msg != null) {
			NSMeapLogger.i("msg.what = " + msg.what);
			if (msg.what == HttpStatus.SC_CREATED) {
				result = true;
			}
		}
		return result;
	}

    /**
     * 并发ping
     * 
     * @param ipBeans
     */
    private void pingIpConcurrent(List<IPBean> ipBeans) {

        NSMeapLogger.i("ping : ipBeans " + ipBeans.toString());
        final CopyOnWriteArrayList<IPBean> ipWriteArrayList = new CopyOnWriteArrayList<IPBean>(
                ipBeans);

        for (final IPBean ipBean : ipBeans) {
            NSMeapLogger.i("ipbean " + ipBean.toString());
            // One thread per endpoint, with no pool or limit, so the number of threads equals the
            // list size.
            Thread thread = new Thread() {
                public void run() {

                    NSMeapLogger.i("ping : run ");

                    try {
                        Message msg = testPostServer(ipBean);
                        // A failed request yields a null message, and the exception that follows
                        // is caught below, so the thread still reaches threadFinsh.
                        System.out.println("msg.what = " + msg.what);
                        if (msg.obj != null && msg.obj instanceof NSMeapHttpResponse) {
                            NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                            NSMeapLogger.i("head = " + response.getHead().toString());
                            NSMeapLogger.i("body = " + response.getBody().toString());
                        }
                        if (msg.what == HttpStatus.SC_CREATED) {
                            ipBean.setAvailable(true);
                            // Every endpoint that answers moves itself to the front, so the last
                            // to answer ends up first: with A then C answering, [A, B, C] becomes
                            // [C, A, B].
                            swapArray(ipWriteArrayList, ipBean);
                            findIp = ipBean.getURL();
                            if (listener != null) {
                                listener.onFind(findIp);
                            }
                            // Each success overwrites the cache, so it ends with the URL of the
                            // endpoint that answered last.
                            setTempIp(findIp);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 若为最后一个线程，序列化到本地
                    threadFinsh(ipWriteArrayList);
                };
            };
            thread.start();
        }

    }

    /**
     * 交换本地数组位置
     * 
     * @param ipWriteArrayList
     * @param ipBean
     */
    private synchronized void swapArray(CopyOnWriteArrayList<IPBean> ipWriteArrayList,
            IPBean ipBean) {
        ipWriteArrayList.remove(ipBean);
        ipWriteArrayList.add(0, ipBean);
    }

    /**
     * 线程完成同步
     * 
     * @param ipWriteArrayList
     */
    private synchronized void threadFinsh(CopyOnWriteArrayList<IPBean> ipWriteArrayList) {
        // The save and onFinish run only when the count equals the list size. The count is never
        // reset once reached, so each later concurrent run starts again from zero. An empty list
        // starts no threads, so onFinish is never called.
        threadCount++;
        // Swaps never change the list size, so the size equals the number of threads started for
        // this list.
        if (threadCount == ipWriteArrayList.size()) {
            threadCount = 0;
            IPXMLUtil.xmlSerialize(mContext, ipWriteArrayList, IPLIST_FILE_NAME);

            if (listener != null) {
                listener.onFinish(ipWriteArrayList);
            }
        }
    }

    /**
     * 测试服务器是否可用
     * 
     * @return 以状态码为what的消息，请求失败时为null
     */
	private Message testPostServer(String url) {
		NSMeapLogger.i("testPost : " + url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		Message msg = null;
		// The value persists in the field; for example, setTimeout(1500) leads to probes using
		// 10000.
		if (timeout < 2000) {
			timeout = DEFAULT_TIMEOUT;
		}
		HttpConnectionParams
				.setConnectionTimeout(httpPost.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(httpPost.getParams(), timeout);
		try {
			// A new client is created per probe, and the shutdown in finally releases it on every
			// path.
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine sl = response.getStatusLine();
			NSMeapLogger.i(url + " statusCode = " + sl.getStatusCode());
			NSMeapLogger.i(url + " content = "
					+ EntityUtils.toString(response.getEntity()));

			// The Message only carries the status code in what; obj is never set here.
			msg = Message.obtain();
			msg.what = sl.getStatusCode();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return msg;
	}

	/**
	 * 测试服务器是否可用
	 * 
	 * @return 以状态码为what的消息，请求失败时为null
	 */
    private Message testPostServer(IPBean ipBean) {

        // For example, common "a?b=1" gives ".../a?b=1?handler=echo". Turning every ? into & and
        // then the first & back into ? yields ".../a?b=1&handler=echo". Without a ? in common, the
        // URL comes back unchanged.
        String urlStr = ipBean.getURL() + "?handler=echo";
        // 有几个url地址需要把？号替换为&
        urlStr = urlStr.replaceAll("\\?", "&");
        // 然后将第一个URL地址的&替换？号
        urlStr = urlStr.replaceFirst("&", "\\?");

        return testPostServer(urlStr);
    }

    /**
     * In milliseconds; values under 2000 are replaced at the next probe.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Re-reads and re-parses the file on every call; nothing is cached in memory.
     */
    public List<IPBean> getIPList() {
        return dataBean2IPBean(xmlstr2Databean());
    }

    /**
     * commit writes synchronously on the calling thread, which is often a worker. Storing ""
     * counts as no cache for getAvailableIPBySequence.
     */
    private void setTempIp(String ip) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(TEMP_AVAILABLE_IP_KEY, ip);
        edit.commit();
    }

    private String getTempIp() {
        return mSharedPreferences.getString(TEMP_AVAILABLE_IP_KEY, "");
    }

    private DataBean xmlstr2Databean() {
        Dom4jDataBeanParser parser = new Dom4jDataBeanParser();
        String xml = IPXMLUtil.readXml(mContext, IPLIST_FILE_NAME);
        return parser.parse(xml);
    }

    /**
     * Each child element becomes one bean, in document order, and that order is the priority used
     * by the sequential scan.
     */
    private List<IPBean> dataBean2IPBean(DataBean dataBean) {
        List<DataBean> list = dataBean.getChildElementBeans();
        List<IPBean> ipbeans = new ArrayList<IPBean>();
        IPBean ipBean = null;
        for (DataBean dataBean2 : list) {
            ipBean = new IPBean();

            // The casts expect String, Integer, String and Boolean values; any other stored type
            // throws ClassCastException.
            ipBean.setIp((String) dataBean2.getEndpoint("ip").getValue());
            ipBean.setPort((Integer) dataBean2.getEndpoint("port").getValue());
            ipBean.setCommon((String) dataBean2.getEndpoint("common").getValue());
            ipBean.setAvailable((Boolean) dataBean2.getEndpoint("available").getValue());

            ipbeans.add(ipBean);
        }

        return ipbeans;
    }
}
