/*
 * Reads an AppMain XML stream with one pull parser and builds a single NSMeapLightApp from it.
 * getLightApp walks the events once: start tags fill app-level fields, permissions and pushes
 * directly, while html, action and data tags build nested objects held in local state until their
 * end tags attach them. Actions gather into a per-html list, data types are joined into a string
 * for the current action, and finished html entries are set on the app after the document ends.
 * Text attributes that may hold escaped characters pass through replace.
 */
package com.alritro.light.path;

import android.text.TextUtils;
import android.util.Xml;

import com.alritro.light.model.NSMeapAction;
import com.alritro.light.model.NSMeapHtml;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.light.model.NSMeapPermission;
import com.alritro.light.model.NSMeapPush;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * @Description：AppMain.xml文件解析
 *
 */
public class PullAppMainXmlParser {
    /**
     * xml文件开始标签
     */
    private static final String START_TAG = "mainAPP";
    
    /**
     * xml文件application标签
     */
    private static final String APPLICATION_TAG = "application";
    
    /**
     * xml文件 use-sdk标签
     */
    private static final String USES_SKD_TAG = "uses-sdk";
    
    /**
     * xml文件 main标签
     */
    private static final String MAIN_TAG = "main";
    
    /**
     * xml文件 push标签
     */
    private static final String PUSH_TAG = "push";
    
    /**
     * xml文件 html标签
     */
    private static final String HTML_TAG = "html";
    
    /**
     * xml文件 action标签
     */
    private static final String ACTION_TAG = "action";
    
    /**
     * xml文件 data标签
     */
    private static final String DATA_TAG = "data";
    
    /**
     * xml文件 use-permission标签
     */
    private static final String PERMISSION_TAG = "use-permission";
    
    /**
     * xml文件 receiver标签
     */
    private static final String RECEIVER_TAG = "receiver";
    
    /**
     * xml文件 screenOrientation字段
     */
    private static final String SCREENORIENTATION_TAG = "screenOrientation";
    
    /**
     * xml文件命名空间（不使用命名空间）
     */
    private static final String NAMESPACE = null;
    
    /**
     * xml文件中Version的属性字段
     */
    private static final String VERSIONCODE_VALUE = "versionCode";
    
    /**
     * xml文件中VersionName的属性字段
     */
    private static final String VERSIONNAME_VALUE = "versionName";
    
    /**
     * xml文件中程序Id的属性字段
     */
    private static final String ID_VALUE = "id";
    
    /**
     * xml文件中程序Name的属性字段
     */
    private static final String NAME_VALUE = "name";
    
    /**
     * xml文件中程序Icon的属性字段
     */
    private static final String ICON_VALUE = "icon";
 
    /**
     * xml文件中程序Type的属性字段
     */
    private static final String TYPE_VALUE = "type";
    
    /**
     * xml文件中程序最小版本的属性字段
     */
    private static final String MINSDKVERSION_VALUE = "minSdkVersion";
    
    /**
     * xml文件中程序针对的SDK版本的属性字段
     */
    private static final String TARGETSDKVERSION_VALUE = "targetSdkVersion";
    
    /**
     * xml文件中程序主题的属性字段
     */
    private static final String THEME_VALUE = "theme";
    
    /**
     * xml文件中程序推送字的段
     */
    private static final String PUSHID_VALUE = "pushID";    
    
    /**
     * 实例化对象
     */
    private static PullAppMainXmlParser mPullParser = null;
    
    /**
     * xPull实例
     */
    private XmlPullParser parser = Xml.newPullParser();
    
