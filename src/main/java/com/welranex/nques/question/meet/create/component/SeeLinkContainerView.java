/*
 * A row with a label, an icon and a separate face marker, all inflated from one layout. Each
 * setter writes straight to its view, and showFaceIcon switches the marker between visible and
 * invisible.
 */
package com.welranex.nques.question.meet.create.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welranex.nques.question.R;

public class SeeLinkContainerView extends FrameLayout {
    private TextView  mTvName;
    private ImageView mIvIcon;
    private ImageView mIvFace;
    
    public SeeLinkContainerView(@NonNull Context context) {
        super(context);
        init();
    }
    
    public SeeLinkContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SeeLinkContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nq_item_see_meet_link_view, this);
        mTvName = view.findViewById(R.id.tv_name);
        mIvIcon = view.findViewById(R.id.iv_icon);
        mIvFace = view.findViewById(R.id.iv_face);
    }
    
    public void setText(String text) {
        mTvName.setText(text);
    }
    
    public void setIcon(int icon) {
        mIvIcon.setImageResource(icon);
    }
    
    /**
     * INVISIBLE, not GONE, keeps the marker's space reserved, so the rest of the row does not
     * shift when it is toggled.
     */
    public void showFaceIcon(boolean contain) {
        if (contain) {
            mIvFace.setVisibility(VISIBLE);
        } else {
            mIvFace.setVisibility(INVISIBLE);
        }
    }
}
