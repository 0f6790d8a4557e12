/*
 * Adapts server users, business-group units and members, teams, and local and Google contacts to
 * one list item that carries a sort letter, a type code, a checked flag and the wrapped object.
 * The static wrap overloads build each item, take its sort letter from the first character of the
 * name and stamp one of the CONTACT_TYPE codes. The instance getters then branch on the wrapped
 * object's runtime class to read names, email, phones and ids, and return empty strings, null or
 * false when that class has no such field. The display name is computed on first read and cached.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.UserNameUtil;

public class ContactInfo<T> implements Cloneable {

    /**
     * Values stored in type by the wrap factories; an item built through the constructor alone
     * keeps 0, CONTACT_TYPE_NONE.
     */
    public static final int CONTACT_TYPE_NONE       = 0;
    public static final int CONTACT_TYPE_LOCAL      = 1;
    public static final int CONTACT_TYPE_GOOGLE     = 2;
    public static final int CONTACT_TYPE_BELRAZO     = 3;
    public static final int CONTACT_TYPE_ORG_MEMBER = 4;
    public static final int CONTACT_TYPE_ORG        = 5;
    public static final int CONTACT_TYPE_TEAM_MEMBER        = 6;
    public static final int CONTACT_TYPE_TEAM       = 7;

    /**
     * Per-item selection flag; only setChecked changes it, and clone copies its current value.
     */
    private boolean checked;
    private String sortLetters;
    /**
     * Cache for getDisplayName, where null means not yet computed; no wrap factory sets it.
     */
    private String displayName;
    private int type;

    private T userObject;

    /**
     * Stores the object only; type stays 0 and sortLetters stays null unless a wrap factory or the
     * setters fill them in.
     */
    public ContactInfo(T userObject) {
        setUserObject(userObject);
    }

    /**
     * Dispatches on runtime class to the typed overloads; a null contact, or one that is not a
     * UserObject, BizGroupUnit or UserTeam, yields null.
     */
    public static ContactInfo wrap(EntityBase contact) {
        ContactInfo contactInfo = null;
        if (contact != null) {
            if (contact instanceof UserObject) {
                contactInfo = wrap((UserObject) contact);
            } else if (contact instanceof BizGroupUnit) {
                contactInfo = wrap((BizGroupUnit) contact);
            } else if (contact instanceof UserTeam) {
                contactInfo = wrap((UserTeam) contact);
            }
        }
        return contactInfo;
    }

    /**
     * Uses the name, or the email when the name is empty, and upper-cases its first character:
     * alice gives A, a first character in U+4E00 to U+9FA5 goes to
     * UserNameUtil.getChineseSortLetters, and digits, symbols or accented letters such as é (É
     * after upper-casing, outside A-Z) give #, as do an empty name and email together. A null user
     * throws at getName.
     */
    public static ContactInfo<UserObject> wrap(UserObject user) {
        ContactInfo<UserObject> contactInfo = new ContactInfo<UserObject>(user);

        String displayName = user.getName();
        if (TextUtils.isEmpty(displayName)) {
            displayName = user.getEmail();
        }
        if (TextUtils.isEmpty(displayName)) {
            contactInfo.setSortLetters("#");
        } else {
            String sortString = displayName.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactInfo.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\\u4E00-\\u9FA5]+")) {
                contactInfo.setSortLetters(UserNameUtil.getChineseSortLetters(sortString));
            } else {
                contactInfo.setSortLetters("#");
            }

        }

        contactInfo.setType(CONTACT_TYPE_BELRAZO);
        return contactInfo;
    }

    /**
     * Same sort-letter rule but without the email fallback, so a unit with an empty name sorts
     * under #; typed CONTACT_TYPE_ORG.
     */
    public static ContactInfo<BizGroupUnit> wrap(BizGroupUnit unit) {
        ContactInfo<BizGroupUnit> contactInfo = new ContactInfo<BizGroupUnit>(unit);

        String displayName = unit.getName();
        if (TextUtils.isEmpty(displayName)) {
            contactInfo.setSortLetters("#");
        } else {
            String sortString = displayName.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactInfo.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\\u4E00-\\u9FA5]+")) {
                contactInfo.setSortLetters(UserNameUtil.getChineseSortLetters(sortString));
            } else {
                contactInfo.setSortLetters("#");
            }

        }

        contactInfo.setType(CONTACT_TYPE_ORG);
        return contactInfo;
    }


    /**
     * Same rule from the member name only; typed CONTACT_TYPE_ORG_MEMBER. The EntityBase
     * dispatcher does not route here, so callers reach it only by calling this overload directly.
     */
    public static ContactInfo<BizGroupMember> wrap(BizGroupMember user) {
        ContactInfo<BizGroupMember> contactInfo = new ContactInfo<BizGroupMember>(user);

        String displayName = user.getName();
        if (TextUtils.isEmpty(displayName)) {
            contactInfo.setSortLetters("#");
        } else {
            String sortString = displayName.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactInfo.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\\u4E00-\\u9FA5]+")) {
                contactInfo.setSortLetters(UserNameUtil.getChineseSortLetters(sortString));
            } else {
                contactInfo.setSortLetters("#");
            }

        }

        contactInfo.setType(CONTACT_TYPE_ORG_MEMBER);
        return contactInfo;
    }

    /**
     * Same rule from the team name; typed CONTACT_TYPE_TEAM.
     */
    public static ContactInfo<UserTeam> wrap(UserTeam user) {
        ContactInfo<UserTeam> contactInfo = new ContactInfo<UserTeam>(user);

        String displayName = user.getName();
        if (TextUtils.isEmpty(displayName)) {
            contactInfo.setSortLetters("#");
        } else {
            String sortString = displayName.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactInfo.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\\u4E00-\\u9FA5]+")) {
                contactInfo.setSortLetters(UserNameUtil.getChineseSortLetters(sortString));
            } else {
                contactInfo.setSortLetters("#");
            }

        }

        contactInfo.setType(CONTACT_TYPE_TEAM);
        return contactInfo;
    }


    /**
     * Same rule from the local contact's name; typed CONTACT_TYPE_LOCAL.
     */
    public static ContactInfo<LocalContact> wrap(LocalContact user) {
        ContactInfo<LocalContact> contactInfo = new ContactInfo<LocalContact>(user);

        String displayName = user.getName();
        if (TextUtils.isEmpty(displayName)) {
            contactInfo.setSortLetters("#");
        } else {
            String sortString = displayName.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactInfo.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\\u4E00-\\u9FA5]+")) {
                contactInfo.setSortLetters(UserNameUtil.getChineseSortLetters(sortString));
            } else {
                contactInfo.setSortLetters("#");
            }

        }

        contactInfo.setType(CONTACT_TYPE_LOCAL);
        return contactInfo;
    }

    /**
     * Same rule from the Google contact's name; typed CONTACT_TYPE_GOOGLE.
     */
    public static ContactInfo<GoogleContact> wrap(GoogleContact user) {
        ContactInfo<GoogleContact> contactInfo = new ContactInfo<GoogleContact>(user);

        String displayName = user.getName();
        if (TextUtils.isEmpty(displayName)) {
            contactInfo.setSortLetters("#");
        } else {
            String sortString = displayName.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contactInfo.setSortLetters(sortString.toUpperCase());
            } else if (sortString.matches("[\\u4E00-\\u9FA5]+")) {
                contactInfo.setSortLetters(UserNameUtil.getChineseSortLetters(sortString));
            } else {
                contactInfo.setSortLetters("#");
            }

        }

        contactInfo.setType(CONTACT_TYPE_GOOGLE);
        return contactInfo;
    }


    /**
     * Gives the wrapped object only when it is a UserObject; any other class, or null, gives null.
     */
    public UserObject toUserObject() {
        UserObject user = null;
        if (userObject instanceof UserObject) {
            user = (UserObject) userObject;
        }
        return user;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the cached value when set. Otherwise it resolves by class: UserNameUtil for users,
     * getName for teams, units, local and Google contacts, and toString for anything else, then
     * stores the result. A null wrapped object caches an empty string. If getName returns null,
     * the cache stays null and the lookup runs again on the next call. setUserObject does not
     * clear the cache, so after a swap the old name stays until setDisplayName replaces it.
     */
    public String getDisplayName() {
        if (displayName != null) {
            return displayName;
        }

        if (userObject == null) {
            displayName = "";
            return displayName;
        }

        if (userObject instanceof UserObject) {
            UserObject user = (UserObject) userObject;
            displayName = UserNameUtil.getDisplayName(user);
        } else if (userObject instanceof UserTeam) {
            UserTeam team = (UserTeam) userObject;
            displayName = team.getName();
        } else if (userObject instanceof BizGroupUnit) {
            BizGroupUnit unit = (BizGroupUnit) userObject;
            displayName = unit.getName();
        } else if (userObject instanceof LocalContact) {
            LocalContact localContact = (LocalContact) userObject;
            displayName = localContact.getName();
        } else if (userObject instanceof GoogleContact) {
            GoogleContact localContact = (GoogleContact) userObject;
            displayName = localContact.getName();
        } else {
            displayName = userObject.toString();
        }

        return displayName;
    }

    /**
     * Same class dispatch as getDisplayName but uncached; for every non-user type the whole name
     * serves as the first name.
     */
    public String getFirstName() {
        if (userObject == null) {
            return "";
        }

        if (userObject instanceof UserObject) {
            UserObject user = (UserObject) userObject;
            return UserNameUtil.getActorFirstName(user);
        } else if (userObject instanceof UserTeam) {
            UserTeam team = (UserTeam) userObject;
            return team.getName();
        } else if (userObject instanceof BizGroupUnit) {
            BizGroupUnit unit = (BizGroupUnit) userObject;
            return unit.getName();
        } else if (userObject instanceof LocalContact) {
            LocalContact localContact = (LocalContact) userObject;
            return localContact.getName();
        } else if (userObject instanceof GoogleContact) {
            GoogleContact localContact = (GoogleContact) userObject;
            return localContact.getName();
        } else {
            return userObject.toString();
        }
    }

    /**
     * Only users, local contacts and Google contacts are read; other types, and a null wrapped
     * object, get an empty string.
     */
    public String getEmail() {
        String email = "";
        if (userObject instanceof UserObject) {
            UserObject user = (UserObject) userObject;
            email = user.getEmail();
        } else if (userObject instanceof LocalContact) {
            LocalContact localContact = (LocalContact) userObject;
            email = localContact.getEmail();
        } else if (userObject instanceof GoogleContact) {
            GoogleContact localContact = (GoogleContact) userObject;
            email = localContact.getEmail();
        }

        return email;
    }

    /**
     * Phone comes from users and local contacts only; a Google contact gets an empty string like
     * every other type.
     */
    public String getPhoneNum() {
        String phone = "";

        if (userObject instanceof UserObject) {
            UserObject user = (UserObject) userObject;
            phone = user.getPhoneNum();
        } else if (userObject instanceof LocalContact) {
            LocalContact localContact = (LocalContact) userObject;
            phone = localContact.getPhoneNum();
        }

        return phone;
    }


    /**
     * Work and extension numbers exist only on UserObject; any other wrapped object gives an empty
     * string.
     */
    public String getWorkPhoneNum() {
        String workphone = "";
        if (userObject instanceof UserObject) {
            UserObject user = (UserObject) userObject;
            workphone = user.getWorkPhoneNum();
        }

        return workphone;
    }

    public String getExtPhoneNum() {
        String ext = "";
        if (userObject instanceof UserObject) {
            UserObject user = (UserObject) userObject;
            ext = user.getExtPhoneNum();
        }

        return ext;

    }


    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public T getUserObject() {
        return userObject;
    }

    public void setUserObject(T userObject) {
        this.userObject = userObject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * Delegates to UserNameUtil unchanged.
     */
    public static String getChineseSortLetters(String str) {
        return UserNameUtil.getChineseSortLetters(str);
    }

    public static String getInitials(String firstName, String lastName) {
        return UserNameUtil.getInitials(firstName, lastName);
    }

    /**
     * A null user gives null. When both first and last names are empty, the email is passed as the
     * first name with a null last name, so the initials come from the email; otherwise both names
     * go to UserNameUtil even if one of them is empty.
     */
    public static String getInitials(UserObject user) {
        if (user == null) {
            return null;
        }

        String first = user.getFirstName();
        String last = user.getLastName();

        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(last)) {
            return getInitials(user.getEmail(), null);
        } else {
            return getInitials(first, last);
        }
    }

    /**
     * Same rule as the UserObject overload, applied to a SessionRoster entry.
     */
    public static String getInitials(SessionRoster user) {
        if (user == null) {
            return null;
        }

        String first = user.getFirstName();
        String last = user.getLastName();

        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(last)) {
            return getInitials(user.getEmail(), null);
        } else {
            return getInitials(first, last);
        }
    }

    /**
     * Users, teams and units are copied into new VO objects through copyFrom. Local and Google
     * contacts are returned as the same instance. A null wrapped object, or any other class, gives
     * null.
     */
    public Object toObject() {
        Object vo = null;

        if (userObject != null) {
            if (userObject instanceof UserObject) {
                UserObject user = (UserObject) userObject;
                vo = new UserObjectVO();
                ((UserObjectVO)vo).copyFrom(user);
            } else if (userObject instanceof UserTeam) {
                UserTeam user = (UserTeam) userObject;
                vo = new UserTeamVO();
                ((UserTeamVO)vo).copyFrom(user);
            } else if (userObject instanceof BizGroupUnit) {
                BizGroupUnit user = (BizGroupUnit) userObject;
                vo = new BizGroupUnitVO();
                ((BizGroupUnitVO)vo).copyFrom(user);
            } else if (userObject instanceof LocalContact) {
                LocalContact user = (LocalContact) userObject;
                vo = user;
            } else if (userObject instanceof GoogleContact) {
                GoogleContact user = (GoogleContact) userObject;
                vo = user;
            }
        }

        return vo;
    }

    /**
     * The BinderMember test runs first, so a member flagged isTeam returns its team's id before
     * the UserObject branch is tried. Otherwise users give the user id and teams the team id,
     * while anything else, or null, gives null.
     */
    public String getUserId() {
        if (userObject == null) {
            return null;
        }

        if (userObject instanceof BinderMember
                && ((BinderMember) userObject).isTeam()) {
            return ((BinderMember) userObject).getTeam().getTeamId();
        } else if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getUserId();
        } else if (userObject instanceof UserTeam) {
            return ((UserTeam) userObject).getTeamId();
        }

        return null;
    }

    /**
     * Unique id, org id and isMyself read only a UserObject; every other wrapped type gives null,
     * or false for isMyself.
     */
    public String getUniqueId() {
        if (userObject instanceof UserObject) {
            UserObject um = (UserObject) userObject;
            return um.getUniqueId();
        }
        return null;

    }

    public String getOrgId() {
        if (userObject instanceof UserObject) {
            UserObject um = (UserObject) userObject;
            return um.getOrgId();
        }
        return null;

    }

    public boolean isMyself() {
        if (userObject instanceof UserObject) {
            UserObject um = (UserObject) userObject;
            return um.isMyself();
        }
        return false;
    }

    /**
     * super.clone copies fields shallowly, so the copy shares the wrapped object and the cached
     * strings with the original. The catch cannot run because the class implements Cloneable; if
     * it did, the method would return null.
     */
    @Override
    public Object clone() {
        ContactInfo co = null;
        try {
            co = (ContactInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return co;
    }

}
