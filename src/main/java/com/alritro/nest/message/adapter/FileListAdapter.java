/*
 * Shows a list of files, each given as a map whose name entry supplies both the label and, through
 * DocumentUtils.getFileIcon, the icon. Rows are inflated once and then reused, with a ViewHolder
 * stored in the view's tag.
 */
package com.alritro.nest.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.rmad.R;

import java.util.HashMap;
import java.util.List;

/**
 * 文件列表Adapter
 */
public class FileListAdapter extends ArrayAdapter<HashMap<String, String>> {
    private LayoutInflater inflater;
    private Context context;

    public FileListAdapter(Context context, List<HashMap<String, String>> list) {
        super(context, 0, list);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> file = getItem(position);
        ViewHolder holder = null;
        // A reused row skips inflation and view lookups, and its holder is read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_file_list, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.message_file_list_icon);
            holder.name = (TextView) convertView.findViewById(R.id.message_file_list_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image.setImageResource(DocumentUtils.getFileIcon(context, file.get("name")));
        // A missing name is shown as an empty label.
        holder.name.setText(file.get("name") == null ? "" : file.get("name"));

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView name;
    }
}
