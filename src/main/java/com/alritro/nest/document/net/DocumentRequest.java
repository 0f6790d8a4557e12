/*
 * Each public method builds one DocumentRequest through the private constructor, which sets the
 * server URL, device id, interface name, remote method and current SSO ticket, then adds its own
 * body parameters and calls send. send posts with a new NSMeapHttpClient and reports the outcome
 * to the handler as a single Message, using the what pair the caller chose and an optional Bundle
 * built by data(). Lists of FileBean become JSON array text, split by isFolder into folder ids and
 * file ids. No state is kept between calls.
 */
package com.alritro.nest.document.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.User;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档库请求（IFilerApiService）。每个方法发送一次请求，结果以固定的 what 发给调用方的 handler：
 * 成功时 obj 为 NSMeapHttpResponse，失败时 obj 为异常。分页参数 page 从 0 开始，
 * 发送时 start = page * size，offset = size。
 */
public class DocumentRequest extends BasePortalHttpRequest {

    private static final long serialVersionUID = 1L;

    /** 查询个人文件夹 */
    public static final int MSG_FIND_FILER_RELATION_SUCCESS = 1;
    /**
     * Every pair in this class follows this pattern: the success what is odd and the failure what
     * is the next even number.
     */
    public static final int MSG_FIND_FILER_RELATION_FAILURE = 2;
    /** 按文件分类查询 */
    public static final int MSG_GET_FILE_RELATION_BY_SORT_SUCCESS = 3;
    public static final int MSG_GET_FILE_RELATION_BY_SORT_FAILURE = 4;
    /** 新建文件夹 */
    public static final int MSG_CREATE_FILER_SUCCESS = 5;
    public static final int MSG_CREATE_FILER_FAILURE = 6;
    /** 保存上传的文件到文件夹 */
    public static final int MSG_SAVE_FILER_RELATION_SUCCESS = 7;
    public static final int MSG_SAVE_FILER_RELATION_FAILURE = 8;
    /** 重命名文件夹或文件 */
    public static final int MSG_RENAME_SUCCESS = 9;
    /**
     * All four rename methods report with 9 and 10, for folders and files alike; only the
     * overloads that take a FileBean attach it, which is how a handler can tell what was renamed.
     */
    public static final int MSG_RENAME_FAILURE = 10;
    /** 移动 */
    public static final int MSG_MOVE_FILER_RELATION_SUCCESS = 11;
    public static final int MSG_MOVE_FILER_RELATION_FAILURE = 12;
    /** 删除 */
    public static final int MSG_DEL_FILER_RELATION_SUCCESS = 13;
    public static final int MSG_DEL_FILER_RELATION_FAILURE = 14;
    /** 保存到我的文件夹 */
    public static final int MSG_SAVE_MY_FILER_SUCCESS = 15;
    /**
     * FileUploadAdapter also sends 15 and 16 when it turns the 7 and 8 of an upload's folder save
     * into these, so the what alone does not show which request produced them.
     */
    public static final int MSG_SAVE_MY_FILER_FAILURE = 16;
    /** 共享给同事 */
    public static final int MSG_CREATE_SHARE_FILER_SUCCESS = 17;
    public static final int MSG_CREATE_SHARE_FILER_FAILURE = 18;
    /** 共享给我的用户列表 */
    public static final int MSG_GET_SHARE_FILER_RELATION_SUCCESS = 19;
    public static final int MSG_GET_SHARE_FILER_RELATION_FAILURE = 20;
    /** 与某用户之间的共享文件 */
    public static final int MSG_GET_SHARE_BY_USER_ID_SUCCESS = 21;
    public static final int MSG_GET_SHARE_BY_USER_ID_FAILURE = 22;
    /** 共享文件夹下的内容 */
    public static final int MSG_GET_FILER_AND_RELATION_SUCCESS = 23;
    public static final int MSG_GET_FILER_AND_RELATION_FAILURE = 24;
    /** 公共文件夹 */
    public static final int MSG_GET_PUB_FILER_RELATION_SUCCESS = 25;
    public static final int MSG_GET_PUB_FILER_RELATION_FAILURE = 26;
    /** 查询单个文件 */
    public static final int MSG_GET_FILER_RELATION_BY_ID_SUCCESS = 27;
    public static final int MSG_GET_FILER_RELATION_BY_ID_FAILURE = 28;
    /** 检查单个文件名是否已存在 */
    public static final int MSG_CHECK_BY_NAME_SUCCESS = 31;
    public static final int MSG_CHECK_BY_NAME_FAILURE = 32;
    /** 检查多个文件名是否已存在 */
    public static final int MSG_CHECK_BY_NAMES_SUCCESS = 33;
    public static final int MSG_CHECK_BY_NAMES_FAILURE = 34;

