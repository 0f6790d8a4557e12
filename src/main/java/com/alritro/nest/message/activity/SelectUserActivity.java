/*
 * Shows a HorContactFragment in selection mode inside fragment_holder and passes on the caller's
 * maxSelectNum extra as its selection limit.
 */
package com.alritro.nest.message.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.alritro.nest.BasicActivity;
import com.alritro.nest.contacts.HorContactFragment;
import com.alritro.rmad.R;

public class SelectUserActivity extends BasicActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_user);
		// -1 is passed on when there is no intent or when the extra is missing.
		int indexNum = -1;
		if (getIntent() != null) {
			indexNum = getIntent().getIntExtra("maxSelectNum", -1);
		}
		HorContactFragment fragment = new HorContactFragment();
		Bundle bundle=new Bundle();
		//设置成选择模式
		bundle.putBoolean("isSelectMode", true);
		//设置最大选人数
		bundle.putInt("maxSelectNum",indexNum);
		fragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_holder, fragment);
		ft.commit();
	}
}
