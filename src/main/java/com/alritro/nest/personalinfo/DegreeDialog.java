/*
 * Shows a frameless, untitled dialog for picking one degree from a string array passed in the
 * arguments, offering the same items both in a wheel and in a list. The views are looked up in
 * onCreateView and filled in onActivityCreated, so the adapter and the wheel items exist only
 * after that second step. A wheel selection and a list tap both overwrite selectedDegree, and the
 * finish button dismisses the dialog and then hands that value to the listener set through
 * setDegreeDialogListener.
 */
package com.alritro.nest.personalinfo;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.personalinfo.view.WheelView;
import com.alritro.rmad.R;

import java.util.Arrays;

/**
 * 描述：个人资料-修改学历
 */
public class DegreeDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private WheelView wheel_view;
    private ListView listView;

    /**
     * Last chosen degree. It stays empty until the wheel reports a selection or a list row is
     * tapped, and whichever of the two happens last wins.
     */
    private String selectedDegree = "";
    private ArrayAdapter<String> adapter;
    
    /**
     * Must be set before the finish button is pressed, because onClick calls it without a null
     * check.
     */
    private DegreeDialogListener dialogListener;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        setStyle(STYLE_NO_FRAME, R.style.ExpandDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_personal_info_degree, container, false);

        view.findViewById(R.id.dialog_personal_info_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_personal_info_finish).setOnClickListener(this);
        wheel_view = (WheelView) view.findViewById(R.id.dialog_personal_info_wheel_view);
        listView = (ListView) view.findViewById(R.id.dialog_personal_info_list);
        listView.setOnItemClickListener(this);


        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing key makes getInt return 0, so the wheel starts at the first item unless a
        // nonzero index was passed.
        int selectedIndex = 0;
        if (getArguments() != null) {
            if (getArguments().getInt("selectedIndex") != 0) {
                selectedIndex = getArguments().getInt("selectedIndex");
            }

            // Without a degree array both views stay empty and the adapter stays null.
            if (getArguments().getStringArray("degree") != null) {
                String[] items = getArguments().getStringArray("degree");
                if (items != null) {
                    adapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, items);
                    listView.setAdapter(adapter);

                    wheel_view.setOffset(1);
                    wheel_view.setItems(Arrays.asList(items));
                    wheel_view.setSeletion(selectedIndex);
                    wheel_view.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int selectedIndex, String item) {
                            NSMeapLogger.i("selectedIndex :: " + selectedIndex + ", item :: " + item);
                            selectedDegree = item;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_personal_info_cancel:
                dismiss();
                break;

            case R.id.dialog_personal_info_finish:
                // Dismisses first and reports afterwards; the listener receives the empty string
                // when nothing was chosen.
                dismiss();
                dialogListener.finish(selectedDegree);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the same array the wheel shows, so a list position and a wheel position name
        // the same degree.
        String selectedDegree = adapter.getItem(position);

        this.selectedDegree = selectedDegree;
        
    }
    
    /*
     * 选择完成后回调所选学历
     * **/
    public interface DegreeDialogListener{
    	public void finish(String selectedDegree);
    }
    
    public void setDegreeDialogListener(DegreeDialogListener dialogListener2){
    	this.dialogListener=dialogListener2;
    }
}
