/*
 * Toggles an EditText between masked and plain-text password display when its ImageView is tapped.
 * The image's tag records the current state, and each click switches to the other one.
 */
package com.welranex.nques.user;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 用于处理密码隐藏或显示的类
 */
public class EyeController {

    /**
     * The tag means "text currently shown"; INVISIBLE means the text is masked.
     */
    private static final int VISIBLE = 0;  //明文状态（睁眼图标）的tag
    private static final int INVISIBLE = 1;  //密文状态（闭眼图标）的tag
    private static final int VISIBLE_IMAGE_DRAWABLE = R.drawable.user_see_password_eye_icon;//睁眼图标
    private static final int INVISIBLE_IMAGE_DRAWABLE = R.drawable.user_see_password_close_eye_icon;//闭眼图标

    private EditText editText;

    private ImageView imageView;

    public EyeController(EditText editText, ImageView imageView) {
        this.editText = editText;
        this.imageView = imageView;
    }

    /**
     * Starts masked, because openEye sets the password transformation and tags the image
     * INVISIBLE. Clicks then alternate between the two states; an image with no tag ignores
     * clicks.
     */
    public void init() {
        openEye();
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 根据tag判断，选择闭眼还是睁眼状态。
                if (imageView.getTag() != null && (int) imageView.getTag() == VISIBLE) {
                    openEye();
                } else if (imageView.getTag() != null && (int) imageView.getTag() == INVISIBLE) {
                    closeEye();
                }
            }

        });
    }

    /**
     * Shows the text in plain form and tags the image VISIBLE, so the next click masks it again
     * through openEye.
     */
    public void closeEye() {
        imageView.setTag(VISIBLE);
        imageView.setImageResource(VISIBLE_IMAGE_DRAWABLE);
        //变成明文
        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        //保持光标
        editText.setSelection(editText.getText().length());
    }

    public void openEye() {
        imageView.setTag(INVISIBLE);
        imageView.setImageResource(INVISIBLE_IMAGE_DRAWABLE);
        //变成密文
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //保持光标
        editText.setSelection(editText.getText().length());
    }
}
