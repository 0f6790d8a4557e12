package com.belrazo.binder.ui.home;

import android.content.Context;
import android.content.Intent;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

public class MainActivity extends com.belrazo.binder.ui.base.MXActivity {

    public boolean mNetCall;

    public static Intent getStartIntentForPrivateChat(Context arg0, InviteesVO arg1, Object arg2) {
        Intent intent = new Intent(arg0, MainActivity.class);
        return intent;
    }

    public static Intent getStartIntentForSearch(Context arg0, UserBinder arg1, String arg2, int arg3, BinderFeed arg4, BinderTodo arg5) {
        Intent intent = new Intent(arg0, MainActivity.class);
        intent.putExtra("arg2", arg2);
        intent.putExtra("arg3", arg3);
        return intent;
    }

    public static Intent getStartIntentForOpenBinder(Context arg0, UserBinder arg1) {
        Intent intent = new Intent(arg0, MainActivity.class);
        return intent;
    }

    public static Intent getStartIntentForCreateBinder(Context arg0) {
        Intent intent = new Intent(arg0, MainActivity.class);
        return intent;
    }

    public static Intent getStartIntentForFirstUserExperience(Context arg0) {
        Intent intent = new Intent(arg0, MainActivity.class);
        return intent;
    }

    public static Intent getStartIntentForTimeline(Context arg0, Intent arg1) {
        Intent intent = new Intent(arg0, MainActivity.class);
        if (arg1 != null) intent.putExtras(arg1);
        return intent;
    }



}
