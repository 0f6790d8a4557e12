/*
 * Shows an attachment message as its title plus a list of its files. onViewCreated parses the
 * message's files text, a JSON array of objects with type, url and name, into one map per file and
 * hands that list to FileListAdapter. Tapping a row writes that file's url into the message's
 * msgUrl and opens MessageDetailActivity with the whole message, so the next screen reads the
 * chosen file from msgUrl.
 */
package com.alritro.nest.message.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.message.activity.MessageDetailActivity;
import com.alritro.nest.message.adapter.FileListAdapter;
import com.alritro.rmad.R;

import butterknife.BindView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 附件消息的详情: 标题与附件列表, 点击附件打开其详情
 */
public class FileListMessageFragment extends MessageDetailBaseFragment {

    @BindView(R.id.content) TextView mTitle;
    @BindView(R.id.listview) ListView mFileList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_detail_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle.setText(mMessage.getTitle());
        // Final so the click listener below reads the same list the adapter shows; it stays empty
        // when files is null or empty.
        final List<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();
        if (!TextUtils.isEmpty(mMessage.getFiles())) {
            try {
                JSONArray json = new JSONArray(mMessage.getFiles());
                for (int i = 0; i < json.length(); i++) {
                    JSONObject item = json.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", item.getString("type"));
                    map.put("url", item.getString("url"));
                    map.put("name", item.getString("name"));
                    files.add(map);
                }
            } catch (JSONException e) {
                // getString throws when a key is missing, which ends parsing: files parsed before
                // the bad entry stay in the list, e.g. three entries whose second lacks name give
                // a one-entry list.
                e.printStackTrace();
            }
        }
        mFileList.setAdapter(new FileListAdapter(getActivity(), files));
        mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Overwrites msgUrl on the shared message object itself before that object is put
                // in the intent.
                mMessage.setMsgUrl(files.get(position).get("url"));
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                intent.putExtra("message", mMessage);
                AppManager.getAppManager().startActivity(getActivity(), intent, mMessage.getTitle());
            }
        });
    }
}
