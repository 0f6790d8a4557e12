/*
 * Serves the contacts interface in two ways: from the local database, and by opening contact
 * screens. The lookups read User, UserExpand, UserDeparment and Department records through
 * UcLibrayDBUtils and flatten them into string-keyed maps for callers. The two navigation methods
 * build Intents and hand them to AppManager, casting the given Context to Activity.
 */
package com.alritro.nest.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lidroid.xutils.db.sqlite.Selector;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.model.UserExpand;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录对外接口实现类
 * 
 */
public class IContactsCIImp implements IContactsCI {

	@Override
	public BaseFragment launcher() {
		return null;
	}

	@Override
	public void requestContact(String type) {
	}

	/**
	 * The Context must be an Activity or the cast below throws ClassCastException. "nid" carries
	 * the viewed user, while "user" carries the logged-in user's nid from NSIMService.
	 */
	@Override
	public void startUserDetailActivity(Context mContext, String userId, String title) {
		Intent intent = new Intent(mContext, IMUserInfoActivity.class);
		intent.putExtra("to", "contact");
		intent.putExtra("title", title);
		intent.putExtra("nid", userId);
		intent.putExtra("user", NSIMService.getInstance(mContext).getNid());
		AppManager.getAppManager().startActivity((Activity) mContext, intent, title);
	}

	/**
	 * Returns null unless the user, its expansion record and its department list are all found,
	 * and also when any lookup throws. Otherwise the map holds "user" with the profile fields and
	 * "userAgencyJobs" with one map per department membership.
	 */
	@Override
	public Map<String, Object> getUserInfoById(Context context, String userId) {
		Map<String, Object> map = null;
		try {
			map = new HashMap<String, Object>();
			User user = UcLibrayDBUtils.getInstance(context).getUser(userId);
			// 个人扩展信息
			UserExpand userExpand = UcLibrayDBUtils.getInstance(context).getDbUtils()
					.findById(UserExpand.class, userId);

			List<UserDeparment> userDeparments = UcLibrayDBUtils
					.getInstance(context)
					.getDbUtils()
					.findAll(
							Selector.from(UserDeparment.class).where("userid", "=",
									userId));
			// Mode 0 is Context.MODE_PRIVATE; these preferences are read only when the requested
			// user is the current one.
			SharedPreferences mSharePreferences = context.getSharedPreferences("imusername", 0);
			if ((user != null) && (userExpand != null) && (userDeparments != null)) {
				// 用户基础信息
				Map<String, Object> userBasicInfo = new HashMap<String, Object>();
				userBasicInfo.put("realName", user.getName());
				userBasicInfo.put("minUserHead", user.getMinHeadURL());
				userBasicInfo.put("maxUserHead", user.getMaxHeadURL());
				userBasicInfo.put("userQualification", userExpand.getDegree());
				userBasicInfo.put("userSchool", userExpand.getSchool());
				userBasicInfo.put("userInterest", userExpand.getFavourite());
				userBasicInfo.put("userPhone", user.getLandlinePhone());
				userBasicInfo.put("userContractBegin", userExpand.getEntryTime());
				// The current nid is turned into a string so it can be compared with userId, and a
				// password entry is added only when the profile being built is the caller's own.
				if (String.valueOf(NSIMService.getInstance(context).getNid()).equals(userId)) {
					userBasicInfo.put("password", mSharePreferences.getString("password", "1"));
				}
				userBasicInfo.put("userName", user.getEnglishName());
				userBasicInfo.put("personSign", user.getPersonSign());
				userBasicInfo.put("nickName", user.getOtherName());
				userBasicInfo.put("userEmail", user.getEmail());
				userBasicInfo.put("userMobile", user.getMobilePhone());
				userBasicInfo.put("userNativePlace", userExpand.getNativePlace());
				userBasicInfo.put("userSex", user.getSex());
				userBasicInfo.put("tenantId", NSIMService.getInstance(context).getCompanyId());

				// 用户单位岗位
				List<Map<String, Object>> userAgencyJobs = new ArrayList<Map<String, Object>>();
				// An empty but non-null list still passes the check above and yields an empty
				// userAgencyJobs list.
				for (UserDeparment userDep : userDeparments) {
					Map<String, Object> userAgencyJobMap = new HashMap<String, Object>();
					userAgencyJobMap.put("userId", userDep.getUserId());
					userAgencyJobMap.put("jobName", userDep.getPositionName());
					userAgencyJobMap.put("agencyId", userDep.getDeptId());
					userAgencyJobMap.put("leaderName", userDep.getLeaderName());
					userAgencyJobMap.put("leaderMobile", userDep.getLeaderMobile());
					userAgencyJobMap.put("agencyCode", userDep.getAgencyCode());
					userAgencyJobMap.put("agencyName", userDep.getDeptName());
					userAgencyJobMap.put("positionOrder", userDep.getPosition());
					userAgencyJobMap.put("isAgencyLeader", userDep.isAgencyLeader());
					userAgencyJobMap.put("isAgencyHead", userDep.isAgencyHead());
					userAgencyJobs.add(userAgencyJobMap);
				}

				map.put("userAgencyJobs", userAgencyJobs);
				map.put("user", userBasicInfo);
			} else {
				map = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return map;
	}

	/**
	 * Returns null when no Department matches agencyId. Unlike getUserInfoById there is no try
	 * block here, so anything getDepartment throws reaches the caller.
	 */
	@Override
	public Map<String, Object> getDepartmentInfoById(Context context, String agencyId) {
		Map<String, Object> map = null;
		Department dept = UcLibrayDBUtils.getInstance(context).getDepartment(agencyId);
		if (dept != null) {
			map = new HashMap<String, Object>();
			map.put("agencyName", dept.getName());
			map.put("agencyInfo", dept.getReserve());
			map.put("agencyId", dept.getDeptNID());
			map.put("headJobName", dept.getJob());
			map.put("parentId", dept.getPareNID());
			map.put("headName", dept.getManager());
			map.put("agencyInfo", dept.getReserve());
			map.put("agencyLogo", dept.getMinHeadURL());
		}
		return map;
	}

	/**
	 * Per the interface, the chosen department comes back to the calling Activity's
	 * onActivityResult under requestCode. moduleName is only passed on to AppManager, and context
	 * must be an Activity for the cast.
	 */
	@Override
	public void getDeptInfoByStartSingleSelectDeptActivity(Context context, int requestCode, String moduleName) {
		Intent intent = new Intent(context, HorOrganStructureActivity.class);
		intent.putExtra("isDeptSingleSelectMode", true);
		AppManager.getAppManager().startActivityForResult((Activity) context, intent, requestCode, moduleName);
	}
}
