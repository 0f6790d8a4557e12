/*
 * Static helpers that turn binder, meet, member, feed and file entities into the values screens
 * show or act on: display titles, cover image URIs, activity text, time values, formatted session
 * numbers, and yes/no answers about what the current user may do with a meet. Most methods are
 * pure reads of the entities passed in plus the current clock. A few reach shared app state
 * through ApplicationDelegate, Branding, MyProfileInteractorImpl or BizServerFactory, or open UI
 * such as alerts, the join-org screen and the meet join fragment. The only state kept here is a
 * counter used to number default topics.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.settings.JoinBusinessOrgActivity;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class BinderUtil {

    /**
     * Tag passed to Log calls in this class.
     */
    private final static String logTag = BinderUtil.class.getSimpleName();
    /**
     * Process-wide counter behind generateDefaultTopic; it is never reset, so numbers keep rising
     * for the life of the process.
     */
    private static volatile int topicSequence = 0;

    private BinderUtil() {

    }

    /**
     * Returns true when the current user is neither owner nor delegate in the binder. A null
     * binder, or one where getMyselfInBinder returns null, therefore yields true, meaning approval
     * is required.
     */
    public static boolean requestNeedApproval(BinderObject binder) {
        boolean me_is_owner = false;
        boolean me_is_delegate = false;
        if (binder != null) {
            BinderMember me = binder.getMyselfInBinder();
            me_is_owner = (me != null && me.isOwner()) ? true : false;
            me_is_delegate = (me != null && me.isDelegate()) ? true : false;
        }

        // if user is owner or meetDelegate, then don't request approval any more when accepting invitation
        return (me_is_owner || me_is_delegate) ? false : true;
    }

    /**
     * The counter is pre-incremented, so the first call gives the localized topic word followed by
     * 1, the next by 2, and so on.
     */
    public static String generateDefaultTopic() {
        return String.format("%s %d", ApplicationDelegate.getString(R.string.Topic), ++topicSequence);
    }

    /**
     * Joins the first names of invitees other than the current user with ", ". Null entries, the
     * current user and blank first names are skipped and do not count. The loop stops once four
     * names are added: for A, B, C, D, E the result is "A, B, C, D". Returns "" for a null or
     * empty list.
     */
    public static String getDefaultTopic(List<Invitee> invitees) {
        String defaultTopic = "";
        if (invitees != null) {
            int index = 0;
            for (Invitee u : invitees) {
                if (u == null || u.isMyself()) {
                    continue;
                }
                String firstName = u.getFirstName();
                if (!TextUtils.isEmpty(firstName)) {
                    if (TextUtils.isEmpty(defaultTopic))
                        defaultTopic = String.format("%s", firstName);
                    else
                        defaultTopic = String.format("%s, %s", defaultTopic, firstName);
                    // Only names actually appended advance the count that caps the list at four.
                    index++;
                }
                if (index > 3)
                    break;
            }
        }
        return defaultTopic;
    }


    /**
     * A meet already started can always be joined. One that has ended without being started can
     * never be joined. Otherwise joining needs JBH enabled, a scheduled start no more than 30
     * minutes away (1,800,000 ms), a scheduled end still in the future, a caller who is not the
     * owner, and a status other than 10.
     */
    public static boolean canJoinMeet(UserBinder meet) {
        boolean hasJBHPermission = false;
        if (meet != null) {
            boolean isStarted = meet.isMeetStarted();
            if (isStarted) {
                hasJBHPermission = true;
            } else if (!meet.isMeetEnded()) {
                long lScheduledStartTime = meet.getScheduledStartTime();
                long lScheduledEndTime = meet.getScheduledEndTime();
                long lCurrentTime = System.currentTimeMillis();

                // The start check is a difference, so a start time already in the past gives a
                // negative value and also passes. Example: start in 20 minutes gives 1,200,000,
                // which is at most 1,800,000, so it passes.
                hasJBHPermission = meet.isJBHEnabled() && (lScheduledStartTime - lCurrentTime <= (30 * 1000L * 60L)) && (lScheduledEndTime > lCurrentTime);

                // Clears the permission for the owner or for status 10 even when the time checks
                // passed.
                if (hasJBHPermission && (!meet.isOwner() && meet.getStatus() != 10)) {
                    hasJBHPermission = true;
                } else {
                    hasJBHPermission = false;
                }
            }
        }
        return hasJBHPermission;
    }

    /**
     * Only a meet whose status is 10 can be accepted. Recurring meets pass at once; others must
     * still have their scheduled end in the future.
     */
    public static boolean canAcceptMeet(UserBinder meet) {
        if (meet == null) {
            return false;
        }

        if (meet.getStatus() == 10) {
            if (meet.isRecurringMeet()) {
                return true;
            }
            return isFutureMeet(meet);
        }

        return false;
    }

    /**
     * A recurring meet that has ended is never future. Any other meet is future while its
     * scheduled end time is later than now. A null meet gives false.
     */
    public static boolean isFutureMeet(UserBinder meet) {
        boolean isFutureMeet = false;
        if (meet != null) {
            if (meet.isRecurringMeet() && meet.isMeetEnded()) {
                isFutureMeet = false;
            } else {
                Date endDate = new Date(meet.getScheduledEndTime());
                Date now = new Date();
                isFutureMeet = endDate.compareTo(now) > 0;
            }
        }
        return isFutureMeet;
    }

    /**
     * Starting needs an owner, a meet not yet started, and an end time still ahead as judged by
     * isFutureMeet.
     */
    public static boolean canStartMeet(UserBinder meet) {
        return meet != null && meet.isOwner() &&
                !meet.isMeetStarted() && isFutureMeet(meet);
    }

    /**
     * Keeps the binder's own name unless it is empty, or the binder is a conversation whose name
     * is one of the stock chat names or that has at most two members. In that case a title is
     * built from the inner binder's members. If there is no inner binder, the stored name,
     * possibly empty, is returned.
     */
    public static String getDisplayTitle(UserBinder userBinder) {
        String displayTitle = "";
        if (userBinder != null) {
            displayTitle = userBinder.getName();
            // Case-insensitive match against placeholder names, so a chat named "chat" is also
            // treated as unnamed.
            boolean bJustContainsChat = "Conversation".equalsIgnoreCase(displayTitle)
                    || "Chat".equalsIgnoreCase(displayTitle)
                    || "New Chat".equalsIgnoreCase(displayTitle);

            // We can generate an automatical binder name if it's the original group chat
            // with no name typed in.
            if (StringUtils.isEmpty(displayTitle)
                    || (userBinder.isConversation()
                    && (bJustContainsChat || userBinder.getMemberCount() <= 2))) {
                if (userBinder.getInnerBinder() != null) {
                    List<BinderMember> users = userBinder.getInnerBinder().getMembers();
                    displayTitle = buildMembersDisplayTitle(users);
                }
            }
        }
        return displayTitle;
    }

    /**
     * Same rule as the UserBinder overload, but members come straight from the BinderObject.
     */
    public static String getDisplayTitle(BinderObject userBinder) {
        String displayTitle = "";
        if (userBinder != null) {
            displayTitle = userBinder.getName();
            boolean bJustContainsChat = "Conversation".equalsIgnoreCase(displayTitle)
                    || "Chat".equalsIgnoreCase(displayTitle)
                    || "New Chat".equalsIgnoreCase(displayTitle);

            // We can generate an automatical binder name if it's the original group chat
            // with no name typed in.
            if (StringUtils.isEmpty(displayTitle)
                    || (userBinder.isConversation()
                    && (bJustContainsChat || userBinder.getMemberCount() <= 2))) {
                List<BinderMember> users = userBinder.getMembers();
                displayTitle = buildMembersDisplayTitle(users);
            }
        }
        return displayTitle;
    }

    /**
     * The name comes from the feed, while the conversation check, member count and member list
     * come from the feed's binder object.
     */
    public static String getDisplayTitle(BinderFeed feedObject) {
        String displayTitle = "";
        if (feedObject != null) {
            displayTitle = feedObject.getBinderName();
            boolean bJustContainsChat = "Conversation".equalsIgnoreCase(displayTitle)
                    || "Chat".equalsIgnoreCase(displayTitle)
                    || "New Chat".equalsIgnoreCase(displayTitle);

            // We can generate an automatical binder name if it's the original group chat
            // with no name typed in.
            BinderObject binderObject = feedObject.getBinderObject();
            if (StringUtils.isEmpty(displayTitle)
                    || (binderObject.isConversation()
                    && (bJustContainsChat || binderObject.getMemberCount() <= 2))) {
                List<BinderMember> users = binderObject.getMembers();
                displayTitle = buildMembersDisplayTitle(users);
            }
        }
        return displayTitle;
    }

    /**
     * With exactly one member, the title is that member's full name only if the member is the
     * current user; otherwise the result is empty. With any other count, including zero, up to
     * four full names of other members are joined with ", ", skipping null entries and the current
     * user. Whatever remains empty falls back to the localized group chat string.
     */
    private static String buildMembersDisplayTitle(List<BinderMember> users) {
        String displayTitle = "";

        if (users.size() != 1) {
            int index = 0;
            for (BinderMember u : users) {
                if (u == null) {
                    continue;
                }

                String fullName = UserNameUtil.getActorFullName(u);
                if (!u.isMyself()) {
                    if (StringUtils.isEmpty(displayTitle))
                        displayTitle = String.format("%s", fullName);
                    else
                        displayTitle = String.format("%s, %s", displayTitle, fullName);
                    index++;
                }

                // The cap is checked after each member, so at most four names appear, the same
                // rule as getDefaultTopic.
                if (index > 3)
                    break;
            }
        } else {
            BinderMember user = users.get(0);
            if (user != null && user.isMyself()) {
                displayTitle = UserNameUtil.getActorFullName(user);
            }
        }

        if (StringUtils.isEmpty(displayTitle)) {
            displayTitle = ApplicationDelegate.getString(R.string.Group_Chat);
        }
        return displayTitle;
    }

    /**
     * Gets display title for a specified user's library category
     */
    public static String getCategoryDisplayTitle(UserCategory c) {
        if (c == null)
            return "";

        // The default check runs before the org check, so a category that is both shows the
        // default-category string.
        if (c.isDefault()) {
            return ApplicationDelegate.getString(R.string.Default_Category);
        } else if (c.isOrg()) {
            return ApplicationDelegate.getString(R.string.Business_Library);
        } else {
            return c.getName();
        }
    }

    /**
     * Editing needs the owner, a meet not yet started, a recurring series that has not ended, and
     * a scheduled end later than the current time.
     */
    public static boolean canEditMeet(UserBinder meet) {
        return meet != null && meet.isOwner() &&
                !meet.isMeetStarted() &&
                (!meet.isRecurringMeet() || !meet.isMeetEnded()) &&
                meet.getScheduledEndTime() > System.currentTimeMillis();
    }

    /**
     * Only ownership is checked; start and end state do not matter for deletion.
     */
    public static boolean canDeleteMeet(UserBinder meet) {
        return meet != null && meet.isOwner();
    }

    /**
     * Null or empty input returns "". Lengths 8 and 9 are split 3-3-rest, so "123456789" becomes
     * "123 456 789" and "12345678" becomes "123 456 78". Length 10 is split 3-4-3, so "1234567890"
     * becomes "123 4567 890". Any other length is returned unchanged.
     */
    public static String formatSessionNumber(String sessionNumber) {
        String strFormatted = "";
        if (TextUtils.isEmpty(sessionNumber)) {
            sessionNumber = strFormatted;
        } else {
            if (sessionNumber.length() == 8)
                sessionNumber = String.format("%s %s %s", sessionNumber.substring(0, 3),
                        sessionNumber.substring(3, 6), sessionNumber.substring(6));
            else if (sessionNumber.length() == 9)
                sessionNumber = String.format("%s %s %s", sessionNumber.substring(0, 3),
                        sessionNumber.substring(3, 6), sessionNumber.substring(6));
            else if (sessionNumber.length() == 10)
                sessionNumber = String.format("%s %s %s", sessionNumber.substring(0, 3),
                        sessionNumber.substring(3, 7), sessionNumber.substring(7));
        }
        return sessionNumber;
    }

    /**
     * Regroups digits in place as the user types, putting a space before the 4th and 7th digit, so
     * "123456789" becomes "123 456 789". Text of three characters or fewer is left alone. If the
     * text contains a '+' not at the start, a digit after a '+', or any other non-digit, the
     * original text is put back.
     */
    public static void formatSessionNumber(Editable e) {
        // Save the current string in case we want to abort the formatting
        int len = e.length();
        if (len <= 3) {
            return;
        }
        // A snapshot of the text before any edit, used to undo everything on invalid input.
        CharSequence orig = e.subSequence(0, len);

        // Strip existing spaces before regrouping the digits.
        removeSpaces(e);

        // Length is re-read because removeSpaces shortened the text.
        len = e.length();
        int numDigits = 0;
        int i = 0;

        char c;

        // Positions before which a space will be inserted.
        final int pos[] = new int[3];
        // At most two positions are recorded by the digit-count rule, which fits in the three-slot
        // array.
        int posCount = 0;

        // state 1 means the last character was a digit, 2 follows a leading plus, and 4 follows a
        // space.
        int state = 1;    // assume first character is a digit

        for (; i < len; i++) {
            c = e.charAt(i);
            switch (c) {
                case '+':
                    // A plus anywhere other than index 0 aborts the whole format.
                    if (i != 0) {        // the plus sign must be the first char
                        // restore original string
                        e.replace(0, len, orig);
                        return;
                    }
                    state = 2;
                    break;
                case ' ':
                    state = 4;    // spaces are ignored
                    break;
                default:
                    if (c >= '0' && c <= '9') {
                        if (state == 2) {
                            // Disallow any digits that follow a plus sign.
                            e.replace(0, len, orig);
                            return;
                        }
                        if (state == 3) {
                            // save the position for later
                            pos[posCount++] = i;
                        } else {
                            // Positions are recorded only when the digit directly follows another
                            // digit, never right after a space.
                            if (state != 4) {
                                // Add a space before the 4th and the 7th digit.
                                if (numDigits == 3 || numDigits == 6) {
                                    // save the position for later
                                    pos[posCount++] = i;
                                }
                            }
                        }
                        // The break leaves only the switch; the return below runs only on the
                        // invalid-character path.
                        state = 1;
                        numDigits++;
                        break;
                    } else {
                        // restore original string
                        e.replace(0, len, orig);
                    }
                    // Reached only after restoring the original for a character that is not '+', '
                    // ' or a digit.
                    return;
            }
        }

        // Figured out everything, now insert them all in order.
        for (int p = 0; p < posCount; p++)
            e.replace(pos[p] + p, pos[p] + p, " ");

        // Delete white space at end of string.
        len = e.length();
        // Trailing spaces are trimmed from the end one at a time.
        while (len > 0 && e.charAt(len - 1) == ' ') {
            e.delete(len - 1, len);
            len--;
        }
    }

    /**
     * Deletes in place and only advances the index when nothing was removed, so runs of adjacent
     * spaces are all removed.
     */
    private static void removeSpaces(Editable e) {
        int p = 0;
        while (p < e.length()) {
            if (e.charAt(p) == ' ') {
                e.delete(p, p + 1);
            } else {
                p++;
            }
        }
    }

    /**
     * Obtains session number from formatted text.
     */
    public static String getSessionNumber(Editable e) {
        // Keeps only characters Character.isDigit accepts, so "123 456 789" yields "123456789".
        // Empty text gives "".
        StringBuffer sessionNumber = new StringBuffer();
        int len = e.length();
        char ch;
        for (int i = 0; i < len; i++) {
            ch = e.charAt(i);
            if (Character.isDigit(ch)) {
                sessionNumber.append(ch);
            }
        }
        return sessionNumber.toString();
    }

    /**
     * Scans the inner binder's members for a team entry whose team id equals the target. A null
     * binder or empty id gives false, and so do null members, non-team members and members without
     * a team object, which are skipped.
     */
    public static boolean haveTeamMemberWithID(UserBinder binder, String targetTeamID) {
        boolean result = false;
        if (binder == null || StringUtils.isEmpty(targetTeamID)) {
            return result;
        }

        List<BinderMember> groups = binder.getInnerBinder().getMembers();
        if (groups != null && !groups.isEmpty()) {
            Iterator<BinderMember> iterator = groups.iterator();
            while (iterator.hasNext()) {
                BinderMember g = iterator.next();
                if (g == null || !g.isTeam() || g.getTeam() == null) {
                    continue;
                }

                // Found!
                if (org.apache.commons.lang3.StringUtils.equals(g.getTeam().getTeamId(), targetTeamID)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same scan as haveTeamMemberWithID, but it looks at org members, still comparing against the
     * id taken from getTeam().
     */
    public static boolean haveOrgMemberWithID(UserBinder binder, String targetOrgID) {
        boolean result = false;
        if (binder == null || StringUtils.isEmpty(targetOrgID)) {
            return result;
        }

        List<BinderMember> groups = binder.getInnerBinder().getMembers();
        if (groups != null && !groups.isEmpty()) {
            Iterator<BinderMember> iterator = groups.iterator();
            while (iterator.hasNext()) {
                BinderMember g = iterator.next();
                if (g == null || !g.isOrg() || g.getTeam() == null) {
                    continue;
                }

                // Found!
                if (org.apache.commons.lang3.StringUtils.equals(g.getTeam().getTeamId(), targetOrgID)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public static String getTodoActivityDescription(BinderFeed feed) {
        String description = "";
        switch (feed.getType()) {
            case 600:
            case 601:
                description = ApplicationDelegate.getString(R.string.created_this_to_do);
                break;
            case 602:
                description = ApplicationDelegate.getString(R.string.updated_this_to_do);
                break;
            case 603:
                description = ApplicationDelegate.getString(R.string.deleted_this_to_do);
                break;
            case 604:
                // An empty effected-actor name is reported as the assignee being removed.
                String assigneeName = UserNameUtil.getEffectedActorFullNameFromFeed(feed);
                if (StringUtils.isEmpty(assigneeName)) {
                    description = ApplicationDelegate.getString(R.string.removed_the_assignee);
                } else {
                    description = ApplicationDelegate.getString(R.string.assigned_to, assigneeName);
                }
                break;
            case 607:
                BinderTodo todo = feed.getActivityTodo();
                if (todo != null) {
                    if (todo.getDueDate() == 0) {
                        description = ApplicationDelegate.getString(R.string.due_date_was_removed);
                    } else {
                        description = ApplicationDelegate.getString(R.string.set_due_date, AndroidUtils.formatDueDate(ApplicationDelegate.getContext(), todo.getDueDate()));
                    }
                }
                break;
            case 608:
                description = ApplicationDelegate.getString(R.string.completed_this_to_do);
                break;
            case 609:
                description = ApplicationDelegate.getString(R.string.reopened_this_to_do);
                break;
            case 606:
                if (feed.isTodoAttachmentDeleted()) {
                    description = ApplicationDelegate.getString(R.string.deleted_an_attachment);
                } else {
                    description = ApplicationDelegate.getString(R.string.added_an_attachment);
                }
                break;
        }
        return description;
    }

    /**
     * Two binders match if they are the same reference or both have non-empty, equal binder ids.
     * Two different objects with empty ids never match, and any null argument gives false.
     */
    public static boolean isSameUserBinder(UserBinder binder, UserBinder another) {
        if (another == null || binder == null) {
            return false;
        } else if (binder == another) {
            return true;
        } else {
            if (!org.apache.commons.lang3.StringUtils.isEmpty(binder.getBinderId()) &&
                    !org.apache.commons.lang3.StringUtils.isEmpty(another.getBinderId())) {
                return binder.getBinderId().equals(another.getBinderId());
            }
        }

        return false;
    }

    /**
     * Builds the folder path of a file from the root down, ending with '/'. For a file in C,
     * inside B, inside A, parents is [B, A] and the text goes "C/", then "B/C/", then "A/B/C/". A
     * file with no parent folder gives "".
     */
    public static String getFullPathOfFile(BinderFile file) {
        BinderFolder parent = file.getParent();
        if (parent == null) {
            return "";
        }

        // Ancestors come back nearest first, which is why each one is prepended in turn.
        List<BinderFolder> parents = getParentFolders(parent);

        StringBuffer fullPath = new StringBuffer();
        fullPath.append(parent.getName());
        fullPath.append('/');
        for (BinderFolder folder : parents) {
            // Prepend each ancestor folder to the path built so far
            String prevPath = fullPath.toString();
            fullPath.setLength(0);
            fullPath.append(folder.getName());
            fullPath.append('/');
            fullPath.append(prevPath);
        }
        return fullPath.toString();
    }

    /**
     * Returns the chain of ancestors above the given folder, nearest first, not including the
     * folder itself. A folder at the top gives an empty list; a null folder gives null.
     */
    private static List<BinderFolder> getParentFolders(BinderFolder folder) {
        if (folder == null) {
            return null;
        }
        List<BinderFolder> parents = new ArrayList<BinderFolder>();
        BinderFolder parent = folder.getParent();
        while (parent != null) {
            parents.add(parent);
            parent = parent.getParent();
        }
        return parents;
    }

    /**
     * Missing org id or name logs an error and does nothing.
     */
    public static void showBizGroupInvitationIfNeeded(Context context, String orgId, String orgName) {
        if (TextUtils.isEmpty(orgId) || TextUtils.isEmpty(orgName)) {
            Log.e(logTag, "onUserGroupStatesChanged(), orgId or orgName is empty");
            return;
        }

        MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();
        // When the user already belongs to a different org, the new invitation is declined and an
        // alert names both orgs. Otherwise, including when no interactor is available, the join
        // screen opens for the new org.
        if (interactor != null && interactor.isOrgMember() &&
                !TextUtils.equals(interactor.getOrgId(), orgId)) {
            interactor.declineOrgInvitation(orgId, null);
            MXAlertDialog.showAlert(context, context.getString(R.string.the_administrator_of_1_org_has_invited_you_to_join_the_business_edition_but_you_are_already_a_member, orgName, interactor.getOrgName()), R.string.OK, null);
        } else {
            JoinBusinessOrgActivity.open(context, orgId, orgName);
        }
    }

    /**
     * Creates a fresh interactor each call; the binder arrives later through the callback, not as
     * a return value.
     */
    public static void getUserBinderFromBinderId(String binderId, Interactor.Callback<UserBinder> callback) {
        UserBindersInteractor userBindersInteractor = new UserBindersInteractorImpl();
        userBindersInteractor.queryBinder(binderId, callback);
    }

    /**
     * Returns a cover URI and a flag that is true only when the cover is a single personal
     * contact's avatar. The member path is taken for conversations, or for binders with no cover
     * path and more than one member. After dropping the current user, more than one remaining
     * member gives the default thumbnail. Exactly one member in a conversation gives that person's
     * picture file or the default avatar, or the team avatar if the member is not personal. If no
     * URI was chosen, the binder's cover path, or else the branding default cover, is used as a
     * file URI, and the default thumbnail is the last resort.
     */
    public static Pair<Uri, Boolean> getCoverUri(String packageName, UserBinder binder) {
        Boolean hasCustomize = false;
        Uri uri = null;
        String coverPath = binder.getThumbnailPath();
        if (binder.isConversation() || (TextUtils.isEmpty(coverPath) && binder.getMemberCount() > 1)) {
            BinderMember mySelf = null;
            InnerBinder innerBinder = binder.getInnerBinder();
            if (innerBinder != null) {
                List<BinderMember> users = innerBinder.getMembers();
                if (users != null) {
                    for (BinderMember member : users) {
                        if (member != null && member.isMyself()) {
                            mySelf = member;
                            break;
                        }
                    }
                    if (mySelf != null) {
                        // The current user is removed so the size checks below count only the
                        // other members.
                        users.remove(mySelf);
                    }
                    // With more than one other member no single face can represent the binder, so
                    // the generic thumbnail is used.
                    if (users.size() > 1) {
                        hasCustomize = false;
                        uri = Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.home_default_thumb_image));
                    } else if (users.size() == 1 && binder.isConversation()) {
                        BinderMember contact = users.get(0);
                        if (contact != null) {
                            if (contact.isPersonal()) {
                                hasCustomize = true;
                                String path = contact.getPicture();
                                if (!TextUtils.isEmpty(path)) {
                                    uri = Uri.parse(Scheme.FILE.wrap(path));
                                } else {
                                    uri = Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.user_default_avatar));
                                }

                            } else {
                                hasCustomize = false;
                                uri = Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.mx_team_avatar));
                            }
                        }
                    }
                }
            }
        }
        // The branding default is consulted only when the member logic produced nothing and the
        // binder has no cover path of its own.
        if (uri == null && TextUtils.isEmpty(coverPath)) {
            coverPath = Branding.getInstance().getDefaultBrandingCoverPath();
        }

        if (uri == null) {
            if (!TextUtils.isEmpty(coverPath)) {
                uri = Uri.parse(Scheme.FILE.wrap(coverPath));
            } else {
                hasCustomize = false;
                uri = Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.home_default_thumb_image));
            }
        }
        return new Pair<>(uri, hasCustomize);
    }

    /**
     * Prefers the actual meet start and falls back to the scheduled start when it is 0. For an
     * ended recurring meet only the actual start is used, with no fallback. A null meet gives 0.
     */
    public static long getMeetRealStartTime(UserBinder meet) {
        long time = 0;
        if (meet == null) {
            return time;
        }
        if (meet.isRecurringMeet() && meet.isMeetEnded()) {
            time = meet.getMeetStartTime();
        } else {
            time = meet.getMeetStartTime();
            if (time == 0)
                time = meet.getScheduledStartTime();
        }
        return time;
    }

    /**
     * Mirror of getMeetRealStartTime for the end: actual end first, scheduled end as the fallback,
     * and no fallback for ended recurring meets.
     */
    public static long getMeetRealEndTime(UserBinder meet) {
        long time = 0;
        if (meet == null) {
            return time;
        }
        if (meet.isRecurringMeet() && meet.isMeetEnded()) {
            time = meet.getMeetEndTime();
        } else {
            time = meet.getMeetEndTime();
            if (time == 0)
                time = meet.getScheduledEndTime();
        }
        return time;
    }

    /**
     * Opposite preference to getMeetRealStartTime: the scheduled start comes first and the actual
     * start is used only when the scheduled one is 0, except for ended recurring meets, which use
     * the actual start.
     */
    public static long getMeetStartTime(UserBinder meet) {
        long time = 0;
        if (meet == null)
            return time;
        if (meet.isRecurringMeet() && meet.isMeetEnded()) {
            time = meet.getMeetStartTime();
        } else {
            time = meet.getScheduledStartTime();
            if (time == 0)
                time = meet.getMeetStartTime();
        }
        return time;
    }

    /**
     * Scheduled end first, with the actual end used when it is 0. Ended recurring meets use the
     * actual end.
     */
    public static long getMeetEndTime(UserBinder meet) {
        long time = 0;
        if (meet == null)
            return time;
        if (meet.isRecurringMeet() && meet.isMeetEnded()) {
            time = meet.getMeetEndTime();
        } else {
            time = meet.getScheduledEndTime();
            if (time == 0)
                time = meet.getMeetEndTime();
        }
        return time;
    }

    /**
     * Daily repeats with an interval of 1 or less use the plain daily text; larger intervals pass
     * the number into the string. Weekly and monthly repeats list the selected days, weekly also
     * showing the interval when it is above 1. No selected days, or any other frequency type,
     * gives "".
     */
    public static String getRepeatMeetFrequencyDescription(RepeatEntity repeatEntity) {
        String des = "";
        if (repeatEntity == null) {
            return des;
        }
        if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            if (repeatEntity.getInterval() <= 1) {
                des = ApplicationDelegate.getString(R.string.Msg_meet_recurring_daily);
            } else {
                des = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_days, repeatEntity.getInterval());
            }
        } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY ||
                repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
            // The first and last characters, the brackets of a list's string form, are dropped,
            // and a space is added after each comma to get a readable day list.
            String str = repeatEntity.getSelectDays().toString();
            str = str.substring(1, str.length() - 1);
            str = str.replaceAll(",", ", ");//need to update a space char after ,

            // The day string is built before this size check, but it is only used when at least
            // one day is selected.
            if (repeatEntity.getSelectDays().size() > 0) {
                if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
                    if (repeatEntity.getInterval() <= 1) {
                        des = ApplicationDelegate.getString(R.string.Msg_meet_recurring_weekly_days, str);
                    } else {
                        des = ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_weeks_days, String.valueOf(repeatEntity.getInterval()), str);
                    }
                } else if (repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
                    des = ApplicationDelegate.getString(R.string.Msg_meet_recurring_monthly, str);
                }
            } else {
                des = "";
            }
        }
        return des;
    }

    /**
     * Both meets must be recurring. They match when they are the same reference, or when they
     * share a non-empty binder id and have identical scheduled start and end times. Any null
     * argument or non-recurring meet gives false.
     */
    public static boolean isFirstMeetOfRecurringMeet(UserBinder meet, UserBinder another) {
        if (meet == null || another == null
                || !meet.isRecurringMeet() || !another.isRecurringMeet()) {
            return false;
        } else if (meet == another) {
            return true;
        } else {
            if (!org.apache.commons.lang3.StringUtils.isEmpty(meet.getBinderId()) &&
                    !org.apache.commons.lang3.StringUtils.isEmpty(another.getBinderId()) &&
                    meet.getBinderId().equals(another.getBinderId())) {
                if (meet.getScheduledStartTime() == another.getScheduledStartTime() &&
                        meet.getScheduledEndTime() == another.getScheduledEndTime()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks containment in both directions: every invitee must be among the members, and every
     * member that is a team or is not the current user must be among the invitees. A null binder
     * gives true without any checks.
     */
    public static boolean isBinderMembersSameAsInvitees(final UserBinder userBinder, List<ContactInfo<?>> invitees) {
        if (userBinder != null) {
            List<BinderMember> members = userBinder.getInnerBinder().getMembers();
            // check users
            for (ContactInfo<?> c : invitees) {
                if (!exist(members, c)) {
                    return false;
                }
            }
            for (BinderMember member : members) {
                // The current user is left out unless the entry is a team, because invitee lists
                // do not include oneself.
                if (member.isTeam() || !member.isMyself()) {
                    if (!exist(invitees, member)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * check if a contact named `target` is already exist in invitees list or not
     *
     * @param invitees list which stored ContactInfo
     * @param target   BinderMember type
     * @return true if exist, false otherwise
     */
    public static boolean exist(List<ContactInfo<?>> invitees, BinderMember target) {
        if (target == null) {
            return false;
        }
        int size = invitees.size();

        String targetEmail = target.getEmail();
        String targetUserID = target.getUserId();
        String targetID = target.getId();
        for (int i = 0; i < size; i++) {
            ContactInfo<?> item = invitees.get(i);
            if (item == null) {
                continue;
            }

            String email = item.getEmail();
            String userID = item.getUserId();
            String id = null;
            // Only contacts whose wrapped user object is an EntityBase contribute an id for the
            // last-resort comparison.
            if (item.getUserObject() instanceof EntityBase)
                id = ((EntityBase) item.getUserObject()).getId();
            // Don't user `email`, `userID` and `id` directly, because they can be `null`;
            if (!TextUtils.isEmpty(targetEmail) && !TextUtils.isEmpty(email)) {
                if (TextUtils.equals(targetEmail, email)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(targetUserID) && !TextUtils.isEmpty(userID)) {
                if (TextUtils.equals(targetUserID, userID)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(targetID) && !TextUtils.isEmpty(id)) {
                if (TextUtils.equals(targetID, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * check if a contact `c` is already exist in members list or not
     */
    public static boolean exist(List<BinderMember> members, ContactInfo<?> c) {
        if (c == null) {
            return false;
        }

        int size = members.size();
        String email0 = c.getEmail();
        String userId0 = c.getUserId();
        String id0 = null;
        if (c.getUserObject() instanceof EntityBase) {
            id0 = ((EntityBase) c.getUserObject()).getId();
        }
        for (int i = 0; i < size; i++) {
            BinderMember item = members.get(i);
            if (item == null) {
                continue;
            }

            String email1 = item.getEmail();
            String userId1 = item.getUserId();
            String id = item.getId();
            // Don't user `email`, `userId` and `id` directly, because they can be `null`;
            if (!TextUtils.isEmpty(email0) && !TextUtils.isEmpty(email1)) {
                if (TextUtils.equals(email0, email1)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(userId0) && !TextUtils.isEmpty(userId1)) {
                if (TextUtils.equals(userId0, userId1)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(id0) && !TextUtils.isEmpty(id)) {
                if (TextUtils.equals(id0, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * check if URL is a meet link
     */
    public static boolean isMeetLink(String strTargetUrl) {
        boolean flag = false;
        if (!TextUtils.isEmpty(strTargetUrl)) {
            Log.d(logTag, "isMeetLink(), strTargetUrl={}", strTargetUrl);
            BizServerFactory bizServerFactory = ApplicationDelegate.getInstance().getBizServerFactory();
            if (bizServerFactory != null) {
                String strDomain = bizServerFactory.getProvider().getDomainUrl();
                Log.d(logTag, "isMeetLink(), strDomain={}", strDomain);
                if (!TextUtils.isEmpty(strDomain)) {
                    try {
                        URL domainUrl = new URL(strDomain);
                        // Pattern.quote makes dots in the host literal, and the ^ and $ anchors
                        // make find() require a whole-string match.
                        String regEx = "^(?:[A-Za-z][A-Za-z0-9+.-]*://)?" + Pattern.quote(domainUrl.getHost()) + "/[0-9]{9}$";
                        Pattern pattern = Pattern.compile(regEx);
                        Matcher matcher = pattern.matcher(strTargetUrl);
                        flag = matcher.find();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Opens the join screen prefilled with the meet's session key and with the id field locked,
     * hosted on the stack activity.
     */
    public static void joinNormalMeet(Context context, UserBinder userBinder) {
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
        args.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENALBE, false);
        args.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, userBinder.getSessionKey());

        UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                MeetJoinFragment.class.getName(), args, MeetJoinFragment.TAG);
    }


    /**
     * A BinderMember is returned as is. A TeamMember is mapped to the binder's team entry with the
     * same team id. Anything else, a null binder or no matching team gives null.
     */
    public static BinderMember toBinderMember(BinderObject binder, UserObject userObject) {
        if (userObject instanceof BinderMember) {
            return (BinderMember) userObject;
        } else if (binder != null && userObject instanceof TeamMember) {
            List<BinderMember> members = binder.getMembers();
            if (members != null) {
                Iterator<BinderMember> iterator = members.iterator();
                while (iterator.hasNext()) {
                    BinderMember g = iterator.next();
                    // Only team entries with a team object can match; null and personal entries
                    // are skipped.
                    if (g == null || !g.isTeam()) {
                        continue;
                    }

                    UserTeam team = g.getTeam();
                    if (team == null) {
                        continue;
                    }

                    // Found!
                    String teamId = ((TeamMember) userObject).getTeamId();
                    if (StringUtils.equals(team.getTeamId(), teamId)) {
                        return g;
                    }
                }
            }
        }
        return null;
    }
}