    /**
     * Sent by getSharedUsersByFileBean.
     */
    public static final int MSG_GET_SHARED_USERS_SUCCESS = 35;
    public static final int MSG_GET_SHARED_USERS_FAILURE = 36;

    /**
     * Sent by moveFoldersAndFiles, which calls the same remote method as moveFilerRelation but
     * reports under these whats.
     */
    public static final int MSG_MOVE_FOLDERS_AND_FILES_SUCCESS = 37;
    public static final int MSG_MOVE_FOLDERS_AND_FILES_FAILURE = 38;

    /**
     * setForce(true) and the URL read through AppUtil.getAppMetaData under MEAP_SERVER_HOST apply
     * to every request; the SSO ticket is read when the request is built, not when it is posted.
     */
    private DocumentRequest(Context context, String method) {
        super();
        setForce(true);
        setUrl((String) AppUtil.getAppMetaData(context, "MEAP_SERVER_HOST"));
        getHead().setDeviceId(AppUtil.getDeviceId(context))
                .setInteface(ConstantDocument.INTERFACE_NAME)
                .setMethod(method);
        getBody().putParameter("ssoTicket", NSIMService.getInstance(context).getSSoTicket());
    }

    /**
     * 发送请求，结果按 successWhat / failureWhat 发给 handler
     */
    private static void send(Context context, final Handler handler, DocumentRequest request,
            final int successWhat, final int failureWhat) {
        // Passes no Bundle, so the message's data is null.
        send(context, handler, request, successWhat, failureWhat, null);
    }

