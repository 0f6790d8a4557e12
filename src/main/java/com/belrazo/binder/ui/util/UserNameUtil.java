package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;

import java.util.Locale;

/**
 * How the chat screens name people: the full name, else the e-mail; initials for avatars; the
 * letter a contact is sorted under.
 */
public class UserNameUtil {

    public static String getDisplayName(UserObject user) {
        if (user == null) {
            return "";
        }
        String name = user.getName();
        return TextUtils.isEmpty(name) ? StringUtils.avoidNull(user.getEmail()) : name;
    }

    public static String getActorFullName(UserObject user) {
        return getDisplayName(user);
    }

    public static String getActorFirstName(UserObject user) {
        if (user == null) {
            return "";
        }
        return TextUtils.isEmpty(user.getFirstName()) ? getDisplayName(user) : user.getFirstName();
    }

    public static String getFirstName(UserObject roster) {
        return getActorFirstName(roster);
    }

    public static String getEffectedActorFullNameFromFeed(BinderFeed feed) {
        BinderMember effected = feed == null ? null : feed.getEffectedUser();
        return getActorFullName(effected);
    }

    public static String getInitials(UserObject user) {
        return user == null ? "" : getInitials(user.getFirstName(), user.getLastName());
    }

    public static String getInitials(String firstName, String lastName) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            sb.append(firstName.charAt(0));
        }
        if (!TextUtils.isEmpty(lastName)) {
            sb.append(lastName.charAt(0));
        }
        return sb.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * The letter a name is sorted under: its first letter, upper case, or "#" when it does not
     * start with a Latin letter.
     */
    public static String getChineseSortLetters(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        char c = Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
