/*
 * A settings screen for the slide show. It picks which of three slide images appear, the slide
 * interval, and a sign flag, all kept in Pref. onCreateView maps the widgets and sets the action
 * bar title, then setData loads the saved values into the checkboxes and the spinner. Save runs
 * setDelay, which writes the image numbers as a comma-separated list and the interval as both a
 * number and the full spinner label. SlideShowFragment reads these values back.
 */
package com.cynelix.customer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.cynelix.customer.R;
import com.cynelix.customer.utils.AlertUtils;
import com.cynelix.customer.utils.Pref;

import java.util.Arrays;
import java.util.List;

public class SlideShowSettingsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View rootView;
    ActionBar ab;
    Spinner spSlideTiming;
    private String slideTiming;
    private CheckBox cbSign;
    Button btnSave;
    CheckBox cbImage1, cbImage2, cbImage3;

    public SlideShowSettingsFragment() {
    }

    public static SlideShowSettingsFragment newInstance(String param1, String param2) {
        SlideShowSettingsFragment fragment = new SlideShowSettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_slide_show_settings, container, false);
        mappingWidget(rootView);
        setData();
        return rootView;
    }

    private void setData() {
        cbSign.setChecked(Pref.getValueboolean(getActivity(), getString(R.string.pref_sign), false));
        List<String> listTime = Arrays.asList(getResources().getStringArray(R.array.slide_timing));
        // The stored unit is the full spinner label, so its index in the slide_timing array is the
        // spinner position to restore.
        int pos = listTime.indexOf(Pref.getValue(getActivity(), getString(R.string.pref_time_delay_unit), "10 Sec"));
        spSlideTiming.setSelection(pos);

        String imgStr = Pref.getValue(getActivity(), getString(R.string.pref_img_number), "");
        String[] list = null;
        if (!imgStr.isEmpty()) {
            list = imgStr.split(",");
        }
        // With nothing saved, the checkboxes keep the states the layout gives them.
        if (list != null && list.length != 0) {
            cbImage1.setChecked(false);
            cbImage2.setChecked(false);
            cbImage3.setChecked(false);
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals("1")) {
                    cbImage1.setChecked(true);
                } else if (list[i].equals("2")) {
                    cbImage2.setChecked(true);
                } else if (list[i].equals("3")) {
                    cbImage3.setChecked(true);
                }
            }
        }
    }

    private void mappingWidget(View rootView) {
        ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setTitle(getContext().getString(R.string.title_slide_show_settings));

        spSlideTiming = rootView.findViewById(R.id.spSlideTiming);
        // A first selection; setData runs right after and replaces it with the saved position.
        spSlideTiming.setSelection(1);
        btnSave = rootView.findViewById(R.id.btnSave);
        cbImage1 = rootView.findViewById(R.id.cbImage1);
        cbImage2 = rootView.findViewById(R.id.cbImage2);
        cbImage3 = rootView.findViewById(R.id.cbImage3);
        cbSign = rootView.findViewById(R.id.cbSign);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDelay();
            }
        });
    }

    /**
     * Builds the image list from the checkboxes: checking 1 and 3 gives "1,3,", and the trailing
     * comma is then cut to leave "1,3".
     */
    private void setDelay() {
        StringBuilder result = new StringBuilder();
        if (cbImage1.isChecked()) {
            result.append("1");
            result.append(",");
        }
        if (cbImage2.isChecked()) {
            result.append("2");
            result.append(",");
        }
        if (cbImage3.isChecked()) {
            result.append("3");
            result.append(",");
        }


        String newStr = result.toString();
        // With no image checked, only an alert is shown; timing and the sign flag are not saved
        // either.
        if (newStr.isEmpty()) {
            AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.plz_select_one_img)).show();
        } else {
            // Every append adds a comma after its digit, so a non-empty result always ends with
            // one.
            if (newStr.substring(newStr.length() - 1, newStr.length()).equals(",")) {
                newStr = newStr.substring(0, newStr.length() - 1);
            }
            Log.d("result", "::" + newStr);
            Pref.setValue(getActivity(), getString(R.string.pref_img_number), newStr);
            // The first two characters of the label, trimmed, are the number: "30 Sec" gives "30"
            // and "5 Min" gives "5". SlideShowFragment parses this value as a long.
            slideTiming = spSlideTiming.getSelectedItem().toString().substring(0, 2).trim();
            Log.d("slideTiming", "::" + slideTiming);
            Pref.setValue(getActivity(), getString(R.string.pref_time_delay), slideTiming);
            // The full label is stored too: SlideShowFragment looks in it for "Sec" or "Min", and
            // setData matches it to restore the spinner.
            Pref.setValue(getActivity(), getString(R.string.pref_time_delay_unit), spSlideTiming.getSelectedItem().toString());
            AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.save_setting)).show();

            // The sign flag is saved only in this branch, after the confirmation alert is shown.
            Pref.setValueboolean(getActivity(),getString(R.string.pref_sign),cbSign.isChecked());
        }
    }
}