    /**
     * 同上，data（请求涉及的 fileBeans / fileBean / filerId）随结果一并交给 handler
     */
    private static void send(Context context, final Handler handler, DocumentRequest request,
            final int successWhat, final int failureWhat, final Bundle data) {
        // Anything thrown while creating the client or posting is reported like an HTTP failure,
        // with failureWhat, the exception as obj and the same data, so a handler needs only one
        // failure path.
        try {
            NSMeapHttpClient client = new NSMeapHttpClient(context);
            HttpResponseHandler responseHandler = new HttpResponseHandler(request, context) {
                @Override
                protected void onSuccess(int responseKind, Header[] headers, Object object) {
                    // The base handler processes the reply first, and only then is the caller's
                    // message sent.
                    super.onSuccess(responseKind, headers, object);
                    // With a null handler the call is fire-and-forget: only the base handler sees
                    // the reply.
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = successWhat;
                        message.obj = object;
                        message.setData(data);
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    NSMeapLogger.d("error :: " + error + "\ncontent :: " + content);
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = failureWhat;
                        message.obj = error;
                        message.setData(data);
                        handler.sendMessage(message);
                    }
                }
            };
            client.post(request, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = failureWhat;
                message.obj = e;
                message.setData(data);
                handler.sendMessage(message);
            }
        }
    }

    private static void putPage(DocumentRequest request, int page, int size) {
        // Example: page 3 with size 20 sends start 60 and offset 20; the page number itself is
        // never sent.
        request.getBody().putParameter("start", page * size).putParameter("offset", size);
    }

    /** 文件夹ID的JSON数组文本 */
    private static String filerIds(List<FileBean> list) {
        // Example: folder f1, file r1 and folder f2 give ["f1","f2"] here and ["r1"] from
        // relationIds. A null or empty list gives [], list order is kept and duplicates are not
        // removed.
        JSONArray array = new JSONArray();
        if (list != null) {
            for (FileBean bean : list) {
                if (bean.isFolder()) {
                    array.put(bean.getId());
                }
            }
        }
        return array.toString();
    }

    /** 文件ID的JSON数组文本 */
    private static String relationIds(List<FileBean> list) {
        // Complement of filerIds: the id of every entry that is not a folder, in list order.
        JSONArray array = new JSONArray();
        if (list != null) {
            for (FileBean bean : list) {
                if (!bean.isFolder()) {
                    array.put(bean.getId());
                }
            }
        }
        return array.toString();
    }

    /**
     * 查询个人文件夹下的文件夹和文件（1/2）
     */
    public static void findFilerRelation(Context context, Handler handler, int page, int size,
            String filerId, String isUsing) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_FIND_FILER_RELATION);
        // isUsing is sent as given; findFilerRelation2 and getPrivateObjects always send "1".
        request.getBody().putParameter("filerId", filerId).putParameter("isUsing", isUsing);
        putPage(request, page, size);
        send(context, handler, request, MSG_FIND_FILER_RELATION_SUCCESS, MSG_FIND_FILER_RELATION_FAILURE);
    }

    /**
     * 同 findFilerRelation，结果的 what 由调用方指定
     */
    public static void findFilerRelation2(Context context, Handler handler, int page, int size,
            String filerId, int successWhat, int failureWhat) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_FIND_FILER_RELATION);
        request.getBody().putParameter("filerId", filerId).putParameter("isUsing", "1");
        putPage(request, page, size);
        // The caller's whats let one handler tell this reply apart from other listings it
        // receives.
        send(context, handler, request, successWhat, failureWhat);
    }

    /**
     * 按文件分类查询（3/4）。fileType 为分类（""最近，"1"文档…），fileSort 为排序方式
     */
    public static void getFileRelationBySort(Context context, Handler handler, int page, int size,
            String fileType, String fileSort) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_GET_FILE_RELATION_BY_SORT);
        // Both values are sent unchanged, with no check here.
        request.getBody().putParameter("fileType", fileType).putParameter("fileSort", fileSort);
        putPage(request, page, size);
        send(context, handler, request, MSG_GET_FILE_RELATION_BY_SORT_SUCCESS,
                MSG_GET_FILE_RELATION_BY_SORT_FAILURE);
    }

    /**
     * 新建文件夹（5/6）
     */
    public static void createNewFolder(Context context, Handler handler, String name, String parentId) {
        DocumentRequest request = new DocumentRequest(context, ConstantDocument.Method.METHOD_CREATE_FILER);
        // parentId is the folder that will contain the new one.
        request.getBody().putParameter("name", name).putParameter("parentId", parentId);
        send(context, handler, request, MSG_CREATE_FILER_SUCCESS, MSG_CREATE_FILER_FAILURE);
    }

    /**
     * 把已上传到文件中心的文件记入文件夹（7/8）
     */
    public static void saveFilerRelation(Context context, Handler handler, String fileToken,
            String name, String size, String parentId) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_SAVE_FILER_RELATION);
        // size is sent as text; FileUploadAdapter passes String.valueOf of the byte count, and ""
        // as parentId for the root.
        request.getBody().putParameter("fileToken", fileToken).putParameter("name", name)
                .putParameter("size", size).putParameter("parentId", parentId);
        send(context, handler, request, MSG_SAVE_FILER_RELATION_SUCCESS, MSG_SAVE_FILER_RELATION_FAILURE);
    }

    /**
     * 重命名文件夹（9/10）
     */
    public static void renameFiler(Context context, Handler handler, String filerId, String name) {
        DocumentRequest request = new DocumentRequest(context, ConstantDocument.Method.METHOD_RENAME_FILER);
        // No data Bundle is attached, so the 9/10 reply does not say which folder was renamed.
        request.getBody().putParameter("id", filerId).putParameter("name", name);
        send(context, handler, request, MSG_RENAME_SUCCESS, MSG_RENAME_FAILURE);
    }

    /**
     * 重命名文件（9/10）
     */
    public static void renameFilerRelation(Context context, Handler handler, String fileId, String name) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_RENAME_FILER_RELATION);
        request.getBody().putParameter("id", fileId).putParameter("name", name);
        send(context, handler, request, MSG_RENAME_SUCCESS, MSG_RENAME_FAILURE);
    }

    /**
     * 移动文件夹和文件到 filerId（11/12）
     */
    public static void moveFilerRelation(Context context, Handler handler, List<FileBean> list,
            String filerId) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_MOVE_FILER_RELATION);
        // A mixed selection is sent in one request, with folders in filerIds, files in relationIds
        // and parentId as the destination; nothing rides back with the reply.
        request.getBody().putParameter("filerIds", filerIds(list))
                .putParameter("relationIds", relationIds(list)).putParameter("parentId", filerId);
        send(context, handler, request, MSG_MOVE_FILER_RELATION_SUCCESS, MSG_MOVE_FILER_RELATION_FAILURE);
    }

    /**
     * 删除文件夹和文件（13/14）
     */
    public static void delFilerRelation(Context context, Handler handler, List<FileBean> list) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_DEL_FILER_RELATION);
        request.getBody().putParameter("filerIds", filerIds(list))
                .putParameter("relationIds", relationIds(list));
        // The deleted items come back with the reply under fileBeans, copied into a new ArrayList.
        send(context, handler, request, MSG_DEL_FILER_RELATION_SUCCESS, MSG_DEL_FILER_RELATION_FAILURE,
                data(list, null, null));
    }

    /**
     * 把公共或共享的文件保存一份到我的文件夹 filerId（15/16）
     */
    public static void saveMyFiler(Context context, Handler handler, List<FileBean> list, String filerId) {
        DocumentRequest request = new DocumentRequest(context, ConstantDocument.Method.METHOD_SAVE_FILER);
        // Only relationIds is filled, so any folders in list have no part in this request.
        request.getBody().putParameter("relationIds", relationIds(list)).putParameter("filerId", filerId);
        send(context, handler, request, MSG_SAVE_MY_FILER_SUCCESS, MSG_SAVE_MY_FILER_FAILURE);
    }

    /**
     * 把文件夹和文件共享给同事（17/18）
     */
    public static void createShareFiler(Context context, Handler handler, List<FileBean> list,
            List<User> users) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_CREATE_SHARE_FILER);
        // Recipients are sent as a JSON array of getUserNID values; null users gives [].
        JSONArray userIds = new JSONArray();
        if (users != null) {
            for (User user : users) {
                userIds.put(user.getUserNID());
            }
        }
        request.getBody().putParameter("filerIds", filerIds(list))
                .putParameter("relationIds", relationIds(list))
                .putParameter("userIds", userIds.toString());
        send(context, handler, request, MSG_CREATE_SHARE_FILER_SUCCESS, MSG_CREATE_SHARE_FILER_FAILURE);
    }

    /**
     * 与我有共享的用户列表（19/20）
     */
    public static void getShareFilerRelation(Context context, Handler handler, int page, int size) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_GET_SHARE_FILER_RELATION);
        // Apart from the ticket, only the paging values go into the body.
        putPage(request, page, size);
        send(context, handler, request, MSG_GET_SHARE_FILER_RELATION_SUCCESS,
                MSG_GET_SHARE_FILER_RELATION_FAILURE);
    }

    /**
     * 我与 userId 之间相互共享的文件（21/22）
     */
    public static void getShareFilerRelationByUserId(Context context, Handler handler, int page,
            int size, String userId) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_GET_SHARE_FILER_RELATION_BY_USER_ID);
        // userId is the other party in the sharing, sent unchanged.
        request.getBody().putParameter("userId", userId);
        putPage(request, page, size);
        send(context, handler, request, MSG_GET_SHARE_BY_USER_ID_SUCCESS, MSG_GET_SHARE_BY_USER_ID_FAILURE);
    }

    /**
     * 共享文件夹 filerId 下的文件夹和文件（23/24）
     */
    public static void getFilerAndRelationByFilerId(Context context, Handler handler, String filerId,
            int page, int size) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_GET_SHARE_FILER_AND_RELATION_BY_FILER_ID);
        request.getBody().putParameter("filerId", filerId);
        putPage(request, page, size);
        send(context, handler, request, MSG_GET_FILER_AND_RELATION_SUCCESS,
                MSG_GET_FILER_AND_RELATION_FAILURE);
    }

    /**
     * 公共文件夹 filerId 下的文件夹和文件（25/26）
     */
    public static void getPubFilerRelation(Context context, Handler handler, String filerId, int page,
            int size) {
        // Uses the fixed pair 25/26 on top of getPubFilerRelation2.
        getPubFilerRelation2(context, handler, filerId, page, size,
                MSG_GET_PUB_FILER_RELATION_SUCCESS, MSG_GET_PUB_FILER_RELATION_FAILURE);
    }

    /**
     * 同 getPubFilerRelation，结果的 what 由调用方指定
     */
    public static void getPubFilerRelation2(Context context, Handler handler, String filerId, int page,
            int size, int successWhat, int failureWhat) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_GET_PUB_FILER_RELATION);
        request.getBody().putParameter("filerId", filerId);
        putPage(request, page, size);
        send(context, handler, request, successWhat, failureWhat);
    }

    /**
     * 查询单个文件（27/28），结果为 FilerRelation
     */
    public static void getFilerRelationById(Context context, Handler handler, String id) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_GET_FILER_RELATION_BY_ID);
        // Sends no data Bundle, so the handler has only the response to identify the file.
        request.getBody().putParameter("id", id);
        send(context, handler, request, MSG_GET_FILER_RELATION_BY_ID_SUCCESS,
                MSG_GET_FILER_RELATION_BY_ID_FAILURE);
    }

    /**
     * 检查我的文件夹 filerId 下是否已有同名文件（31/32），结果 fileRelation.result：0 没有，-1 已有
     */
    public static void checkFilerRelationByName(Context context, Handler handler, String filerId,
            String name) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_CHECK_FILER_RELATION_BY_NAME);
        // A name clash is not a failure: both result 0 and result -1 come in the response under
        // 31.
        request.getBody().putParameter("filerId", filerId).putParameter("name", name);
        send(context, handler, request, MSG_CHECK_BY_NAME_SUCCESS, MSG_CHECK_BY_NAME_FAILURE);
    }

    /**
     * 检查我的文件夹 filerId 下是否已有这些文件的同名文件（33/34），
     * 结果 fileRelationList.fileRelation 逐个给出 name、fileToken、result
     */
    public static void checkFilerRelationByNames(Context context, Handler handler, String filerId,
            List<FileBean> list) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_CHECK_FILER_RELATION_BY_NAMES);
        // Each entry becomes an object with name and fileToken, where a null token is sent as "";
        // an entry whose JSONObject cannot be built is logged and left out.
        JSONArray names = new JSONArray();
        if (list != null) {
            for (FileBean bean : list) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("name", bean.getName());
                    item.put("fileToken", bean.getFileToken() == null ? "" : bean.getFileToken());
                    names.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        request.getBody().putParameter("filerId", filerId).putParameter("fileRelationList", names.toString());
        // list and filerId come back with the reply so the handler can pair each result with its
        // FileBean and destination.
        send(context, handler, request, MSG_CHECK_BY_NAMES_SUCCESS, MSG_CHECK_BY_NAMES_FAILURE,
                data(list, null, filerId));
    }

    /** 请求涉及的文件，随结果交给 handler（见 DocumentOperationHandler.getFileBeansFromMessage 等） */
    private static Bundle data(List<FileBean> fileBeans, FileBean fileBean, String filerId) {
        // The list is copied into a new ArrayList because putSerializable needs a Serializable
        // value. fileBeans is left out when null, while fileBean and filerId are always put, even
        // when null.
        Bundle data = new Bundle();
        if (fileBeans != null) {
            data.putSerializable("fileBeans", new ArrayList<FileBean>(fileBeans));
        }
        data.putSerializable("fileBean", fileBean);
        data.putString("filerId", filerId);
        return data;
    }

    /** 新名称的JSON数组文本，null 时为空串（保持原名） */
    private static String names(List<String> newNames) {
        // Example: a list of a.doc and b.doc becomes ["a.doc","b.doc"], and an empty list becomes
        // [] rather than "".
        return newNames == null ? "" : new JSONArray(newNames).toString();
    }

    /**
     * 我的文件夹 filerId 下的一页（filter 为 "filer" 时只列文件夹），结果的 what 由调用方指定
     */
    public static void getPrivateObjects(Context context, Handler handler, int page, int size,
            String filerId, String filter, int successWhat, int failureWhat) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_FIND_FILER_RELATION);
        // Same remote method and fixed isUsing as findFilerRelation2, plus filter, which is sent
        // even when null.
        request.getBody().putParameter("filerId", filerId).putParameter("isUsing", "1")
                .putParameter("filter", filter);
        putPage(request, page, size);
        send(context, handler, request, successWhat, failureWhat);
    }

    /**
     * 公共文件夹 filerId 下的一页，同 getPubFilerRelation2
     */
    public static void getPublicAndSharedObjects(Context context, Handler handler, String filerId,
            int page, int size, int successWhat, int failureWhat) {
        // Pure delegation; the caller's whats pass through unchanged.
        getPubFilerRelation2(context, handler, filerId, page, size, successWhat, failureWhat);
    }

    /** 重命名文件夹（9/10），结果带上该文件夹 */
    public static void renameFiler(Context context, Handler handler, FileBean bean, String name) {
        DocumentRequest request = new DocumentRequest(context, ConstantDocument.Method.METHOD_RENAME_FILER);
        request.getBody().putParameter("id", bean.getId()).putParameter("name", name);
        // The bean is attached under fileBean so the 9/10 handler knows which folder was renamed.
        send(context, handler, request, MSG_RENAME_SUCCESS, MSG_RENAME_FAILURE, data(null, bean, null));
    }

    /** 重命名文件（9/10），结果带上该文件 */
    public static void renameFilerRelation(Context context, Handler handler, FileBean bean, String name) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_RENAME_FILER_RELATION);
        request.getBody().putParameter("id", bean.getId()).putParameter("name", name);
        // Same as the folder overload but with the file rename method; both report with 9/10.
        send(context, handler, request, MSG_RENAME_SUCCESS, MSG_RENAME_FAILURE, data(null, bean, null));
    }

    /**
     * 保存到我的文件夹 filerId（15/16），newNames 与 list 一一对应（同名时的新名称）
     */
    public static void saveMyFiler(Context context, Handler handler, List<FileBean> list,
            List<String> newNames, String filerId) {
        DocumentRequest request = new DocumentRequest(context, ConstantDocument.Method.METHOD_SAVE_FILER);
        // Only file ids are sent, and newNames is sent as JSON text, or "" when it is null.
        request.getBody().putParameter("relationIds", relationIds(list)).putParameter("filerId", filerId)
                .putParameter("newNames", names(newNames));
        send(context, handler, request, MSG_SAVE_MY_FILER_SUCCESS, MSG_SAVE_MY_FILER_FAILURE,
                data(list, null, filerId));
    }

    /**
     * 移动文件夹和文件到 destId（37/38），newNames 与 list 一一对应，force 时覆盖同名文件
     */
    public static void moveFoldersAndFiles(Context context, Handler handler, List<FileBean> list,
            List<String> newNames, boolean force, String destId) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_MOVE_FILER_RELATION);
        request.getBody().putParameter("filerIds", filerIds(list))
                .putParameter("relationIds", relationIds(list)).putParameter("parentId", destId)
                .putParameter("newNames", names(newNames)).putParameter("force", force ? "1" : "0");
        send(context, handler, request, MSG_MOVE_FOLDERS_AND_FILES_SUCCESS, MSG_MOVE_FOLDERS_AND_FILES_FAILURE,
                data(list, null, destId));
    }

    /**
     * 文件的分享记录：分享给了哪些同事（35/36），结果 total 与 sharedUserList.sharedUser
     */
    public static void getSharedUsersByFileBean(Context context, Handler handler, int offset, int size,
            FileBean fileBean) {
        DocumentRequest request = new DocumentRequest(context,
                ConstantDocument.Method.METHOD_GET_SHARED_USERS);
        // Unlike putPage, offset goes straight into start, so offset 20 with size 10 sends start
        // 20 and offset 10; isFolder is sent as "1" or "0".
        request.getBody().putParameter("id", fileBean.getId())
                .putParameter("isFolder", fileBean.isFolder() ? "1" : "0")
                .putParameter("start", offset).putParameter("offset", size);
        // The queried bean comes back under fileBean so the handler knows which item's sharing
        // list it received.
        send(context, handler, request, MSG_GET_SHARED_USERS_SUCCESS, MSG_GET_SHARED_USERS_FAILURE,
                data(null, fileBean, null));
    }
}
