/*
 * Stores and reads the current user id in shared preferences, resolves a user id to its referenced
 * id through the local user database, and prepares user lists for indexed display.
 * parseUserListToShowList copies the list and strips existing header entries (users whose NID is
 * "-100"). It then walks the users in order and inserts a header before each run that starts a new
 * index value: leader, member, or the first letter of the name's spelling. The input should
 * already be sorted, because headers are added only where the index changes.
 */
package com.alritro.nest.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.common.utils.SharedUtil;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.User;
import com.alritro.rmad.R;
import com.alritro.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserUtils
{
    /**
     * 用来保存用户ID
     */
    private static final String FILE_NAME = "imusername";
    /**
     * FILE_NAME selects the preferences file and USER_ID the key, so getUserID and setUserID read
     * and write the same stored value.
     */
    private static final String USER_ID = "nid";
    
    /**
     * 获取用户ID
     * Description 
     *
     * @param context
     * @return
     */
    public static String getUserID(Context context)
    {
        String userId = SharedUtil.getString(context, FILE_NAME, USER_ID);
        NSMeapLogger.i("userId::::::::::" + userId);
        return userId;
    }

    /**
     * 设置用户ID
     * Description
     *
     * @param context
     * @param id
     */
    public static void setUserID(Context context, String id)
    {
        SharedUtil.putString(context, FILE_NAME, USER_ID, id);
        NSMeapLogger.i("setUserID = " + id);
    }

    /**
     * 路径整合
     * Description
     *
     * @param filePath
     * @param frontName
     * @return
     */
    public static String filePathProxy(String filePath, String frontName)
    {
        // Missing directories, including parents, are created. The absolute path is returned
        // whether or not mkdirs succeeds.
        final File file = new File(filePath, frontName);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /*
     * 功能说明: 获取真实的id
     */
    public static String getRealNid(Context context, String nid)
    {
        try
        {
            // If the lookup throws, including when it yields a null user, the exception is printed
            // and the given nid is returned unchanged.
            final User user = UcLibrayDBUtils.getInstance(context).getUser(nid);
            if (!TextUtils.isEmpty(user.getRefNID()))
            {
                nid = user.getRefNID();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return nid;
    }
    
    /**
     * 功能说明: 将userList转换成要显示的userList
     * @param userList
     * @return
     */
    public static List<User> parseUserListToShowList(List<User> userList, Context context){
        List<User> resultList = null;
        // Null or empty input returns null, not an empty list.
        if(userList == null || userList.isEmpty())
            return resultList;
        else
            resultList = new ArrayList<User>();
        //删除目录项
        resultList.addAll(userList);
        // Existing headers are stripped first, so running this again on an already prepared list
        // does not duplicate them.
        deletCatlogItem(resultList);
        //生成目录项
        resultList = parseToCatlogList( resultList, context);
        
        return resultList;
    }

    /**
     * 功能说明: 生成目录项组成的列表
     * @param resualtList
     * @return
     */
    private static List<User> parseToCatlogList(
            List<User> resualtList, Context context) {
        // Iterating a copy keeps the indexes stable while headers are inserted into resualtList.
        // insetPoint counts the headers added so far, so user i of the copy sits at i+insetPoint
        // in the result. For example, users A1, A2, B1 give [A, A1, A2, B, B1], with the B header
        // inserted at 2+1=3.
        List<User> referenceList = new ArrayList<User>();
        referenceList.addAll(resualtList);
        // Starting from "-1" makes the first user normally open a header.
        String preCatlog = "-1";
        int insetPoint = 0;
        for(int i = 0 ; i< referenceList.size() ; i ++){
            User user = referenceList.get(i);
            //生成目录项
            String curCatlog = getCatlogByUser(user , context);
            if(!TextUtils.equals(curCatlog, preCatlog)){
                User catLogUser = new User();
                // A header is a plain User marked by NID "-100" that carries the index text as its
                // name; isCatlogUser recognizes it by that NID.
                catLogUser.setUserNID("-100");
                catLogUser.setName(curCatlog);
                //插入目录项
                resualtList.add(i+insetPoint,catLogUser);
                insetPoint++;
            }
            preCatlog = curCatlog;
        }
        return resualtList;
    }

    /**
     * 功能说明: 将目录项删除
     * @param resultList
     */
    private static void deletCatlogItem(List<User> resultList){
        List<User> referenceList = new ArrayList<User>();
        referenceList.addAll(resultList);
        // Walking a copy lets the live list shrink without skipping entries. Each remove call
        // drops the first element equal to the header.
        for(int i =0; i< referenceList.size() ; i++){
            User user = referenceList.get(i);
            if(isCatlogUser(user)){
                resultList.remove(user);
            }
        }
    }
    /***
     * 功能说明: 判断该用户是否用以显示索引
     * @param user
     * @return
     */
    public static boolean isCatlogUser(User user){
        // The user's NID must not be null, because equals is called on it.
        if(user.getUserNID().equals("-100"))
            return true;
        else 
            return false;
    }
    
    /***
     * 功能说明: 根据用户信息，获取当前用户的索引
     * @param user
     * @return
     */
    public static String getCatlogByUser(User user , Context context) {
        String catlogStr = null;
        // Reserve values "1" and "0" map to the leader and member strings, so each of those groups
        // gets a single header. All other users are indexed by the first letter of their name or
        // NID.
        if("1".equals(user.getReserve()))
            catlogStr = context.getString(R.string.contact_leader);
        else if("0".equals(user.getReserve()))
            catlogStr = context.getString(R.string.contact_member);
        else
        {
            String userName = !TextUtils.isEmpty(user.getName()) ? user.getName() : user.getUserNID();
            userName = UserUtil.getUserName(userName);
            try
            {
                // Any failure here, such as an empty name, is printed and leaves the index null. A
                // null index still differs from a preceding non-null one, so it gets its own
                // header.
                String firtLetter = StringUtil.converterToFirstSpell(userName.substring(0, 1)).substring(0, 1);
                catlogStr = firtLetter;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return catlogStr;
    }
    
    /**
     * 功能说明: 对未知的列表进行排序
     * @param users
     * @return
     */
    public static List<User> getOrderUser(List<User> users){
        // Sorts in place by ascending position and returns the same list. Users with equal
        // positions keep their relative order, because Collections.sort is stable.
        Collections.sort(users,new Comparator<User>() {
            @Override
            public int compare(User u1, User u2) {
                return u1.getPosition() == u2.getPosition() ? 0 : 
                    (u1.getPosition() < u2.getPosition() ? -1 : 1);
            }
        });
        return users;
    }
}
