/*
 * A bottom-anchored action menu for a list item, with Edit, an optional Delete and Cancel entries.
 * The owner calls showDialog with the item position, which is kept in editPosition. Tapping Edit
 * or Delete dismisses the dialog and then reports that position through CallbackListener.
 * getEditPosition lets a later step, such as a delete confirmation, read the same position back.
 */
package com.welranex.nques.question.meet.list;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welranex.nques.question.R;

public class ItemEditDialog extends Dialog implements View.OnClickListener {

    private CallbackListener callbackListener;
    private boolean showDelete;

    private TextView mDeleteView;
    private View mDeleteViewLine;

    /**
     * Position passed to the last showDialog call; it is 0 until then.
     */
    private int editPosition;

    public ItemEditDialog(Context context, boolean showDelete, CallbackListener callbackListener) {
        super(context);
        setContentView(R.layout.common_item_edit_dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window is full width, as tall as its content and pinned to the bottom edge. The
        // transparent, padding-free decor view lets the layout's own background reach the screen
        // edges.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Both fields are set before initView, which reads showDelete to show or hide the Delete
        // row and its divider.
        this.showDelete = showDelete;
        this.callbackListener = callbackListener;
        initView();
    }

    private void initView() {
        mDeleteView = findViewById(R.id.tv_delete);
        mDeleteView.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        mDeleteViewLine = findViewById(R.id.view_delete_line);
        mDeleteViewLine.setVisibility(showDelete ? View.VISIBLE : View.GONE);

        findViewById(R.id.tv_edit).setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_cancel == v.getId()) {
            dismiss();

        } else if (R.id.tv_edit == v.getId()) {
            // Cancel only dismisses. Edit and Delete dismiss first, then notify the listener if
            // one is set.
            dismiss();
            if (callbackListener != null) {
                callbackListener.onEdit(editPosition);
            }
        } else if (R.id.tv_delete == v.getId()) {
            dismiss();
            if (callbackListener != null) {
                callbackListener.onDelete(editPosition);
            }
        }
    }

    public void showDialog(int editPosition) {
        this.editPosition = editPosition;
        show();
    }

    public int getEditPosition() {
        return editPosition;
    }

    /**
     * Replaces the listener given to the constructor. With null, Edit and Delete only close the
     * dialog.
     */
    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public interface CallbackListener {
        void onEdit(int position);

        void onDelete(int position);
    }
}
