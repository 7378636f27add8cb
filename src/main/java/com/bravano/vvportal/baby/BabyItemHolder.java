/*
 * Holds one RecyclerView row that shows the current baby profile from
 * BaseApplication.instance.babyProfile: a gender-based avatar, the name and the age in months. The
 * row also has two buttons that post events on the default EventBus to open the growth record and
 * ability screens. Views are looked up once in the constructor, while bindData reads the shared
 * profile on every call and does nothing when none has been loaded.
 */
package com.bravano.vvportal.baby;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.baby.event.BabyAbilityShowEvent;
import com.bravano.vvportal.baby.event.BabyGrowthRecordShowEvent;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.util.ClickGuard;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class BabyItemHolder extends RecyclerView.ViewHolder {

    private CircleImageView avatarView;
    private TextView nameText;
    private TextView monthText;
    private View growthButton;
    private View abilityButton;


    public BabyItemHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * Each id must exist in the row layout; otherwise findViewById leaves the field null and
     * bindData fails on first use.
     */
    private void bindViews(View view) {
        ImageView ivAbility = view.findViewById(R.id.iv_baby_ability);
        abilityButton = view.findViewById(R.id.btn_baby_ability);

        ImageView ivGrowth = view.findViewById(R.id.iv_baby_growth);
        growthButton = view.findViewById(R.id.btn_baby_growth);

        monthText = view.findViewById(R.id.tv_rec_baby_month);
        nameText = view.findViewById(R.id.tv_rec_baby_name);
        avatarView = view.findViewById(R.id.iv_rec_baby);

    }

    public void bindData() {
        // The profile is read at bind time, so rebinding after a new profile is loaded picks up
        // the new values.
        BabyInfo babyInfo = BaseApplication.instance.babyProfile;
        if (babyInfo == null) {
            return;
        }

        //头像
        String _html = ImageHelper.getUserHtmlUrl();
        // Any gender other than 1, including an unset 0, gets the girl mipmap, because only isBoy
        // is tested. avatarView is passed in both view positions.
        ImageHelper.loadImage(babyInfo.isBoy() ? R.mipmap.ic_baby_boy : R.mipmap.ic_baby_girl, avatarView, avatarView, _html);

        //姓名
        nameText.setText(babyInfo.name);

        //月份
        monthText.setText(babyInfo.isFullTerm() ? BaseApplication.instance.getString(R.string.baby_month_normal, babyInfo.monthsOld) : BaseApplication.instance.getString(R.string.baby_month, babyInfo.monthsOld));

        // The month label string is chosen by isFullTerm: baby_month_normal for 37 or more weeks,
        // baby_month otherwise, both formatted with monthsOld.
        ViewHelper.prepareButton(growthButton);
        ViewHelper.prepareButton(abilityButton);

        // Listeners are set again on each bindData call and replace the earlier ones.
        // ClickGuard.isFastClick drops rapid repeat taps before any event is posted.
        growthButton.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            EventBus.getDefault().post(new BabyGrowthRecordShowEvent());
        });

        abilityButton.setOnClickListener(v -> {
            if (ClickGuard.isFastClick()) return;
            EventBus.getDefault().post(new BabyAbilityShowEvent());
        });

    }
}
