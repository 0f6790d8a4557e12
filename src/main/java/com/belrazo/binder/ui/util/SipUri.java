/*
 * Splits a SIP contact string into a display name, a user and a host with one regular expression.
 * It also tells whether a user part looks like a phone number, which getPhoneNumber uses to pull
 * the number out.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SIP addresses of the form {@code "Display Name" <sip:user@host>} (the name and the angle
 * brackets are optional).
 */
public class SipUri {

    private static final Pattern SIP_CONTACT =
            Pattern.compile("^\\s*(?:\"?([^\"<]*?)\"?\\s*<)?\\s*(?:sips?:)?([^@>;\\s]+)(?:@([^>;\\s]+))?[^>]*>?\\s*$");
    /**
     * Allows a leading +, then a digit, then digits, dashes, spaces and parentheses: "+1 (555)
     * 010-0000" matches, "bob" does not.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9][0-9\\-\\s()]*$");

    public static class ParsedSipContactInfos {
        public String displayName;
        public String userName;
        public String host;

        public String getContactAddress() {
            // Without a host, only "sip:user" is given; the display name is never part of the
            // address.
            return host == null ? "sip:" + userName : "sip:" + userName + "@" + host;
        }
    }

    public static ParsedSipContactInfos parseSipContact(String contact) {
        if (TextUtils.isEmpty(contact)) {
            return null;
        }
        Matcher m = SIP_CONTACT.matcher(contact);
        if (!m.matches()) {
            return null;
        }
        ParsedSipContactInfos infos = new ParsedSipContactInfos();
        // An empty or missing name becomes null; otherwise the name is trimmed.
        infos.displayName = TextUtils.isEmpty(m.group(1)) ? null : m.group(1).trim();
        infos.userName = m.group(2);
        // Null when the contact had no @host part.
        infos.host = m.group(3);
        return infos;
    }

    public static boolean isPhoneNumber(String number) {
        return !TextUtils.isEmpty(number) && PHONE.matcher(number).matches();
    }

    /**
     * The phone number of a SIP contact, when its user part is one.
     */
    public static String getPhoneNumber(ParsedSipContactInfos infos) {
        return infos != null && isPhoneNumber(infos.userName) ? infos.userName : null;
    }
}