    /**
     * 方法名称：getLightApp
     * 功能描述：解析xml克隆轻应用数据
     * 输入参数：xml文件输入流
     */
    public NSMeapLightApp getLightApp(InputStream is) throws Exception {

        // The html list is always set on the result, so a document without html elements yields an
        // empty list, not null.
        NSMeapLightApp lightApp = new NSMeapLightApp();
        List<NSMeapHtml> list_html = new ArrayList<NSMeapHtml>();

        // Nesting state: html and list_action are live between an html start and end tag, action
        // between an action start and end tag; each end tag clears its own state so the next
        // element starts fresh.
        List<NSMeapAction> list_action = null;
        NSMeapHtml html = null;
        NSMeapAction action = null;
       
        // Comma-joined data types for the action being built; reset only when an action closes, so
        // data tags seen before an action opens are folded into that next action's type.
        String type = "";
       
        // Rebinds the parser field, which is reused by every call on this instance, to the new
        // stream with a fixed UTF-8 encoding.
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();

        // Event types other than start and end tags, such as text, fall through the switch and are
        // skipped.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (START_TAG.equals(parser.getName())) {
                        // With a null namespace, getAttributeValue matches by attribute name
                        // alone; an absent attribute yields null.
                        lightApp.setAppID(parser.getAttributeValue(NAMESPACE, ID_VALUE));
                        try {
                            // Integer.valueOf throws NumberFormatException both for a missing
                            // attribute (null) and for non-numeric text, so either case logs and
                            // falls back to version code 1.
                            lightApp.setVersionCode(Integer.valueOf(parser.getAttributeValue(NAMESPACE,
                                    VERSIONCODE_VALUE)));
                        } catch (NumberFormatException e) {
                            NSMeapLogger.e("xyz____数字格式化异常：" + e.getMessage());
                            lightApp.setVersionCode(new Integer(1));

                        }

                        lightApp.setVersionName(parser.getAttributeValue(NAMESPACE, VERSIONNAME_VALUE));

                    } else if (USES_SKD_TAG.equals(parser.getName())) {
                        // Unlike versionCode, these conversions are not guarded, so a missing or
                        // non-numeric minSdkVersion or targetSdkVersion leaves getLightApp as an
                        // exception.
                        lightApp.setMinSdkVersion(Integer.valueOf(parser.getAttributeValue(NAMESPACE,
                                MINSDKVERSION_VALUE)));
                        lightApp.setTargetSdkVersion(Integer.valueOf(parser.getAttributeValue(NAMESPACE,
                                TARGETSDKVERSION_VALUE)));
                    } else if (APPLICATION_TAG.equals(parser.getName())) {
                        lightApp.setName(replace(parser.getAttributeValue(NAMESPACE, NAME_VALUE)));
                        lightApp.setIcon(replace(parser.getAttributeValue(NAMESPACE, ICON_VALUE)));
                        lightApp.setThemeName(parser.getAttributeValue(NAMESPACE, THEME_VALUE));
                        lightApp.setScreenOrientation(parser.getAttributeValue(NAMESPACE, SCREENORIENTATION_TAG));
                    } else if (MAIN_TAG.equals(parser.getName())) {
                        lightApp.setMainUrl(replace(parser.getAttributeValue(NAMESPACE, NAME_VALUE)));
                    } else if (RECEIVER_TAG.equals(parser.getName())) {

                    } else if (PERMISSION_TAG.equals(parser.getName())) {

                        String name = parser.getAttributeValue(NAMESPACE, NAME_VALUE);
                        // The app id comes from the mainAPP element, so permissions and pushes
                        // only carry it when that element opened earlier in the document.
                        lightApp.getPersmissionMap().put(name,new NSMeapPermission(lightApp.getAppID(), name));

                    } else if (PUSH_TAG.equals(parser.getName())) {

                        String name = replace(parser.getAttributeValue(NAMESPACE, NAME_VALUE));
                        String pushID = parser.getAttributeValue(NAMESPACE, PUSHID_VALUE);
                        lightApp.getPushMap().add(new NSMeapPush(lightApp.getAppID(), name, pushID));

                    } else if (HTML_TAG.equals(parser.getName())) {

                        // Each html element gets a fresh action list; its app id is read from the
                        // field set by the mainAPP element.
                        html = new NSMeapHtml();
                        list_action = new ArrayList<NSMeapAction>();
                        String name = replace(parser.getAttributeValue(NAMESPACE, NAME_VALUE));

                        html.setName(name);
                        html.setAppID(lightApp.appID);

                    } else if (ACTION_TAG.equals(parser.getName())) {

                        action = new NSMeapAction();
                        String name = parser.getAttributeValue(NAMESPACE, NAME_VALUE);

                        // Relies on an enclosing html element: html must be non-null here, and the
                        // action only joins that html's list when its own end tag is reached.
                        action.setHtmlID(html.getId());
                        action.setName(name);

                    } else if (DATA_TAG.equals(parser.getName())) {
                        String dataType = parser.getAttributeValue(NAMESPACE, TYPE_VALUE);
                        // Builds the type list in document order, e.g. data type="a" then data
                        // type="b" gives "a,b".
                        if ("".equals(type)) {
                            type = dataType;
                        } else {
                            type += "," + dataType;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (HTML_TAG.equals(parser.getName())) {
                        if (html != null) {
                            // An html without actions keeps whatever actions value NSMeapHtml
                            // holds by default, since an empty list is never set.
                            if (list_action != null && list_action.size() > 0) {
                                html.setActions(list_action);
                            }
                            list_html.add(html);
                        }
                        html = null;
                        list_action = null;

                    } else if (ACTION_TAG.equals(parser.getName())) {
                        if(null != action && null != list_action){
                            // The accumulated data types are attached only at the action's end
                            // tag, then cleared for the next action.
                            action.setType(type);
                            list_action.add(action);
                        }
                        action = null;
                        type = "";
                    }
                    break;
            }
            eventType = parser.next();
        }
        lightApp.setHtmls(list_html);
        return lightApp;
    }

    /**
     * 方法名称：replace
     * 功能描述：还原字符串中的xml转义字符
     * @param source 源字符串
     * @return 返回替换完成的字符串
     */
    private String replace(String source) {
        // Null or empty input becomes an empty string. &amp; is decoded last so an already-escaped
        // entity is unescaped only one level: "&amp;lt;" turns into "&lt;", not "<".
        source = TextUtils.isEmpty(source) ? "" : source.replace("&lt;", "<").replace("&gt;", ">")
        .replace("&apos;", "'").replace("&quot;", "\"").replace("&amp;", "&");
        return source;
    }

}
