/*
 * Builds the flat, indented department lists used by the contacts screens. Tree rows are HashMaps
 * that carry a string "level", a Boolean "isExpend", the parent row under "department" and the
 * children under "list". sortDepartments loads the roots and their direct children through
 * addChild, and getShowDepartments filters that flat list after each tap and reports the visible
 * rows through OnGetResult. A separate path takes Department objects, strips header rows and
 * inserts one header (deptNID "-100") before each run of departments that share a first-spell
 * letter. getDepartmentUserCount adds up user counts over a whole subtree by recursion.
 */
package com.alritro.nest.contacts.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.dao.DepartmentDBUtils;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.Department;
import com.alritro.nest.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepartmentUtil {

    /**
     * Callback for getShowDepartments: it receives the visible rows and the index of the tapped
     * row among them, or 0 when no row was tapped.
     */
    public interface OnGetResult {
        void getResult(List<HashMap<String, Object>> cars, int serlectedPosition);
    }

    private static Department mCurrentDept = null;

    /**
     * 列表展开收缩
     * 
     * @param cars
     * @param car
     * @return
     */
    public static List<HashMap<String, Object>> getShowDepartments(
            List<HashMap<String, Object>> cars, HashMap<String, Object> car,
            OnGetResult result) {
        // Works like an accordion. The tapped row's isExpend flag is flipped first. Then every row
        // deeper than it is collapsed, and so is every other row at its level, so only one branch
        // per level stays open. A row is visible when it has no parent or when its direct parent's
        // flag is true. Example: tapping a collapsed level-1 root sets it to true and the other
        // roots to false. Its level-2 children show, but grandchildren stay hidden because their
        // parents were just collapsed.
        List<HashMap<String, Object>> showcars;
        // With no rows, an empty list is returned and the callback is not invoked.
        if (cars == null) {
            showcars = new ArrayList<HashMap<String, Object>>();
        } else {
            if (car != null) {
                // The tapped row must hold a Boolean isExpend. The toggle happens before the loop
                // so that the visibility test below sees the new state.
                car.put("isExpend", !(Boolean) car.get("isExpend"));
            }
            int serlectedPosition = 0;
            showcars = new ArrayList<HashMap<String, Object>>();
            for (HashMap<String, Object> ca : cars) {

                if (car != null) {
                    // Levels are stored as strings (for example "2") and must parse as integers.
                    if (Integer.valueOf((String) ca.get("level")) > Integer
                            .valueOf((String) car.get("level"))) {
                        ca.put("isExpend", false);
                    } else if (Integer.valueOf((String) ca.get("level")) == Integer
                            .valueOf((String) car.get("level"))) {
                        if (ca.get("deptNID") != null
                                && car.get("deptNID") != null
                                && !ca.get("deptNID").equals(car.get("deptNID"))) {
                            ca.put("isExpend", false);
                        } else if (ca.get("deptNID") != null
                                && car.get("deptNID") != null
                                && ca.get("deptNID").equals(car.get("deptNID"))
                                && !ca.get("deptNID").equals(car.get("deptNID"))) {
                            ca.put("isExpend", true);
                        }
                    }
                }

                // Only the immediate parent's flag is checked, which is why deeper rows are
                // collapsed above whenever a branch changes.
                if (ca.get("department") == null
                        || (Boolean) ((HashMap<String, Object>) ca.get("department"))
                                .get("isExpend")) {
                    showcars.add(ca);
                }

                if (car != null
                        && ca.get("deptNID").equals(car.get("deptNID"))) {
                    // Records where the tapped row landed in the visible list; this stays 0 when
                    // car is null.
                    serlectedPosition = showcars.size() - 1;
                }

            }

            if (result != null) {
                result.getResult(showcars, serlectedPosition);
            }

        }
        return showcars;
    }

    /**
     * 列表排序
     * 
     * @param requestCode
     * @param context
     */
    public static List<HashMap<String, Object>> sortDepartments(
            int requestCode, Context context) {
        // Loads the root departments, marks them level "1" and expanded, and follows each with its
        // direct children. addChild is not called on the children, so the result holds at most two
        // levels. A null root list yields an empty result.
        List<HashMap<String, Object>> resultCars = new ArrayList<HashMap<String, Object>>();
        List<HashMap<String, Object>> sortCars = DepartmentDBUtils
                .getInstance(context).getRootDepartments();
        if (sortCars == null) {
            resultCars = new ArrayList<HashMap<String, Object>>();
        } else {
            for (HashMap<String, Object> car : sortCars) {
                car.put("level", "1");
                car.put("isExpend", true);
                resultCars.add(car);
                addChild(resultCars, car, context);
            }
        }
        return resultCars;
    }

    /**
     * 取出根部门（父部门为 "-1" 或为空）
     * 
     * @param departments
     * @return
     */
    public static List<Department> getRootDepartments(
            List<Department> departments) {

        // Departments whose parent id is "-1" or null count as roots, and their level is set to 1
        // on the passed objects themselves. The input list must not be null.
        List<Department> rootList = new ArrayList<Department>();
        for (Department department : departments) {
            if ("-1".equals(department.getPareNID())
                    || department.getPareNID() == null) {
                department.setLevel(1);
                rootList.add(department);
            }
        }

        return rootList;

    }

    /**
     * 添加部门的下一层子部门
     * 
     * @param resultCars
     * @param car
     * @param context
     */
    public static void addChild(List<HashMap<String, Object>> resultCars,
            HashMap<String, Object> car, Context context) {

        // Each child is inserted right after the parent, at parent index + 1 + i, so children keep
        // the database order. With the parent at index 4, children c0 and c1 land at 5 and 6, and
        // the entries that were after the parent shift down.
        List<HashMap<String, Object>> childCar = new ArrayList<HashMap<String, Object>>();
        List<HashMap<String, Object>> carList = DepartmentDBUtils.getInstance(
                context).getChildDepartments((String) car.get("deptNID"), "");

        for (int i = 0; i < carList.size(); i++) {

            int position = resultCars.indexOf(car) + 1;
            HashMap<String, Object> temp = carList.get(i);
            temp.put("department", car);
            // The child level is the parent's level plus one, kept as a string: "1" becomes "2".
            temp.put("level", "" + (Integer.valueOf((String) car.get("level")) + 1));
            temp.put("isExpend", false);
            childCar.add(temp);
            resultCars.add(position + i, temp);

        }
        // The parent also keeps its direct children under "list".
        car.put("list", childCar);

    }

    /**
     * 分拣出不需要显示的条目
     * 
     * @param departmentsList
     * @return return null ,当传入list集合为null或空时直接返回null
     */
    public static List<Department> parseDepartmentListToShowList(
            List<Department> departmentsList) {
        // Returns null for a null or empty input. The work happens on a copy, so the caller's list
        // keeps its order and content.
        List<Department> list = null;
        if (departmentsList != null && !departmentsList.isEmpty()) {
            List<Department> resualtList = new ArrayList<Department>();
            resualtList.addAll(departmentsList);
            deletCatlogItem(resualtList);
            list = parseToCatlogList(resualtList);
        }
        return list;
    }

    /**
     * 移除list中的目录条目
     * 
     * @param resultList
     */
    private static void deletCatlogItem(List<Department> resultList) {
        // Iterating over a snapshot while removing from resultList avoids skipping elements when
        // indexes shift.
        List<Department> referenceList = new ArrayList<Department>();
        referenceList.addAll(resultList);

        for (int i = 0; i < referenceList.size(); i++) {
            if (isCatlogDepartment(referenceList.get(i))) {
                resultList.remove(referenceList.get(i));
            }
        }
    }

    /**
     * 在要显示的list中增加目录列表，用以将目录将 条目分开
     * 
     * @param resualtList
     * @return
     */
    private static List<Department> parseToCatlogList(
            List<Department> resualtList) {
        List<Department> referenceList = new ArrayList<Department>();
        referenceList.addAll(resualtList);
        // Starting from "-1", which a one-character category can never equal, puts a header before
        // the first department. index counts the headers inserted so far, so i + index is the
        // department's position in the growing list. Example: categories A, A, B put headers at 0
        // and 3, giving [A, d1, d2, B, d3].
        String preCatlog = "-1";
        int index = 0;
        for (int i = 0; i < referenceList.size(); i++) {
            String curCatlog = DepartmentUtil
                    .getCatlogByDeparment(referenceList.get(i));
            if (!TextUtils.equals(curCatlog, preCatlog)) {
                resualtList.add(i + index,
                        DepartmentUtil.newDepartment("-100", curCatlog));
                index++;
            }
            preCatlog = curCatlog;
        }

        return resualtList;
    }

    /**
     * 建立一个目录条目
     * 
     * @param type
     * @param catlog
     * @return
     */
    public static Department newDepartment(String type, String catlog) {

        // Header rows are plain Departments that carry only an id (the "-100" marker callers pass)
        // and the category text as their name.
        Department catLogDeparment = new Department();
        catLogDeparment.setDeptNID(type);
        catLogDeparment.setName(catlog);

        return catLogDeparment;
    }

    /**
     * 获取部门的分类名称：部门名为空时取部门id，再取首字符拼音的第一个字母
     * 
     * @param department
     * @return 出错时返回null
     */
    public static String getCatlogByDeparment(Department department) {

        // Falls back to the department id when the name is empty. Any exception, such as from an
        // empty or null fallback id, is caught and printed, and the result is null.
        // parseToCatlogList then inserts a header with a null name.
        String nickName = "";
        if (TextUtils.isEmpty(department.getName())) {
            nickName = department.getDeptNID();
        } else {
            nickName = department.getName();
        }

        String departmentName = null;
        try {
            departmentName = StringUtil.converterToFirstSpell(
                    nickName.substring(0, 1)).substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return departmentName;
    }

    /**
     * 通过部门id获取该部门下所有的人员数量
     * 
     * @param context
     * @param deptId
     * @return
     */
    public static long getDepartmentUserCount(Context context, String deptId) {
        // Depth-first sum: each child subtree's total is added, then this department's own users.
        // Example: 3 direct users plus children with 2 and 4 users and no further children gives
        // 9.
        long departmentCount = 0;
        List<Department> list = UcLibrayDBUtils.getInstance(context)
                .searchChildDepartments(deptId, 
                        "");

        if (list != null && list.size() > 0) {
            for (Department department : list) {
                departmentCount = departmentCount
                        + getDepartmentUserCount(context, department.getDeptNID());
            }
        }
        long userCount = UcLibrayDBUtils.getInstance(context).getUserCountById(deptId);
        return departmentCount + userCount;
    }

    /**
     * Header rows are identified only by the id "-100", and deptNID must be non-null.
     */
    public static boolean isCatlogDepartment(Department department) {
        if (department.getDeptNID().equals("-100")) {
            return true;
        }
        return false;
    }

}
