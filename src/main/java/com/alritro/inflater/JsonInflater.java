/*
 * Builds User, UserExpand, UserDeparment and Department objects from a DataBean by reading named
 * endpoint values and casting each one to the setter's type. The four static methods are
 * independent, share no state and can be called in any order. Each creates a new object first, so
 * a null DataBean yields a default-valued object instead of null.
 */
package com.alritro.inflater;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.model.UserExpand;

/***
 * @Description: 将JSON数据转换成实体bean对象
 */
public class JsonInflater {
	/***
	 * @Description: 根据DataBean生成User
	 * @Parm dataBean
	 * @return User
	 */
	public static User getUser(DataBean dataBean) {
		User user = new User();
		if (dataBean != null) {
			user.setUserNID((String) dataBean.getEndpointValue("userId"));
			user.setName((String) dataBean.getEndpointValue("realName"));
			user.setOtherName((String) dataBean.getEndpointValue("nickName"));
			user.setEnglishName((String) dataBean.getEndpointValue("userName"));
			user.setMobilePhone((String) dataBean.getEndpointValue("userMobile"));
			user.setLandlinePhone((String) dataBean.getEndpointValue("userPhone"));
			user.setEmail((String) dataBean.getEndpointValue("userEmail"));
			user.setMinHeadURL((String) dataBean.getEndpointValue("minUserHead"));
			user.setMaxHeadURL((String) dataBean.getEndpointValue("maxUserHead"));
			//get personSign
			user.setPersonSign((String) dataBean.getEndpointValue("personSign"));
			user.setSex((String) dataBean.getEndpointValue("userSex"));
			// Only these two lookups are guarded. If either throws, the trace is printed and the
			// user is still returned with the fields set so far. A failure on labels also skips
			// activeStatus.
			try {
				user.setLabels((String)dataBean.getEndpointValue("isExecutives"));
				user.setActiveStatus((String)dataBean.getEndpointValue("activeStatus"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		return user;
	}

	/***
	 * @Description: 根据DataBean生成UserExpand
	 * @Parm dataBean
	 * @return UserExpand
	 */
	public static UserExpand getUserExpand(DataBean dataBean) {
		UserExpand userExpand = new UserExpand();
		if (dataBean != null) {
			userExpand.setUserNID((String) dataBean.getEndpointValue("userId"));
			userExpand.setSchool((String) dataBean.getEndpointValue("userSchool"));
			userExpand.setDegree((String)dataBean.getEndpointValue("userQualification"));
			userExpand
					.setNativePlace((String) dataBean.getEndpointValue("userNativePlace"));
			userExpand.setFavourite((String) dataBean
					.getEndpointValue("userInterest"));
			String time = (String) dataBean.getEndpointValue("userContractBegin");
			// Keeps only the first 10 characters, so a 19-character value becomes its 10-character
			// prefix. Values of 10 characters or fewer, and null, pass through unchanged.
			if(time!=null&&time.length()>10){
			    time = time.substring(0,10);	
			}
			userExpand.setEntryTime(time);
		}
		return userExpand;
	}
	/***
	 * 根据Databean生成UserDepartment
	 */
	public static UserDeparment getUserDepartment(DataBean dataBean,String userId) {
		UserDeparment department=new UserDeparment();
		if(dataBean!=null){
			department.setDeptId((String)dataBean.getEndpointValue("agencyId"));
			department.setUserId(userId);
			// The dept id is read back after being set, so this line must stay after setDeptId.
			// The id is a plain concatenation, so userId "u1" and agency "d7" give "u1d7".
			department.setId(userId+department.getDeptId());
			department.setDeptName((String)dataBean.getEndpointValue("agencyName"));
			department.setAgencyCode((String)dataBean.getEndpointValue("agencyCode"));
			department.setPositionName((String)dataBean.getEndpointValue("jobName"));
			department.setLeaderMobile((String)dataBean.getEndpointValue("leaderMobile"));
			department.setLeaderName((String)dataBean.getEndpointValue("leaderName"));
			// Only the exact string "1" counts as true. Null or any other value gives false.
			department.setIsAgencyLeader("1".equals((String)dataBean.getEndpointValue("isAgencyLeader")));
			department.setIsAgencyHead("1".equals((String)dataBean.getEndpointValue("isAgencyHead")));
			// A missing positionOrder becomes -1. A present value must be an Integer, because this
			// cast is outside any try block.
			department.setPosition(dataBean.getEndpointValue("positionOrder")==null?-1:(Integer)dataBean.getEndpointValue("positionOrder"));
		}
		return department;
	}

	/***
	 * @Description: 根据DataBean生成Department
	 * @Parm dataBean
	 * @return Department
	 */
	public static Department getDepartment(DataBean dataBean) {
		Department department = new Department();
		if (dataBean != null) {
			department.setDeptNID((String) dataBean.getEndpointValue("agencyId"));
			department.setName((String) dataBean.getEndpointValue("agencyName"));
			// A missing agencyOrder defaults to 0 here, unlike the -1 used for positionOrder in
			// getUserDepartment.
			department.setPosition(dataBean.getEndpointValue("agencyOrder")==null?0:(Integer)dataBean.getEndpointValue("agencyOrder"));
			department.setPareNID((String)dataBean.getEndpointValue("parentId"));
			department.setReserve((String)dataBean.getEndpointValue("agencyInfo"));
			department.setManager((String)dataBean.getEndpointValue("headName"));
			department.setJob((String)dataBean.getEndpointValue("headJobName"));
			department.setMinHeadURL((String)dataBean.getEndpointValue("agencyLogo"));
			// Any exception from the lookup, cast or setter is printed, and the department is
			// returned without a count.
			try {
				department.setCount((Integer)dataBean.getEndpointValue("userCount"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return department;
	}

}
