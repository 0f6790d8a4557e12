/*
 * Builds a response entity from a parsed data tree: the head element's fields go into a
 * ResponseHead, and the body element goes into a ResponseBody as either an error bean or a normal
 * response bean. build reads each head field in its own try block, so a mistyped field gets a
 * default or is skipped without stopping the rest, and a non-empty session id is also pushed into
 * NSMeapSdk. ResponseHead and ResponseBody are inner classes, so they are created against an
 * enclosing response through getHeadObject and getBodyObject. The static constants give the
 * element names and the head's result codes.
 */
package com.alritro.meap.core.net.http.response;

import android.text.TextUtils;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.BooleanEndpoint;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.Serializable;

/**
 * <p>@Description 返回的实体对象，根据返回的数据解析出的业务实体
 *
 */
public class NSMeapHttpResponse implements Serializable {
    
    /**
     * 将返回的数据树封装为实体
     * @param backBean 解析出的树对象
     * @return NSMeapHttpResponse 封装好的实体对象
     */
    public static NSMeapHttpResponse build(DataBean backBean) {
		
    	// backBean must not be null, and the head element must be present: a missing head is
    	// caught by the code block below but makes the unguarded log call after it throw.
    	NSMeapLogger.i("tree :: " + backBean.toJson());
        NSMeapHttpResponse response = new NSMeapHttpResponse();
        ResponseHead head = getHeadObject(response);
        DataBean headBean = backBean.getDataBean(RESPONSE_HEAD_ELEMENT_NAME);
        
        try {
            // A value that isn't an IntegerEndpoint throws ClassCastException here, and the code
            // falls back to 1.
            head.setCode((IntegerEndpoint)headBean.getEndpoint(RESPONSE_CODE_ELEMENT_NAME));
        } catch (Exception e) {
            NSMeapLogger.e("服务器返回code不合法 导致解析异常：" + e.toString());
            head.setCode(IntegerEndpoint.get(1));
        }
        NSMeapLogger.d("过期时间===" + headBean.getEndpoint("expiredTime"));
        try {
            // A bad expiredTime is only logged, leaving the field null.
            head.setExpiredTime((IntegerEndpoint)headBean.getEndpoint("expiredTime"));
        } catch (Exception e) {
            NSMeapLogger.e("服务器返回expiredTime不合法 导致解析异常：" + e.toString());
        }
        
        try {
            String sessionId = (String) headBean.getEndpointValue(RESPONSE_SESSON_ELEMENT_NAME);
            // Only a non-empty session id is taken; it is stored both in the SDK and in the head.
            if(sessionId != null && !sessionId.equals("")) {
                NSMeapSdk.setSession(sessionId);
                head.setSession(StringEndpoint.get(sessionId));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BooleanEndpoint callback = (BooleanEndpoint)headBean.getEndpoint("callback");
            // An absent callback keeps the field's default of false, and a wrongly typed one is
            // reset to false.
            if(callback != null) {
                head.setCallback(callback);
            }
        }  catch (Exception e) {
            NSMeapLogger.e("服务器返回callback不合法 导致解析异常：" + e.toString());
            head.setCallback(BooleanEndpoint.get(false));
        }
        try {
            IntegerEndpoint callbackTime = (IntegerEndpoint)headBean.getEndpoint("callbackTime");
            if(callbackTime != null) {
                head.setCallbackTime(callbackTime);
            }
        } catch (Exception e) {
            NSMeapLogger.e("服务器返回callbackTime不合法 导致解析异常：" + e.toString());
            // Unlike callback, a missing callbackTime leaves the field null; only a wrongly typed
            // one defaults to 1.
            head.setCallbackTime(IntegerEndpoint.get(1));
        }
        try {
            StringEndpoint callbackToken = (StringEndpoint)headBean.getEndpoint("callbackToken");
            if(callbackToken != null) {
                head.setCallbackToken(callbackToken);
            }
        } catch (Exception e) {
            // A wrongly typed callbackToken is only logged and the field stays null.
            NSMeapLogger.e("服务器返回callbackToken不合法 导致解析异常：" + e.toString());
        }
        
        
        ResponseBody body = getBodyObject(response);
        // The body element must be present; when it holds an error child, the body's first child
        // is taken as the error bean, so the error element is expected to come first.
        if(backBean.getDataBean(RESPONSE_BODY_ELEMENT_NAME).getDataBean(RESPONSE_ERROR_ELEMENT_NAME) != null) {
            DataBean bodyError = backBean.getDataBean(RESPONSE_BODY_ELEMENT_NAME).getChildElementBeans().get(0);
            // When the head code maps to a known message and the server sent no message, the
            // localized text fills message and case is set to an empty string; for example, code
            // 203 with no message gets the ERR_INTERNAL_NETWORK text.
            if(!TextUtils.isEmpty(NSMeapResponseCode.getErrorCode(head.getCode().getValue())) ) {
                NSMeapLogger.i("error code :: " + (NSMeapResponseCode.getErrorCode(head.getCode().getValue())));
                NSMeapLogger.i("error code :: " +head.getCode().getValue());
            
                if(bodyError.getEndpointValue("message") == null) {
                    bodyError.replaceEndpoint("message", StringEndpoint.get(NSMeapResponseCode.getErrorCode(head.getCode().getValue())));
                    bodyError.replaceEndpoint("case", StringEndpoint.get(""));
                }
            }
            body.setErrorBean(bodyError);
        } else {
        	// Without an error child, the whole body element, not a child of it, becomes the
        	// response bean.
        	DataBean bodyResponse = backBean.getDataBean(RESPONSE_BODY_ELEMENT_NAME);
            body.setResponseBean(bodyResponse);
        }
        // Both setters return the response, which is what lets them chain.
        response.setBody(body).setHead(head);
        return response;
    }
    /**
     * 响应实体对象的serialVersionUID
     */
    private static final long serialVersionUID = 4596521879311528042L;
    /**
     * Stays null on an instance from get() until setHead is called.
     */
    private ResponseHead head;
    private ResponseBody body;

    public ResponseHead getHead() {
        return head;
    }

	public NSMeapHttpResponse setHead(ResponseHead head) {
        this.head = head;
        return this;
    }

    public ResponseBody getBody() {
        return body;
    }

    public NSMeapHttpResponse setBody(ResponseBody body) {
        this.body = body;
        return this;
    }
    
    public static NSMeapHttpResponse get() {
        return new NSMeapHttpResponse();
    }
    
    /**
     * ResponseHead is an inner class, so it needs an enclosing response; the new head is tied to
     * that response but is not assigned to it until setHead.
     */
    public static ResponseHead getHeadObject(NSMeapHttpResponse response)  {
        return response.new ResponseHead();
    }
    
    public static ResponseBody getBodyObject(NSMeapHttpResponse response)  {
        return response.new ResponseBody();
    }
    
    /**
     * 返回的Body体对象
     *
     */
    public class ResponseBody implements Serializable {
        /**
         * build sets only one of these two fields, so a caller can tell an error reply by a
         * non-null errorBean.
         */
        private DataBean responseBean;
        private DataBean errorBean;
        /**
         * @return the responseBean
         */
        public DataBean getResponseBean() {
            return responseBean;
        }
        /**
         * @param responseBean the responseBean to set
         */
        public void setResponseBean(DataBean responseBean) {
            this.responseBean = responseBean;
        }
        /**
         * @return the errorBean
         */
        public DataBean getErrorBean() {
            return errorBean;
        }
        /**
         * @param errorBean the errorBean to set
         */
        public void setErrorBean(DataBean errorBean) {
            this.errorBean = errorBean;
        }
    }
    
    /**
     * 返回的Head体对象
     *
     */
    public class ResponseHead implements Serializable {
        private IntegerEndpoint code;
        /**
         * Starts as false so a head built without a callback element still reports false instead
         * of null.
         */
        private BooleanEndpoint callback = BooleanEndpoint.get(false);
        /**
         * These stay null unless build finds a valid element for them.
         */
        private IntegerEndpoint callbackTime;
        private StringEndpoint callbackToken;
        private StringEndpoint session;
        private IntegerEndpoint expiredTime;
        
        public StringEndpoint getSession() {
			return session;
		}
        
        public IntegerEndpoint getExpiredTime() {
			return expiredTime;
		}
        
        public void setExpiredTime(IntegerEndpoint expiredTime) {
			this.expiredTime = expiredTime;
		}
        
        public void setSession(StringEndpoint session) {
			this.session = session;
		}

		public BooleanEndpoint getCallback() {
			return callback;
		}

		public void setCallback(BooleanEndpoint callback) {
			this.callback = callback;
		}

		public IntegerEndpoint getCallbackTime() {
			return callbackTime;
		}

		public void setCallbackTime(IntegerEndpoint callbackTime) {
			this.callbackTime = callbackTime;
		}

		public StringEndpoint getCallbackToken() {
			return callbackToken;
		}

		public void setCallbackToken(StringEndpoint callbackToken) {
			this.callbackToken = callbackToken;
		}

		public IntegerEndpoint getCode() {
            return code;
        }

        public void setCode(IntegerEndpoint code) {
            this.code = code;
        }
    }
    /**
     * 根元素名
     */
    public static final String RESPONSE_ROOT_ELEMENT_NAME = "res";
    /**
     * 响应头元素名
     */
    public static final String RESPONSE_HEAD_ELEMENT_NAME = "h";
    /**
     * 错误元素名
     */
    public static final String RESPONSE_ERROR_ELEMENT_NAME = "error";
    /**
     * 响应体元素名
     */
    public static final String RESPONSE_BODY_ELEMENT_NAME = "b";
    /**
     * 响应码元素名
     */
    public static final String RESPONSE_CODE_ELEMENT_NAME = "code";
    /**
     * session标识元素名
     */
    public static final String RESPONSE_SESSON_ELEMENT_NAME = "sessionId";
    /**
     * 成功
     */
    public static final int RESPONSE_CODE_SUCCESS = 0; 
    /**
     * 服务无响应
     */
    public static final int RESPONSE_CODE_ERROR_SERVICE_NO_RESPONSE = 100;
    /**
     * 服务响应超时
     */
    public static final int RESPONSE_CODE_ERROR_SERVICE_TIME_OUT = 101;
    /**
     * 请求信息格式错误
     */
    public static final int RESPONSE_CODE_ERROR_REQUEST_JSON = 102;
    /**
     * 请求方式错误
     */
    public static final int RESPONSE_CODE_ERROR_REQUEST_METHOD = 103;
    /**
     * 请求接口未找到
     */
    public static final int RESPONSE_CODE_ERROR_REQUEST_VERSION = 104;
    /**
     * 请求接口已过期
     */
    public static final int RESPONSE_CODE_ERROR_REQUEST_VERSION_OUT_TIME = 105;
    /**
     * 请求必须使用ssl访问
     */
    public static final int RESPONSE_CODE_ERROR_REQUEST_SSL = 106;
    /**
      * 客户端信息错误
     */
    public static final int RESPONSE_CODE_ERROR_CLENT = 107;
    /**
     * 请求签名错误
     */
    public static final int RESPONSE_CODE_ERROR_SIGN = 108;
    /**
     * 服务器错误
     */
    public static final int RESPONSE_CODE_ERROR_SERVIDE = 109;
    /**
     * 请求缺少必须参数
     */
    public static final int RESPONSE_CODE_ERROR_MISSING_PARAMETER = 110;
    /**
     * 授权权限不足
     */
    public static final int RESPONSE_CODE_ERROR_INSUFFICIENT_PERMISSIONS = 111;
    /**
     * 无效参数
     */
    public static final int RESPONSE_CODE_ERROR_ILLEGAL_PARAMETER = 112;
    /**
     * 接口禁用
     */
    public static final int RESPONSE_CODE_ERROR_REQUEST_FORBID = 113;
    /**
     * 接口异常
     */
    public static final int RESPONSE_CODE_ERROR_TIME_REQUEST = 114;
    /**
     * 接口非法
     */
    public static final int RESPONSE_CODE_ERROR_REQUEST_ILLEGAL = 115;
    
    /**
     * 接口调用超量
     */
    public static final int RESPONSE_CODE_ERROR_SERVICE_TIMES_OVER = 300;
    /**
     * 业务调用超量
     */
    public static final int RESPONSE_CODE_ERROR_SESSION_TIMES_OVER = 301;
    /**
     * 服务超量
     */
    public static final int RESPONSE_CODE_ERROR_SERVICE_OUT_OF_LIMIT = 302;
    /**
     * 服务调用频率超量
     */
    public static final int RESPONSE_CODE_ERROR_SERVICE_RAT_OUT_OF_LIMIT = 303;
    

    
}
