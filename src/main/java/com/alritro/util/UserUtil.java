/*
 * Static string helpers that split identifiers of the shape name@company/device at their '@' and
 * '/' separators, plus one that moves a name onto the fixed domain in servHost. The splitting
 * helpers return their input unchanged when it is null or lacks the separator they look for.
 */
package com.alritro.util;

public class UserUtil {

	/***平台的用户域*/
    private static String servHost = "@ubuntu";

	/**
	 * 用户名转化为userName@domain
	 * @param userName
	 * @return
	 */
	public static String getUserHost(String userName){
		if(userName != null){
			// Any existing domain is replaced, so bob@x and bob both become bob@ubuntu.
			if(userName.indexOf("@") > -1){
				String result=userName.split("@")[0];
				userName=result+servHost;
			}else{
				userName += servHost;
			}
		}
		return userName;
	}
	/***
	 * 获取用户名(userName@domain---userName)
	 * @param userName
	 * @return
	 */
	public static String getUserName(String userName){
		// Keeps only the text before the first '@', so u@c/d gives u.
		if(userName != null && userName.indexOf("@") > -1){
			String[] users = userName.split("@");
			return users[0];
		}
		return userName;
	}
	/***
	 * 获取第一个/之前的部分
	 * @param userName
	 * @return
	 */
	public static String getNId(String userName){
		if(userName != null && userName.indexOf("/") > -1){
			String[] users = userName.split("/");
			return users[0];
		}
		return userName;
	}

	/***
	 * 根据nid获取userID
	 * @param NID
	 * @return
	 */
	public static String getUserId(String NID){
		if(NID != null && NID.indexOf("@") > -1){
			String[] users = NID.split("@");
			return users[0];
		}
		return NID;
	}
	/***
	 * 根据nid获取companyId
	 * @param NID
	 * @return
	 */
	public static String getCompanyId(String NID){
		if(NID != null && NID.indexOf("@") > -1 && NID.indexOf("/") > -1){
			// Takes the text between the first '@' and the first '/', so u@c/d gives c; without
			// both separators the input is returned whole.
			return NID.substring(NID.indexOf("@")+1, NID.indexOf("/"));
		}
		return NID;
	}
	/***
	 * 根据nid获取deviceId
	 * @param NID
	 * @return
	 */
	public static String getDeviceId(String NID){
		if(NID != null && NID.indexOf("/") > -1){
			String[] users = NID.split("/");
			// Returns only the segment after the first '/', so u@c/d/e gives d.
			return users[1];
		}
		return NID;
	}
	/***
	 * 根据nid获取groupName
	 * @param nid
	 * @return
	 */
	public static String getGroupName(String nid){
		if(nid != null && nid.indexOf("/") > -1){
			String[] users = nid.split("/");
			//当登录用户是Android,IOS,WINDOWS时,取末尾第二个值为name
			if(users.length > 2 && (users[users.length - 1].equals("Android") || users[users.length - 1].equals("IOS") || users[users.length - 1].equals("WINDOWS"))){
				nid =  users[users.length - 2];
			}else{
				nid =  users[users.length - 1];
			}
				
		}
		return nid;
	}
}
