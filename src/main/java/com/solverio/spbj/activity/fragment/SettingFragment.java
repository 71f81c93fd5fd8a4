/*
 * Camera settings page with three switches whose states are saved through PreferenceConfig.
 * initializeView sets up the title bar and a back button that finishes the host activity. It also
 * gives each switch a listener that writes its new state under a fixed key. initData sets the
 * status bar to full view with dark text, then loads the stored values into the switches. The
 * switches are looked up in initializeView, so initData needs it to have run first.
 */
package com.solverio.spbj.activity.fragment;

import android.view.View;
import android.widget.FrameLayout;

import com.suke.widget.SwitchButton;
import com.solverio.spbj.R;
import com.thl.waterframe.base.BaseAppFragment;
import com.thl.waterframe.config.PreferenceConfig;
import com.lanrevan.tino_statusbar.StatusBarUtils;

public class SettingFragment extends BaseAppFragment {
    FrameLayout titleBackFrameLayout;

    /**
     * Switch fields; the keys they save under are not always named like the field.
     */
    SwitchButton tb_save_self;
    SwitchButton tb_save_silence;
    SwitchButton tb_save_flash;

    @Override
    public void initializeView() {
        super.initPubTitleBar(getString(R.string.my_fun_3), true);
        titleBackFrameLayout = rootView.findViewById(R.id.fl_title_back);

        tb_save_self = rootView.findViewById(R.id.tb_save_self);
        tb_save_silence = rootView.findViewById(R.id.tb_save_silence);
        tb_save_flash = rootView.findViewById(R.id.tb_save_flash);

        titleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        tb_save_self.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Each toggle saves at once. There is no separate save step.
                PreferenceConfig.setKeyValue("tag_save_self",isChecked);
            }
        });

        tb_save_silence.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // This switch saves under "tag_take_silence", not a key matching its field name.
                PreferenceConfig.setKeyValue("tag_take_silence",isChecked);
            }
        });

        tb_save_flash.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                PreferenceConfig.setKeyValue("tag_take_flash",isChecked);
            }
        });
    }

    @Override
    public void initData() {
        StatusBarUtils.setFullView(getActivity()).setTextBlack(true);

        // Each switch is restored from the same key its listener writes.
        tb_save_self.setChecked(PreferenceConfig.getKeyValue("tag_save_self",boolean.class));
        tb_save_silence.setChecked(PreferenceConfig.getKeyValue("tag_take_silence",boolean.class));
        tb_save_flash.setChecked(PreferenceConfig.getKeyValue("tag_take_flash",boolean.class));

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int thisLayoutResourceId() {
        // Layout inflated by the base fragment for this page.
        return R.layout.fragment_setting_camera;
    }


}
