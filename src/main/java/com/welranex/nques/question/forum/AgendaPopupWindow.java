/*
 * Shows a full-screen popup with one agenda's details: its title, time range, attendee rows, a
 * grid of image and video attachments and a list of the other attachments. The caller must call
 * show() first, which dims the host activity and puts the view controller into its loading state.
 * Later, loadDataSuccess() or loadDataError() delivers the request result, and each does nothing
 * unless the popup is still showing. Two RecyclerView adapters read shared fields: the attendee
 * list reads mAgenda and the document list reads mFiles. So loadDataSuccess updates those fields
 * and then notifies the adapters.
 */
package com.welranex.nques.question.forum;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.MediaFile;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaUserDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.question.R;
import com.welranex.nques.question.forum.detail.NineSquareGridLayoutView4;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.RecyclerViewHelper.BindViewHolderProxy;
import com.welranex.widget.recyclerview.RecyclerViewHelper.Counter;
import com.welranex.widget.recyclerview.RecyclerViewHelper.ListCounter;
import com.welranex.widget.recyclerview.RecyclerViewHelper.WelranexAdapter;
import com.welranex.widget.recyclerview.RecyclerViewHelper.WelranexAdapter.OnItemClickListener;
import com.welranex.widget.recyclerview.RecyclerViewHelper.WelranexViewHolder;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AgendaPopupWindow extends PopupWindow {

    /**
     * Attendee type code that gets the "Speaker: " label; every other type value, POSTER_TYPE
     * included, gets "Poster: ".
     */
    private static final int SPEECH_TYPE = 2;
    private static final int POSTER_TYPE = 3;

    private View mContentView;
    private Context mContext;
    private ViewController mViewController;

    private RecyclerView mRvAgenda;
    private RecyclerView mRvFile;
    private NineSquareGridLayoutView4 mNsgView;
    private TextView mTvAgendaName;
    private TextView mTvAgendaTime;
    private RecyclerViewHelper.WelranexAdapter mDetailAdapter;
    private WelranexAdapter mFileAdapter;

    /**
     * Null until loadDataSuccess runs; the attendee Counter reports zero while it is null, so the
     * attendee list binds no rows before data arrives.
     */
    private AgendaDto mAgenda;
    /**
     * Non-media attachments for the document list. loadDataSuccess clears and refills this list in
     * place rather than replacing it, so the list passed to ListCounter and the one read in
     * onBindView and onItemClick stay the same object.
     */
    private List<RemoteFile> mFiles = new ArrayList<>();

    public AgendaPopupWindow(Context context) {
        mContext = context;
        mContentView = LayoutInflater
            .from(context)
            .inflate(R.layout.nq_popup_agenda_detail, null, false);
        // Full-screen, focusable popup on a transparent background. With INPUT_METHOD_NEEDED and
        // SOFT_INPUT_ADJUST_RESIZE, the content is resized rather than covered when the keyboard
        // opens.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);

        mViewController = mContentView.findViewById(R.id.view_controller);
        mRvAgenda = mContentView.findViewById(R.id.rv_agenda);
        mRvFile = mContentView.findViewById(R.id.rv_file);
        mNsgView = mContentView.findViewById(R.id.nsgView);
        mTvAgendaName = mContentView.findViewById(R.id.tv_agenda_name);
        mTvAgendaTime = mContentView.findViewById(R.id.tv_agenda_time);
        mDetailAdapter = RecyclerViewHelper.quickInitRecyclerView(
            mRvAgenda,
            LinearLayoutManager.VERTICAL,
            R.layout.nq_item_forum_new_agenda,
            new Counter() {
                @Override
                public int size() {
                    return mAgenda != null && mAgenda.getAttendees() != null ?
                        mAgenda.getAttendees().size() : 0;
                }
            },
            10,
            0,
            new BindViewHolderProxy() {
                @Override
                public void onBindView(int position, WelranexViewHolder welranexViewHolder) {
                    // mAgenda is read without a null check here; rows are bound only for positions
                    // below size(), which is 0 while mAgenda or its attendee list is null.
                    AgendaUserDto data = mAgenda.getAttendees().get(position);
                    CircleImageView civAvatar = welranexViewHolder.findView(R.id.civ_avatar);
                    TextView tvTopic = welranexViewHolder.findView(R.id.tv_title);
                    TextView tvTime = welranexViewHolder.findView(R.id.tv_time);
                    TextView tvType = welranexViewHolder.findView(R.id.tv_type);
                    TextView tvName = welranexViewHolder.findView(R.id.tv_name);
                    TextView tvBrief = welranexViewHolder.findView(R.id.tv_brief);
                    tvTopic.setText(data.getTopic());
                    tvTime.setText(
                        DateUtils.getFormatDuration(data.getStartDT(), data.getEndDT()));
                    tvName.setText(data.getName());
                    tvBrief.setText(data.getIntroduction());
                    if (data.getType() == SPEECH_TYPE) {
                        tvType.setText("Speaker: ");
                    } else {
                        tvType.setText("Poster: ");
                    }
                    // Checked after setText, so a null or an empty introduction both give length 0
                    // and hide the brief's parent. Rows are recycled, so the show branch is needed
                    // to undo a hide left by an earlier binding.
                    if (tvBrief.length() == 0) {
                        ViewUtils.hideParent(tvBrief);
                    } else {
                        ViewUtils.showParent(tvBrief);
                    }
                    GlideSDK.showUserHeadPortrait(mContext, civAvatar, data.getAvatarUrl());
                    // The avatar's parent view, not the avatar itself, gets the click that opens
                    // this attendee's profile.
                    Utils.clickToSeeUserProfile((View) civAvatar.getParent(),
                        data.getUserId());

                }
            });
        mFileAdapter = RecyclerViewHelper.quickInitRecyclerView(
            mRvFile,
            LinearLayoutManager.VERTICAL,
            R.layout.common_item_document,
            new ListCounter(mFiles),
            8,
            0,
            new BindViewHolderProxy() {
                @Override
                public void onBindView(int position, WelranexViewHolder viewHolder) {
                    RemoteFile remoteFile = mFiles.get(position);
                    TextView tvDocName = viewHolder.findView(R.id.tv_doc_name);
                    ImageView ivDocType = viewHolder.findView(R.id.iv_doc_type);
                    tvDocName.setText(remoteFile.getFileName());
                    // The icon is picked from the file name, the same key MediaFile uses to sort
                    // attachments in loadDataSuccess.
                    ivDocType.setImageResource(Utils.getIconRes(remoteFile.getFileName()));
                }
            });
        mFileAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions index mFiles, which holds only the non-media attachments, so grid
                // items never reach this handler.
                RemoteFile remoteFile = mFiles.get(position);
                Utils.clickAttachFileEvent((Activity) mContext, remoteFile);
            }
        });
        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns at once if already showing, so dimming and loading run only once per opening. It
     * must precede loadDataSuccess and loadDataError, which ignore their input unless the popup is
     * showing.
     */
    public void show(View view) {
        if (isShowing()) {
            return;
        }
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Dims the host activity window to 60% opacity, and the dismiss listener below sets it
            // back to 1.0. Each show sets a new listener, which replaces the previous one rather
            // than adding another.
            layoutParams.alpha = 0.6f;
            window.setAttributes(layoutParams);
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mContext instanceof Activity) {
                    Window window = ((Activity) mContext).getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.alpha = 1.0f;
                    window.setAttributes(layoutParams);
                }
            }
        });
        // Puts the controller into its loading state; loadDataSuccess moves it to show and
        // loadDataError to error.
        mViewController.load();
    }

    /**
     * Results that arrive after dismissal are dropped. The grid and the document list are cleared
     * before refilling, so repeated calls don't pile up files.
     */
    public void loadDataSuccess(AgendaDto agendaDto) {
        if (!isShowing()) {
            return;
        }
        mViewController.show();
        mAgenda = agendaDto;
        // Notified right after mAgenda is set so the attendee Counter now reports the new list's
        // size.
        mDetailAdapter.notifyDataSetChanged();
        List<RemoteFile> remoteFiles = mAgenda.getFileInfos();
        mFiles.clear();
        mNsgView.clear();
        mTvAgendaName.setText(agendaDto.getTitle());
        mTvAgendaTime
            .setText(DateUtils.getFormatDuration(agendaDto.getStartDT(), agendaDto.getEndDT()));
        if (remoteFiles != null) {
            // images and videos go to the grid, other files to the document list
            for (RemoteFile fileInfo : remoteFiles) {
                if (MediaFile.isVideoFileType(fileInfo.getFileName()) ||
                    MediaFile.isImageFileType(fileInfo.getFileName())) {
                    mNsgView.put(fileInfo);
                } else {
                    mFiles.add(fileInfo);
                }
            }
            mNsgView.notifyToRefresh();
            mFileAdapter.notifyDataSetChanged();
        }
        // Each section is hidden by its own count. With null fileInfos, both were just cleared and
        // not refilled, so both parents are hidden.
        if (mNsgView.getCount() == 0) {
            ViewUtils.hideParent(mNsgView);
        } else {
            ViewUtils.showParent(mNsgView);
        }
        if (mFiles.size() == 0) {
            ViewUtils.hideParent(mRvFile);
        } else {
            ViewUtils.showParent(mRvFile);
        }
    }

    /**
     * Switches to the error state only while showing. Nothing is cleared, so data bound by an
     * earlier success stays in the views.
     */
    public void loadDataError() {
        if (isShowing()) {
            mViewController.error();
        }
    }
}
