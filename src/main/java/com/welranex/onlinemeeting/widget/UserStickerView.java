/*
 * Labels a video tile with the user's name, a role tag and a microphone icon. bindValue fills
 * these from a VideoPools.Video. It picks a host label, a guest label or no tag by checking, in
 * that order, the meeting creator, the AUTH_ORGANIZER authorization, the cartoon-user check and
 * the account and pull-stream state. It then updates the mic icon from the mute state and volume.
 * Finally it makes the whole view transparent when both name and tag are empty.
 */
package com.welranex.onlinemeeting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.core.utils.StringUtils;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.core.VideoPools;

public class UserStickerView extends FrameLayout {
    private TextView tvName;
    private TextView tvHost;
    private ImageView ivMic;
    private Context context;

    public UserStickerView(Context context) {
        this(context,null);
    }

    public UserStickerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UserStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context,R.layout.online_meeting_layout_user_sticker,this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up here, so bindValue relies on onFinishInflate having run.
        tvName = findViewById(R.id.tv_name);
        tvHost = findViewById(R.id.tv_host);
        ivMic = findViewById(R.id.iv_mic);
    }

    public void bindValue(VideoPools.Video video){
        tvName.setText(StringUtils.standardPrint(video.getUserName()));
        // The first matching branch wins. The creator branch needs a non-empty account, a known
        // creator, and that creator's id equal to the account.
        if (!StringUtils.isEmpty(video.getUserAccount())
                && LivingParams.getInstance().getCreator() != null
                && video.getUserAccount().equals(LivingParams.getInstance().getCreator().getId())) {
            //会议创建者
            setHost(context.getString(R.string.host));
        } else if (VideoPools.hasAuthorization(video.getAuth(), LivingParams.AUTH_ORGANIZER)) {
            setHost(context.getString(R.string.host));
        } else if (VideoPools.isComicUser(video.getUid())) {
            //代表是一个卡通用户
            setHost(null);
        } else if (StringUtils.isEmpty(video.getUserAccount()) && !video.isPullStream()) {
            setHost(null);
        }else{
            //账号非空或能接收推流，标记为来宾
            setHost(context.getString(R.string.guest));
        }

        updateMicView(video.getMicState(), video.volume);
        // Alpha 0 hides the tile's label while the view keeps its place in the layout.
        if(tvName.getText().length()==0
                && tvHost.getText().length()==0){
            setAlpha(0f);
        }else{
            setAlpha(1f);
        }
    }

    /**
     * An empty or null label clears the text and hides the tag, and that empty text then counts
     * toward the transparency check in bindValue.
     */
    private void setHost(String label) {
        if(StringUtils.isEmpty(label)){
            tvHost.setText("");
            tvHost.setVisibility(View.GONE);
        }else{
            tvHost.setText(label);
            tvHost.setVisibility(View.VISIBLE);
        }
    }

    private void updateMicView(int micState, int volume) {
        // State 1 shows the mute icon. Any other state first hides the icon and may then show a
        // volume-level drawable instead.
        if(micState == 1){
            ivMic.setVisibility(View.VISIBLE);
            ivMic.setImageResource(R.drawable.online_meeting_volumn_size_mute);
        }else{
            ivMic.setVisibility(View.GONE);
            ivMic.setImageDrawable(null);
            if(volume > 0){
                // Volume 128 gives 50 percent and level 10, so online_meeting_volume_size_10 is
                // shown. Volume 255 gives 100 and level 20, capped at 13. Volume 25 or less gives
                // a level below 2, so the icon stays hidden.
                int level = (int)(1f*volume/255*100);
                level= level > 100 ? 100 : level;
                level = level / 5;
                level = level > 13 ? 13 : level;
                if(level >= 2){
                    ivMic.setVisibility(View.VISIBLE);
                    String name = "online_meeting_volume_size_" + level;
                    // The drawable is found by name at run time, so drawables for levels 2 through
                    // 13 must exist under that naming pattern.
                    int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                    ivMic.setImageResource(resId);
                }
            }
        }
    }
}
