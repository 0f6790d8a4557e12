/*
 * Keeps one process-wide manager that, when built, registers every command class the factory knows
 * on the application under a "command_" + code name, then replays sync commands saved in the
 * database. Work arrives as a saved model, a pushed URL, a server DataBean or a URL with a title.
 * Each dispense method wraps it in an NSMeapRequest with a type, data and message ID, and hands it
 * to context.doCommand under a command name. saveSyncCommandModel is the reverse path: it flattens
 * a command's request to a string plus a type, so that dispenseCommand(model) can rebuild it
 * later.
 */
package com.alritro.meap.core.command;

import android.text.TextUtils;

import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.IDataBeanParser;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.exception.NSMeapDBException;
import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.mvc.common.NSMeapRequest.RequestDataType;
import com.alritro.meap.core.spi.ExtensionLoader;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class NSMeapCommandManager {
    /** 系统默认指令 */
    private static final String MESSAGE_COMMAND_MESSAGE = "ins"; // 信息指令
    private static final String MESSAGE_COMMAND_CODE = "code"; // 状态码
    private static final String MESSAGE_COMMAND_ID = "messageId";
    private static final String MESSAGE_COMMAND_URL = "paramUrl";
    /**
     * Singleton set by newIntance and reset to null by clear. get returns null until newIntance
     * has run.
     */
    private static NSMeapCommandManager mCommandManager;
    /**
     * Codes used by dispenseCommand(URL, title): a URL whose t parameter is msg goes to
     * command_10001, and anything else goes to command_10002.
     */
    public static final String CODE_MSG = "10001";
    public static final String CODE_CMD = "10002";
    /**
     * Prefix joined to a numeric code to form the name a command is registered and called under,
     * e.g. 10005 becomes command_10005. NSMeapLoadCommand strips the same prefix from property
     * keys.
     */
    public static final String COMMAND_RE = "command_";
    private NSMeapApplication context;
    /**
     * 用于创建同步指令的管理器
     * 
     * @param context
     * @return
     */
    public static synchronized NSMeapCommandManager newIntance(NSMeapApplication context) {
        // Only the first call's context is used; later calls return the existing manager whatever
        // context they pass.
        if (mCommandManager == null) {
            mCommandManager = new NSMeapCommandManager(context);
        }
        return mCommandManager;
    }

    /**
     * 获取指令管理器
     * 
     * @return
     */
    public static NSMeapCommandManager get() {
        return mCommandManager;
    }

    private NSMeapCommandManager(NSMeapApplication context) {
        this.context = context;
        // 加载指令
        loadCommand();
        // 加载数据
        loadCommandDB();
    }
    /**
     * 保存同步指令到数据库
     * @param command
     * @param code
     */
    public void saveSyncCommandModel(NSMeapSyncCommand command, String code) {
        NSMeapSyncCommandModel model = new NSMeapSyncCommandModel();
        // The request's message ID becomes the row id.
        model.setId(command.getRequest().getMessageID());
        // Count stores priority plus one, e.g. a priority of 2 is saved as 3.
        model.setCount(command.priority() + 1);
        model.setCode(code);
        // Request data is flattened to a string by type: STR is stored as is, URL via
        // toFullString, DATABEAN as JSON. Any other type is saved as NOM with no paramUrl.
        if (command.getRequest().getType().equals(RequestDataType.STR)) {
            model.setType(RequestDataType.STR.getValue());
            model.setParamUrl((String) command.getRequest().getData());
        } else if (command.getRequest().getType().equals(RequestDataType.URL)) {
            model.setParamUrl(((URL) command.getRequest().getData()).toFullString());
            model.setType(RequestDataType.URL.getValue());
        } else if (command.getRequest().getType().equals(RequestDataType.DATABEAN)) {
            model.setParamUrl(((DataBean) command.getRequest().getData()).toJson());
            model.setType(RequestDataType.DATABEAN.getValue());
        } else {
            model.setType(RequestDataType.NOM.getValue());
        }
        // The first newInstace call also drops and recreates the table, so rows from before that
        // call are gone.
        NSMeapSyncCommandDBManager.newInstace(context).save(model);
    }

    /**
     * 加载指令
     */
    private void loadCommand() {
        // 把要加载的指令注册
        Iterator<Integer> iterator = NSMeapSyncCommandFactory.newInstace(context).getListCode().iterator();
        // Each code from the factory is registered under command_ + code, e.g. 10001 as
        // command_10001.
        while (iterator.hasNext()) {
            int code = iterator.next();
            NSMeapLogger.i("loadCommand----------------" + COMMAND_RE + code);
            NSMeapLogger.i("loadCommand----------------"
                    + NSMeapSyncCommandFactory.newInstace(context).buildNSMeapCommand(code));
            context.registerCommand(COMMAND_RE + code,
                    NSMeapSyncCommandFactory.newInstace(context).buildNSMeapCommand(code));
        }
    }

    /**
     * 加载数据库保存的数据
     */
    public void loadCommandDB() {
        try {
            // findAll deletes the stored rows after reading them. If any of the three exceptions
            // below is thrown, it is printed and nothing is replayed.
            List<NSMeapSyncCommandModel> list = NSMeapSyncCommandDBManager.newInstace(context)
                    .findAll();
            if (list != null) {
                for (NSMeapSyncCommandModel model : list) {
                    dispenseCommand(model);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NSMeapDBException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分发推送的Message
     * 
     * @param url
     */
    public void dispenseMessage(URL url) {
        NSMeapRequest request = new NSMeapRequest(context);
        request.setType(RequestDataType.URL);
        request.setData(url);
        // The pushed URL's id parameter becomes the message ID, and the request is always routed
        // to command_10005.
        request.setMessageID(url.getParameter("id"));
        context.doCommand(COMMAND_RE + "10005", request, null, true, true);
    }

    /**
     * 解析同步下来的指令
     * 
     * @param model
     */
    public void dispenseCommand(NSMeapSyncCommandModel model) {
        NSMeapLogger.i("--------------解析指令---------");
        if (model != null) {
            NSMeapRequest request = new NSMeapRequest(context);
            // The stored type string is turned back into a RequestDataType, and the data is
            // rebuilt the way saveSyncCommandModel flattened it.
            request.setType(RequestDataType.valueOf(model.getType()));
            if (RequestDataType.valueOf(model.getType()).equals(RequestDataType.DATABEAN)) {
                try {
                    // DATABEAN JSON is parsed by the json extension of IDataBeanParser. If loading
                    // or parsing fails, the error is printed and the request still runs with no
                    // data; a type other than the three handled also leaves the data unset.
                    IDataBeanParser p = ExtensionLoader.getExtensionLoader(IDataBeanParser.class)
                            .getExtension("json", context);
                    request.setData(p.parse(model.getParamUrl()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (RequestDataType.valueOf(model.getType()).equals(RequestDataType.URL)) {
                request.setData(URL.valueOf(model.getParamUrl()));
            } else if (RequestDataType.valueOf(model.getType()).equals(RequestDataType.STR)) {
                request.setData(model.getParamUrl());
            }
            // The saved code is used as the command name as is, with no command_ prefix added,
            // unlike the other dispense methods.
            request.setMessageID(model.getId());
            context.doCommand(model.getCode(), request, null, true, true);
        }
    }

    /**
     * 分发DataBean数据包
     * 
     * @param dataBean
     */
    public void dispenseCommand(DataBean dataBean) {
        NSMeapLogger.i("--------------解析指令---------");
        if (dataBean != null) {
            // Commands arrive as a list of DataBeans under the ins key; a null bean or null list
            // dispatches nothing.
            List<DataBean> listDataBean = dataBean.getListDataBean(MESSAGE_COMMAND_MESSAGE);
            if (listDataBean != null) {
                for (DataBean item : listDataBean) {
                    NSMeapRequest request = new NSMeapRequest(context);
                    // An item without paramUrl ends the whole method through the return below, so
                    // items after it are not dispatched.
                    if(item.getEndpoint(MESSAGE_COMMAND_URL) != null) { // 处理数据
                        try {
                            request.setType(RequestDataType.URL);
                            URL url = URL.valueOf(item.getEndpoint(MESSAGE_COMMAND_URL)
                                    .getValue().toString());
                            // msgCode picks which parameter supplies the title: 71010 uses
                            // cmsTitle, 71009 uses appTitle, and any other code uses msgTitle.
                            // code and msgId are added in every case, e.g. msgCode 71009 with
                            // appTitle=A yields code=71009 and title=A.
                            String code = url.getParameter("msgCode");
                            if("71010".equals(code)) {
                                url = url.addParameter("code",url.getParameter("msgCode")).
                                        addParameter("title",url.getParameter("cmsTitle"))
                                        .addParameter("msgId",
                                                item.getEndpoint(MESSAGE_COMMAND_ID)
                                                .getValue().toString());
                            } else if("71009".equals(code)) {
                                url = url.addParameter("code",url.getParameter("msgCode")).
                                        addParameter("title",url.getParameter("appTitle")).addParameter(
                                                "msgId",
                                                item.getEndpoint(MESSAGE_COMMAND_ID)
                                                .getValue().toString());
                            } else {
                                url = url.addParameter("code",url.getParameter("msgCode")).
                                        addParameter("title",url.getParameter("msgTitle")).addParameter(
                                                "msgId",
                                                item.getEndpoint(MESSAGE_COMMAND_ID)
                                                .getValue().toString());
                            }
                            request.setData(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            request.setType(RequestDataType.STR);
                            request.setData(item.getEndpoint(MESSAGE_COMMAND_URL).getValue()); // 得到Url
                        } 
                        request.setMessageID(item.getEndpoint(MESSAGE_COMMAND_ID) != null
                                ? (String) item.getEndpoint(MESSAGE_COMMAND_ID).getValue() : null);
                        // The command name is command_ plus the item's code endpoint value, e.g.
                        // code 10002 gives command_10002.
                        context.doCommand(
                                COMMAND_RE + item.getEndpoint(MESSAGE_COMMAND_CODE).getValue(),
                                request, null, true, true);
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * 解析方法
     * */
    public void dispenseCommand(URL url, String title) {
        NSMeapLogger.i("--------------解析指令---------");
        if (url != null) {
            // A non-empty title is added as a title parameter before the request is built.
            if (!TextUtils.isEmpty(title)) {
                url = url.addParameter("title", title);
            }
            NSMeapRequest request = new NSMeapRequest(context);
            request.setType(RequestDataType.URL);
            request.setData(url); // 得到Url
            request.setMessageID(url.getParameter("msgId"));
            // The t parameter picks the handler: msg goes to command_10001, and anything else,
            // including a missing t, goes to command_10002. The message ID comes from the msgId
            // parameter.
            String type = url.getParameter("t");
            // 信息直接交给消息处理器处理
            if ("msg".equals(type)) {
                context.doCommand(COMMAND_RE + CODE_MSG, request, null, true, true);
            } else {
                context.doCommand(COMMAND_RE + CODE_CMD, request, null, true, true);
            }

        }
    }

    /**
     * Drops the singleton, so the next newIntance builds a new manager, which registers the
     * commands and replays the database again.
     */
    public void clear() {
        mCommandManager = null;
    }
}
