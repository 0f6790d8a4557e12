/*
 * Announces a group bulletin change inside the app. sendBroadcast packs the group id, bulletin
 * text and date into an Intent under the public extra keys, and receivers read the same keys back.
 */
package com.alritro.nest.message.utils;

import android.content.Context;
import android.content.Intent;

public class GroupBulletinUtils {

    public static final String ACTION_UPDATE_GROUP_BULLETIN = "com_alritro_rmad_update_group_bulletin";
    public static final String EXTRA_GROUP_ID = "groupId";
    public static final String EXTRA_BULLETIN_CONTENT = "bulletinContent";
    public static final String EXTRA_BULLETIN_DATE = "bulletinDate";

    /**
     * 发送群公告更新广播 groupId: 群ID bulletinContent: 群公告内容 bulletinDate: 发布日期
     *
     * @param context
     */
    public static void sendBroadcast(Context context, String groupId, String bulletinContent,
            long bulletinDate) {
        Intent intent = new Intent(ACTION_UPDATE_GROUP_BULLETIN);
        // Limiting the Intent to the app's own package keeps receivers in other apps from getting
        // it.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_BULLETIN_CONTENT, bulletinContent);
        intent.putExtra(EXTRA_BULLETIN_DATE, bulletinDate);
        context.sendBroadcast(intent);
    }
}
