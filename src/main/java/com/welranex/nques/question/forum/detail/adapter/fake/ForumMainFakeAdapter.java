/*
 * Fills the single row of a forum or meeting detail screen. getCount always reports one item, and
 * bindView fills one inflated layout from the ForumDto given to setData. It also reads state that
 * callers push in through setters: meeting flags, conference status, recordings, members, trace
 * records and listeners. Most setters only store a value, so callers set state and then rebind the
 * row; setRecordVideoCoverAndDuration is the only setter that triggers a rebind itself. A Baidu
 * map view is built once in the constructor and reused across binds, so the host must forward
 * onResume, onPause and onDestroy to it. URL, address and file taps open one shared bubble popup
 * with nine text slots.
 */
package com.welranex.nques.question.forum.detail.adapter.fake;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hjq.toast.ToastUtils;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.AppUtils;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.MediaFile;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.map.MapActivity;
import com.welranex.map.MapUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaUserDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AttendDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.OrganizerDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.UserInfoBean;
import com.welranex.nques.common.datamodel.http.dto.ques.trace.TraceDto;
import com.welranex.nques.common.datamodel.http.dto.rt.Channel;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.WebActivity;
import com.welranex.nques.question.R;
import com.welranex.nques.question.forum.detail.MemberActivity;
import com.welranex.nques.question.forum.detail.NineSquareGridLayoutView4;
import com.welranex.nques.question.forum.detail.RecordFileActivity;
import com.welranex.nques.question.forum.detail.VideoDecodeHelper;
import com.welranex.nques.question.forum.view.BubblePopupWindow;
import com.welranex.nques.question.meet.create.childeditor.agenda.SingleAgendaValue;
import com.welranex.nques.question.meet.create.component.SeeAgendaContainerView;
import com.welranex.nques.question.meet.create.component.SeeAllMemberView;
import com.welranex.nques.question.meet.create.component.SeeFileContainerView;
import com.welranex.nques.question.meet.create.component.SeeLinkContainerView;
import com.welranex.nques.question.meet.create.component.SeeMemberView;
import com.welranex.widget.line.WelranexLine;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Forum详情 主页面
 *
 * <p>
 * 只有1个元素, 1个view
 * </p>
 */
public class ForumMainFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {

    /**
     * These are the values setConferenceStatus expects. For non-webinar items, bindView maps each
     * one to a status text; any other value leaves the status text hidden.
     */
    public final static int CONFERENCE_UPCOMING_STATUS = 0;
    public final static int CONFERENCE_IN_PROGRESS_STATUS = 1;
    public final static int CONFERENCE_ENDED_STATUS = 2;

    /**
     * getCount returns this constant whatever mData holds, so the adapter always adds exactly one
     * row.
     */
    private static final int TOP_ITEM_COUNT = 1;
    /**
     * This is the number of text slots in the bubble popup. initBubblePopupWindow looks up the
     * views named tv_content0 through tv_content8, and the show methods index slots by this range.
     */
    private static final int BUBBLE_SIZE = 9;

    private Context mContext;
    private ForumDto mData;
    private OnEventListener mOnEventListener;
    private BubblePopupWindow mBubblePopupWindow;
    private List<TraceDto> mTraceList;
    private TextView[] mTvBubbles;
    /**
     * The Baidu map view is created once in the constructor and moved into map_content on bind.
     * The lifecycle forwarders at the end of the class act on this instance.
     */
    private TextureMapView mMapView;
    /**
     * This is set only when bindView takes the Google map path. The fragment is then added to
     * map_content through the activity's fragment manager.
     */
    private SupportMapFragment mSupportMapFragment;

    /**
     * The donor and attender lists are filled only by addNewDonor and addNewAttender. Each inserts
     * at index 0, so the newest entry comes first.
     */
    private List<AttendDto> mDonors = new ArrayList<>();
    public List<AttendDto> mAttenders = new ArrayList<>();
    /**
     * This holds one of the CONFERENCE_* values. Its default of 0 means upcoming until
     * setConferenceStatus is called.
     */
    private int mConferenceStatus;
    /**
     * This starts as true. Until a caller passes false to setOnlineMeetingError, a webinar shows
     * an empty wait text and no start or join button.
     */
    private boolean mOnlineMeetingError = true;
    private boolean mEnableStartOnlineMeeting = false;
    private boolean mEnableJoinOnlineMeeting = false;
    /**
     * This stays null until setRecordVideoCoverAndDuration is called. While null, bindView shows a
     * blank cover and an empty duration.
     */
    private VideoDecodeHelper.DecodeResult mRecordVideoParams = null;
    private List<String> mRecordVideoUrls = new ArrayList<>();
    private List<Channel.RecordDto> mNewRecordingUrls = new ArrayList<>();
    /**
     * Only the webinar branch of bindView reads this flag, to choose the start or wait text.
     */
    private boolean mIsFirstOnlineMeeting = true;
    private boolean mIsAttended = false;

    /**
     * While null, bindView hides the members view. setAttended also forwards the attended flag to
     * this object only when it is already set.
     */
    private MemberActivity.AllMember mAllMembers;
    /**
     * This is an identity key used as a view tag. It marks the divider that hideLastWelranexLine
     * hid, so the next bind can find that divider again and show it.
     */
    private Object lastWelranexLineKey = new Object();

    /**
     * These callbacks are fired by the donate and attend buttons. With no listener set, taps on
     * those buttons do nothing.
     */
    public interface OnEventListener {
        void donate();

        void attend();
    }

    /**
     * The address row and the map container both call this on tap. If it is not set, the taps are
     * ignored.
     */
    public interface OnShowChooseMapViewListener {
        void showChooseMapView();
    }

    private OnShowChooseMapViewListener mOnShowChooseMapViewListener;

    /**
     * Configures the shared Baidu map: zoom controls are hidden, the view is not clickable, the
     * location layer is off, overlook and rotate gestures are disabled, and the zoom level is 14.
     * The map centre and marker are set later, in bindView.
     */
    public ForumMainFakeAdapter(Context context) {
        mContext = context;
        mMapView = new TextureMapView(context);
        mMapView.showZoomControls(false);
        mMapView.setClickable(false);

        BaiduMap baiduMap = mMapView.getMap();
        baiduMap.setMyLocationEnabled(false);

        UiSettings settings = baiduMap.getUiSettings();
        settings.setOverlookingGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(14f);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    public int getCount() {
        // The count stays fixed even when mData is null. In that case bindView stops after its
        // view lookups, and the row keeps whatever it last showed.
        return TOP_ITEM_COUNT;
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        // The layout is inflated with attachToRoot false because the RecyclerView attaches the
        // item view itself.
        return new RecyclerViewHelper.WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nq_item_forum_main, parent, false));
    }

    @Override
    public void bindView(RecyclerViewHelper.WelranexViewHolder holder, int position) {
        // Every view is looked up before the null check on mData, so a bind with no data still
        // resolves the views but changes none of them.
        RecyclerView rvDonor = holder.findView(R.id.rv_donor);
        RecyclerView rvAttender = holder.findView(R.id.rv_attender);
        RecyclerView rvImageLoad = holder.findView(R.id.rv_img_load);
        RecyclerView rvTrace = holder.findView(R.id.rv_trace);
        TextView tvContent = holder.findView(R.id.tv_content);
        TextView tvStartTime = holder.findView(R.id.tv_start_time);
        TextView tvLocation = holder.findView(R.id.tv_location);
        ImageView ivZoomLink = holder.findView(R.id.iv_zoom_link);
        ImageView ivMicrosoftLink = holder.findView(R.id.iv_microsoft_link);
        ImageView ivOtherNet = holder.findView(R.id.iv_other_net);

        TextView tvCreator = holder.findView(R.id.tv_creator);
        TextView tvOrganizer = holder.findView(R.id.tv_organizer);
        TextView tvDonate = holder.findView(R.id.tv_donate);
        TextView tvAttend = holder.findView(R.id.tv_attend);

        NineSquareGridLayoutView4 nineSquareGrid = holder.findView(R.id.nsgView);
        View groupDonate = holder.findView(R.id.group_donate);
        View groupAttend = holder.findView(R.id.group_attend);
        View groupImageLoad = holder.findView(R.id.group_img_load);
        View groupTrace = holder.findView(R.id.group_trace);

        SeeAllMemberView membersView = holder.findView(R.id.view_members);
        SeeMemberView guestsView = holder.findView(R.id.view_guests);
        SeeMemberView organizersView = holder.findView(R.id.view_organizers);
        SeeAgendaContainerView agendasView = holder.findView(R.id.view_agendas);
        SeeFileContainerView fileView = holder.findView(R.id.file_view);
        SeeLinkContainerView linkContainerView = holder.findView(R.id.link_container_view);
        View addressView = holder.findView(R.id.view_address);
        View recordVideoView = holder.findView(R.id.view_record_video);
        TextView tvVideoName = holder.findView(R.id.tv_video_name);
        ImageView ivRecordCover = holder.findView(R.id.iv_record_cover);
        TextView tvVideoDuration = holder.findView(R.id.tv_video_duration);
        ViewGroup mapContent = holder.findView(R.id.map_content);
        TextView tvStartOnlineMeet = holder.findView(R.id.tv_start_online_meet);
        TextView tvWaitOnlineMeet = holder.findView(R.id.tv_wait_online_meet);
        ImageView ivOnlineMeetingStatus = holder.findView(R.id.iv_online_meeting_status);
        TextView tvOnlineMeetingText = holder.findView(R.id.tv_online_meeting_text);
        View groupMeetStatus = holder.findView(R.id.group_meet_status);

        // Without data there is nothing to fill, so the row stays as it was inflated or as it was
        // last bound.
        if (mData == null) {
            return;
        }

        // These resets run on every bind because the holder may keep state from an earlier bind.
        // Both buttons are hidden and the status bar is set to 54dp. The branches below show at
        // most one button and raise the height to 64dp when a button is shown.
        ViewUtils.showParent(tvStartOnlineMeet);
        tvStartOnlineMeet.setVisibility(View.GONE);
        tvWaitOnlineMeet.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = groupMeetStatus.getLayoutParams();
        lp.height = ViewUtils.dp2px(mContext, 54f);

        // Webinar
        if (mData.getType() == 1) {
            // A type of 1 is a webinar. The flags are checked in this order: error, then start,
            // then join, then wait. For example, if error is false and both start and join are
            // true, the start text is shown. The click handler below checks only the join flag, so
            // that tap still opens the meeting with the start flag set to true.
            tvOnlineMeetingText.setText(mContext.getString(R.string.webinar));
            GlideSDK.show(mContext, ivOnlineMeetingStatus, R.drawable.nq_create_meet_webinar_icon);

            // An error wins over every other flag and shows the wait text with an empty string.
            if (mOnlineMeetingError) {
                tvWaitOnlineMeet.setVisibility(View.VISIBLE);
                tvWaitOnlineMeet.setText("");
            } else if (mEnableStartOnlineMeeting) {
                tvStartOnlineMeet.setVisibility(View.VISIBLE);
                lp.height = ViewUtils.dp2px(mContext, 64f);

                if (mIsFirstOnlineMeeting) {
                    tvStartOnlineMeet.setText(mContext.getString(R.string.meeting_start_status));
                } else {
                    tvStartOnlineMeet.setText(mContext.getString(R.string.meeting_start_status));
                }

            } else if (mEnableJoinOnlineMeeting) {
                // Join shows the same button with the join text, and swaps the icon for the
                // running webinar icon.
                tvStartOnlineMeet.setVisibility(View.VISIBLE);
                lp.height = ViewUtils.dp2px(mContext, 64f);

                tvStartOnlineMeet.setText(mContext.getString(R.string.meeting_join_status));
                GlideSDK.show(mContext, ivOnlineMeetingStatus, R.drawable.nq_create_meet_webinar_running_icon);
            } else {
                // With no error and neither flag set, the wait text appears. It holds the upcoming
                // text on a first meeting and is empty otherwise.
                tvWaitOnlineMeet.setVisibility(View.VISIBLE);
                if (mIsFirstOnlineMeeting) {
                    tvWaitOnlineMeet.setText(mContext.getString(R.string.meeting_upcoming_status));
                } else {
                    tvWaitOnlineMeet.setText("");
                }
            }
        } else {
            // Conference

            tvOnlineMeetingText.setText(mContext.getString(R.string.conference));
            // The icon is reset on every bind, because the in-progress branch replaces it with the
            // running icon.
            GlideSDK.show(mContext, ivOnlineMeetingStatus, R.drawable.nq_create_meet_conference_icon);

            if (mConferenceStatus == CONFERENCE_UPCOMING_STATUS) {
                tvWaitOnlineMeet.setVisibility(View.VISIBLE);
                tvWaitOnlineMeet.setText(mContext.getString(R.string.meeting_upcoming_status));
            } else if (mConferenceStatus == CONFERENCE_IN_PROGRESS_STATUS) {
                tvWaitOnlineMeet.setVisibility(View.VISIBLE);
                tvWaitOnlineMeet.setText(mContext.getString(R.string.meeting_in_progress_status));
                GlideSDK.show(mContext, ivOnlineMeetingStatus, R.drawable.nq_create_meet_webinar_running_icon);
            } else if (mConferenceStatus == CONFERENCE_ENDED_STATUS) {
                tvWaitOnlineMeet.setVisibility(View.VISIBLE);
                tvWaitOnlineMeet.setText(mContext.getString(R.string.meeting_end_status));
            }
        }

        // The tap depends only on the join flag. When it is true, the online meeting screen opens
        // with the start flag as its last argument; otherwise a live_stream_end toast is shown.
        // The cast needs mContext to be an Activity.
        tvStartOnlineMeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnableJoinOnlineMeeting) {
                    Router.OnlineMeetingRouter.goV2OnlineMeeting(
                            (Activity) mContext,
                            mData.getId(),
                            mData.getTitle(),
                            mData.isRequireMicroCard(),
                            mEnableStartOnlineMeeting
                    );

                } else {
                    ToastUtils.show(mContext.getString(R.string.live_stream_end));
                }
            }
        });

        if (mAllMembers == null) {
            membersView.setVisibility(View.GONE);
        } else {
            membersView.setVisibility(View.VISIBLE);
            membersView.setText(mContext.getString(R.string.attendees));
            membersView.setIcon(R.drawable.nq_create_meet_guest_icon);
            membersView.setMembers(mAllMembers.getMembers());
            membersView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member list is read when the tap happens, not at bind time, so a later
                    // setAllMembers changes what the tap opens.
                    MemberActivity.go(mContext, mAllMembers.getMembers());
                }
            });
        }

        // Agenda DTOs are converted again on every bind into the editor's value type, which the
        // agenda view accepts.
        if (DataUtils.isEmpty(mData.getAgendas())) {
            agendasView.setVisibility(View.GONE);
        } else {
            agendasView.setVisibility(View.VISIBLE);
            agendasView.setAgendas(getSingleAgendaValues(mData.getAgendas()));
        }

        // The address section appears only when latitude and longitude are both non-zero and the
        // location text is not empty. For example, a latitude of exactly 0 hides the section even
        // when the text is present.
        if (mData.getLocationLatitudes() != 0 && mData.getLocationLongitudes() != 0 && !StringUtils.isEmpty(mData.getLocation())) {
            ViewUtils.showParent(addressView);
            // A map is inserted only while the container is empty. Later binds with new
            // coordinates do not re-centre an existing map; the else branch below empties the
            // container once the location goes away.
            if (mapContent.getChildCount() == 0) {
                // 1: Google map, otherwise Baidu map
                if (MapUtils.getDefaultMapSdk(mContext) == 1 && mContext instanceof FragmentActivity) {
                    // The Google path is taken only when MapUtils reports 1 and mContext is a
                    // FragmentActivity; otherwise the Baidu view is used. The fragment is added by
                    // container id, so map_content must be in the activity's view hierarchy when
                    // the transaction runs.
                    mSupportMapFragment = SupportMapFragment.newInstance();
                    FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();

                    transaction.add(R.id.map_content, mSupportMapFragment);
                    transaction.commit();

                    // The camera and the marker are set only once the map is ready. They read
                    // mData at that moment, which may be later than the bind.
                    mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(mData.getLocationLatitudes(), mData.getLocationLongitudes()),
                                    14f
                            ));

                            googleMap.addMarker(new MarkerOptions().position(new LatLng(mData.getLocationLatitudes(), mData.getLocationLongitudes()))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.lm_locate_icon))
                            ).showInfoWindow();
                        }
                    });
                } else {
                    // A view can have only one parent, so the shared map view is removed from any
                    // earlier container, such as a recycled row, before it is added here.
                    if (mMapView.getParent() != null) {
                        ((ViewGroup) mMapView.getParent()).removeView(mMapView);
                    }
                    mapContent.addView(mMapView);

                    // The Baidu SDK has its own LatLng type, separate from the Google one imported
                    // above.
                    com.baidu.mapapi.model.LatLng latLng = new com.baidu.mapapi.model.LatLng(mData.getLocationLatitudes(), mData.getLocationLongitudes());
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
                    mMapView.getMap().setMapStatus(mapStatusUpdate);

                    BitmapDescriptor descriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(com.welranex.R.drawable.lm_locate_icon);
                    // The marker uses the locate icon and is shifted by -5dp on the y axis.
                    com.baidu.mapapi.map.MarkerOptions options = new com.baidu.mapapi.map.MarkerOptions().position(latLng).icon(descriptor).yOffset(ViewUtils.dp2px(mContext, -5f));

                    // Clearing first removes overlays from earlier binds, so only one marker
                    // remains.
                    mMapView.getMap().clear();
                    mMapView.getMap().addOverlay(options);
                }
            }

            addressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnShowChooseMapViewListener != null) {
                        mOnShowChooseMapViewListener.showChooseMapView();
                    }
                }
            });

            mapContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnShowChooseMapViewListener != null) {
                        mOnShowChooseMapViewListener.showChooseMapView();
                    }
                }
            });
        } else {
            // Emptying the container lets a later bind that has a location add a map again, since
            // insertion only happens into an empty container.
            ViewUtils.hideParent(addressView);
            mapContent.removeAllViews();
        }

        // The file view lists both meeting stuff and attachments. It is cleared first so a rebind
        // does not add the same documents twice.
        if (DataUtils.isEmpty(mData.getMeetingStuffs()) && DataUtils.isEmpty(mData.getAttachments())) {
            fileView.setVisibility(View.GONE);
        } else {
            fileView.setVisibility(View.VISIBLE);
            fileView.clear();
            fileView.addDocuments(mData.getMeetingStuffs());
            fileView.addDocuments(mData.getAttachments());
        }

        // The recording section appears if either recording list is non-empty. The name is the
        // first new recording's file name; if there are no new recordings, it is the title plus
        // "-1", so a title of "Weekly" gives "Weekly-1".
        if ((mRecordVideoUrls != null && mRecordVideoUrls.size() != 0) || !DataUtils.isEmpty(mNewRecordingUrls)) {
            ViewUtils.showParent(recordVideoView);

            String videoName = mData.getTitle() + "-1";
            String videoNameNew = DataUtils.isEmpty(mNewRecordingUrls)
                    ? videoName
                    : mNewRecordingUrls.get(0).getFileName();

            tvVideoName.setText(videoNameNew);

            // Without decode data the cover is loaded from a null source and the duration is left
            // blank.
            if (mRecordVideoParams == null) {
                GlideSDK.showCornerByUrl(mContext, ivRecordCover, null, 4);
                tvVideoDuration.setText("");
            } else {
                // The tag holds the URL of the cover that was last loaded. The bitmap is reloaded
                // only when that URL changes, so repeated rebinds do not reload the same cover.
                if (ivRecordCover.getTag() == null || !ivRecordCover.getTag().equals(mRecordVideoParams.getUrl())) {
                    GlideSDK.showCornerByUrl(mContext, ivRecordCover, new BitmapDrawable(null, mRecordVideoParams.getBitmap()), 4);
                }

                ivRecordCover.setTag(mRecordVideoParams.getUrl());

                // The duration is a string of milliseconds and must parse as an int. It is divided
                // by 1000 before formatting; for example, "125000" becomes 125 seconds.
                if (mRecordVideoParams.getDuration() == null || mRecordVideoParams.getDuration().length() == 0) {
                    tvVideoDuration.setText("");
                } else {
                    tvVideoDuration.setText(RecordFileActivity.formatDuration(Integer.parseInt(mRecordVideoParams.getDuration()) / 1000));
                }
            }

            ((View) tvVideoName.getParent()).setOnClickListener(new View.OnClickListener() {
                // Tapping the name row opens the meeting record player with this meeting's id and
                // title and a final argument of 0. The cast needs mContext to be an Activity.
                @Override
                public void onClick(View v) {
                    Router.OnlineMeetingRouter.goPlayOnlineMeetingRecord((Activity) mContext, mData.getId(), mData.getTitle(), 0);
                }
            });

            // The new recordings list is used first. Otherwise the older URL list is used, and if
            // both are empty the tap does nothing.
            recordVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DataUtils.isEmpty(mNewRecordingUrls)) {
                        RecordFileActivity.goWithRecord(mContext, mData.getId(), mData.getTitle(), mNewRecordingUrls);
                    } else {
                        if (!DataUtils.isEmpty(mRecordVideoUrls)) {
                            RecordFileActivity.go(mContext, mData.getId(), mData.getTitle(), mRecordVideoUrls);
                        }
                    }
                }
            });

        } else {
            ViewUtils.hideParent(recordVideoView);
        }

        // There are three date formats. If both dates are null, the text is empty. If both are
        // present and DateUtils.isSameYear, which also receives the current time, agrees, then a
        // same-day range shows the day once with two times, and any other range shows the full day
        // and time for each end. Every other case, including only one date being null, uses the
        // format with the year.
        Date startTime = DateUtils.PARSE_SERVER_FORMAT_TIME(mData.getActivityStartTime());
        Date endTime = DateUtils.PARSE_SERVER_FORMAT_TIME(mData.getActivityEndTime());

        if (startTime == null && endTime == null) {
            tvStartTime.setText("");
        } else if (startTime != null && endTime != null && DateUtils.isSameYear(startTime.getTime(), endTime.getTime(), System.currentTimeMillis())) {
            if (DateUtils.isSameDay(startTime, endTime)) {
                tvStartTime.setText(DateUtils.DEFAULT_TIME_ZONE_FORMAT(startTime, DateUtils.SDF_EEE_MMM_DD)
                        + ", "
                        + DateUtils.DEFAULT_TIME_ZONE_FORMAT(startTime, DateUtils.SDF_HH_MM)
                        + " - "
                        + DateUtils.DEFAULT_TIME_ZONE_FORMAT(endTime, DateUtils.SDF_HH_MM)
                );
            } else {
                tvStartTime.setText(DateUtils.DEFAULT_TIME_ZONE_FORMAT(startTime, DateUtils.SDF_EEE_MMM_DD_HH_MM)
                        + " - "
                        + DateUtils.DEFAULT_TIME_ZONE_FORMAT(endTime, DateUtils.SDF_EEE_MMM_DD_HH_MM)
                );
            }
        } else {
            tvStartTime.setText(DateUtils.DEFAULT_TIME_ZONE_FORMAT(startTime, DateUtils.SDF_MMM_DD_YYYY_HH_MM)
                    + " - "
                    + DateUtils.DEFAULT_TIME_ZONE_FORMAT(endTime, DateUtils.SDF_MMM_DD_YYYY_HH_MM)
            );
        }

        // The location text is set even when the address section is hidden.
        tvLocation.setText(StringUtils.standardPrint(mData.getLocation()));

        // The body text shows only when the detail exists and its body is non-empty. Otherwise the
        // text is cleared as well as hidden, so no text from an earlier bind remains.
        if (mData.getDetail() != null && !StringUtils.isEmpty(mData.getDetail().getBody())) {
            ViewUtils.showParent(tvContent);
            tvContent.setText(mData.getDetail().getBody());
        } else {
            ViewUtils.hideParent(tvContent);
            tvContent.setText("");
        }

        linkContainerView.showFaceIcon(false);
        // The three meeting URL icons are set up here; the whole link container is hidden when all
        // three URLs are empty.
        setClickLinkEvent(linkContainerView, ivZoomLink, ivMicrosoftLink, ivOtherNet);

        // The trace adapter is created on the first bind only. Later binds just notify it.
        setTrace(rvTrace);

        // The media list is built on every bind but is handed over only when the adapter is first
        // created; later binds only notify the existing adapter.
        List<WatchMediaActivity.MediaRes> mediaRes = getMediaResFromData();
        if (rvImageLoad.getAdapter() == null) {
            Utils.setImageLoadRecyclerView(rvImageLoad, mediaRes);
        } else {
            rvImageLoad.getAdapter().notifyDataSetChanged();
        }

        ViewUtils.showOrHidden(groupImageLoad, false);
        ViewUtils.showOrHidden(groupTrace, false);

        // Both buttons forward to the event listener, which is read when the tap happens.
        tvDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventListener != null) {
                    mOnEventListener.donate();
                }
            }
        });

        tvAttend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEventListener != null) {
                    mOnEventListener.attend();
                }
            }
        });

        // The nine-square grid is rebuilt from the attachments on every bind.
        setNineSquareGrid(nineSquareGrid);

        // The divider hidden on the previous bind is found by its tag and shown again first, and
        // only then is the new last divider hidden. This order lets a divider that is no longer
        // last reappear when sections change visibility between binds.
        ViewGroup meetingInfosGroup = holder.findView(R.id.group_meeting_infos);
        WelranexLine line = meetingInfosGroup.findViewWithTag(lastWelranexLineKey);
        if (line != null) {
            line.setVisibility(View.VISIBLE);
            line.setTag(null);
        }
        hideLastWelranexLine(meetingInfosGroup);
    }

    /**
     * Copies each agenda and its attendees into editor value objects. A null list gives an empty
     * list, and null file infos become an empty list. Attendees are looped over directly, so each
     * agenda needs a non-null attendee list.
     */
    private List<SingleAgendaValue> getSingleAgendaValues(List<AgendaDto> agendaDtos) {
        List<SingleAgendaValue> values = new ArrayList<>();
        if (agendaDtos == null) {
            return values;
        }
        SingleAgendaValue value;
        SingleAgendaValue.Member member;

        for (AgendaDto agendaDto : agendaDtos) {
            value = new SingleAgendaValue(agendaDto.getId());
            value.setTopic(agendaDto.getTitle());
            value.setStartTime(agendaDto.getStartDT());
            value.setEndTime(agendaDto.getEndDT());
            value.setFiles(agendaDto.getFileInfos() == null ?
                    new ArrayList<>() : agendaDto.getFileInfos()
            );
            value.setIntroduction(agendaDto.getIntroduction());

            List<SingleAgendaValue.Member> members = new ArrayList<>();
            value.setMember(members);
            for (AgendaUserDto agendaUserDto : agendaDto.getAttendees()) {
                member = new SingleAgendaValue.Member(agendaUserDto.getId(), agendaUserDto.getAttendeeId());
                member.setTitle(agendaUserDto.getTopic());
                member.setUserId(agendaUserDto.getUserId());
                member.setName(agendaUserDto.getName());
                member.setEmail(agendaUserDto.getEmail());
                member.setDescription(agendaUserDto.getIntroduction());
                member.setType(agendaUserDto.getType());
                member.setStartTime(agendaUserDto.getStartDT());
                member.setEndTime(agendaUserDto.getEndDT());
                member.setAvatarUrl(agendaUserDto.getAvatarUrl());
                members.add(member);
            }
            values.add(value);
        }
        return values;
    }

    /**
     * The grid is cleared first, so with no data or no attachments it stays empty and no refresh
     * is sent.
     */
    private void setNineSquareGrid(NineSquareGridLayoutView4 nineSquareGrid) {
        nineSquareGrid.clear();
        if (mData == null || mData.getAttachments() == null) {
            return;
        }

        for (RemoteFile remoteFile : mData.getAttachments()) {
            nineSquareGrid.put(remoteFile);
        }
        nineSquareGrid.notifyToRefresh();
    }

    /**
     * The list reaches the adapter only when it is created; after that, only a change notification
     * is sent.
     */
    private void setTrace(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() == null) {
            Utils.setTraceRecyclerView(recyclerView, mTraceList);
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Sorts the list in place by start time, earliest first. Null entries sort before non-null
     * ones, while entries with an empty start time sort after those with one. For example, start
     * times "", t2 and t1 with t1 before t2 give t1, t2, "". Any non-empty start time must parse,
     * because getTime is called on the result.
     */
    private void sortByStartTime(List<AgendaDto> dtos) {
        Collections.sort(dtos, new Comparator<AgendaDto>() {
            @Override
            public int compare(AgendaDto o1, AgendaDto o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 != null && o2 == null) {
                    return 1;
                }
                if (o1 == null && o2 != null) {
                    return -1;
                }
                String start1 = o1.getStartDT();
                String start2 = o2.getStartDT();
                if (StringUtils.isEmpty(start1) && StringUtils.isEmpty(start2)) {
                    return 0;
                }
                if (StringUtils.isEmpty(start1)) {
                    return 1;
                }
                if (StringUtils.isEmpty(start2)) {
                    return -1;
                }
                long startTime1 = DateUtils.PARSE_SERVER_FORMAT_TIME(start1).getTime();
                long startTime2 = DateUtils.PARSE_SERVER_FORMAT_TIME(start2).getTime();
                if (startTime1 == startTime2) {
                    return 0;
                }
                if (startTime1 > startTime2) {
                    return 1;
                }
                return -1;
            }
        });
    }

    /**
     * Stores the DTO and, when it has no organizers, builds one organizer from the owner and
     * writes it back into the same DTO. No rebind is triggered, so callers must refresh the row
     * themselves.
     */
    public void setData(ForumDto data) {
        mData = data;
        if (mData != null) {
            List<OrganizerDto> organizerDtoList = data.getOrganizers();
            if (organizerDtoList == null || organizerDtoList.size() == 0) {
                OwnerDto owner = mData.getOwner();
                if (owner != null) {
                    List<OrganizerDto> organizers = new ArrayList<>();

                    OrganizerDto organizerDto = new OrganizerDto();
                    organizerDto.setUserId(owner.getId());
                    organizerDto.setName(owner.getDisplayName());
                    organizerDto.setAvatarUrl(owner.getAvatarUrl());

                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setId(owner.getId());
                    userInfoBean.setAvatarUrl(owner.getAvatarUrl());
                    userInfoBean.setDisplayName(owner.getDisplayName());
                    userInfoBean.setIsCertified(owner.isCertified());
                    userInfoBean.setMemberType(owner.getMemberType());
                    userInfoBean.setTitle(owner.getTitle());

                    organizerDto.setUserInfo(userInfoBean);

                    organizers.add(organizerDto);
                    mData.setOrganizers(organizers);
                }
            }
        }
    }

    public List<WatchMediaActivity.MediaRes> getMediaResFromData() {
        if (mData == null || mData.getAttachments() == null) {
            return new ArrayList<>();
        }
        java.util.List<WatchMediaActivity.MediaRes> mediaList = new ArrayList<>();
        String fileProxyUrl;
        String fileName;
        for (RemoteFile remoteFile : mData.getAttachments()) {
            fileProxyUrl = remoteFile.getUrl();
            fileName = remoteFile.getFileName();
            // 1: image, 2: video
            int type = MediaFile.isImageFileType(fileName) ? WatchMediaActivity.MediaRes.Picture_Type :
                    MediaFile.isVideoFileType(fileName) ? WatchMediaActivity.MediaRes.Video_Type :
                            WatchMediaActivity.MediaRes.Picture_Type;
            // A file name that is neither an image nor a video is treated as a picture, so every
            // attachment yields exactly one entry.
            WatchMediaActivity.MediaRes mediaRes = new WatchMediaActivity.MediaRes();
            mediaRes.setRemotePath(fileProxyUrl);
            mediaRes.setType(type);

            mediaList.add(mediaRes);
        }
        return mediaList;
    }

    /**
     * The name and user id are both left empty unless the owner and its display name exist; the id
     * is copied only in that case.
     */
    private void setCreator(TextView tvCreator) {
        String creatorName = "";
        String userId = "";
        if (mData != null && mData.getOwner() != null && mData.getOwner().getDisplayName() != null) {
            creatorName = mData.getOwner().getDisplayName();
            userId = mData.getOwner().getId();
        }

        tvCreator.setText("Creator: " + creatorName);
        Utils.clickToSeeUserProfile(tvCreator, userId);
    }

    /**
     * Builds an organizer label in which each name that has a non-null user id is a tappable span.
     * A list with more than one name uses the plural label, and names are joined by a comma with
     * no space. For example, Org1 and Org2 give "Organizers: Org1,Org2", with spans over [12,16)
     * and [17,21).
     */
    private void setOrganizer(TextView tvOrganizer) {
        List<String> organizerNames = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        if (mData != null && mData.getOrganizers() != null) {
            for (OrganizerDto organizer : mData.getOrganizers()) {
                organizerNames.add(StringUtils.standardPrint(organizer.getName()));
                userIds.add(organizer.getUserId());
            }
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (organizerNames.size() > 1) {
            ssb.append("Organizers: ");
        } else {
            ssb.append("Organizer: ");
        }

        String organizer;
        ClickableSpan cs;
        for (int i = 0; i < organizerNames.size(); i++) {
            organizer = organizerNames.get(i);

            if (i > 0) {
                ssb.append(",");
            }

            // The span starts where this name begins, after the label and any comma already
            // appended.
            int start = ssb.length();

            if (userIds.get(i) == null) {
                ssb.append(organizer);
            } else {
                ssb.append(organizer);

                final int index = i;
                // The user id is read again when the tap happens, and an empty id makes the tap do
                // nothing.
                cs = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (StringUtils.isEmpty(userIds.get(index))) {
                            return;
                        }
                        Router.UserRouter.goSeeProfile(mContext, userIds.get(index));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // keep the plain text style, no link color or underline
                    }
                };

                int end = start + organizer.length();

                // INCLUSIVE_EXCLUSIVE makes the span cover exactly the name's characters.
                ssb.setSpan(cs, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        tvOrganizer.setText(ssb);

        // A ClickableSpan receives taps only when the TextView uses a link movement method.
        tvOrganizer.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each icon is bound to its own URL, and a tap opens the bubble popup with that one link. The
     * listeners read mData when tapped, so a later setData changes the URL the popup shows.
     */
    private void setClickLinkEvent(View noLinkView, ImageView ivZoomLink, ImageView ivMicrosoftLink, ImageView otherNet) {
        // noLinks stays true only when all three URLs are empty, and in that case the whole link
        // container is hidden.
        boolean noLinks = true;

        if (StringUtils.isEmpty(mData.getZoomUrl())) {
            ivZoomLink.setVisibility(View.GONE);
        } else {
            noLinks = false;
            ivZoomLink.setOnClickListener(v -> showLinkPopupWindow(ivZoomLink, mData.getZoomUrl()));
            ivZoomLink.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(mData.getTeamsUrl())) {
            ivMicrosoftLink.setVisibility(View.GONE);
        } else {
            noLinks = false;
            ivMicrosoftLink.setOnClickListener(v -> showLinkPopupWindow(ivMicrosoftLink, mData.getTeamsUrl()));
            ivMicrosoftLink.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(mData.getOtherUrl())) {
            otherNet.setVisibility(View.GONE);
        } else {
            noLinks = false;
            otherNet.setOnClickListener(v -> showLinkPopupWindow(otherNet, mData.getOtherUrl()));
            otherNet.setVisibility(View.VISIBLE);
        }

        if (noLinks) {
            noLinkView.setVisibility(View.GONE);
        } else {
            noLinkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The popup and its nine slot views are created only on the first call. Every call then
     * underlines all slots, hides them and removes their click listeners, so each show method
     * starts from an empty popup.
     */
    private void initBubblePopupWindow() {
        if (mBubblePopupWindow == null) {
            Resources resources = mContext.getResources();
            mBubblePopupWindow = new BubblePopupWindow(mContext);

            View bubbleView = LayoutInflater.from(mContext).inflate(R.layout.nq_layout_forum_bubble_popup_view, null);
            mBubblePopupWindow.setBubbleView(bubbleView);

            mTvBubbles = new TextView[BUBBLE_SIZE];
            int idNum;
            for (int i = 0; i < BUBBLE_SIZE; i++) {
                // Slot views are found by building each id name from the loop index, tv_content0
                // through tv_content8.
                idNum = resources.getIdentifier("tv_content" + i, "id", mContext.getPackageName());
                mTvBubbles[i] = bubbleView.findViewById(idNum);
            }
        }

        for (int i = 0; i < BUBBLE_SIZE; i++) {
            ViewUtils.setUnderLineText(mTvBubbles[i]);
            mTvBubbles[i].setVisibility(View.GONE);
            mTvBubbles[i].setOnClickListener(null);
        }
    }

    /**
     * Slot i shows argument i. An empty string leaves its slot hidden. Callers in this class pass
     * a single link, so only slot 0 is used.
     */
    private void showLinkPopupWindow(View clickView, String... links) {
        initBubblePopupWindow();
        for (int i = 0; i < links.length; i++) {
            final String link = links[i];
            if (link.length() == 0) {
                continue;
            }
            mTvBubbles[i].setText(links[i]);
            mTvBubbles[i].setVisibility(View.VISIBLE);
            // A long press copies the link and shows a toast; a plain tap opens the link in
            // WebActivity.
            mTvBubbles[i].setOnLongClickListener(v -> {
                AppUtils.copyToClipboard(mContext, link);

                ToastUtils.show(mContext.getString(R.string.copy_to_clipboard));
                return true;
            });
            mTvBubbles[i].setOnClickListener(v -> WebActivity.go(mContext, link));
        }
        mBubblePopupWindow.showLinkWindow(clickView);
    }

    /**
     * Uses slot 0 only. A long press copies the address, and a tap opens the map detail screen
     * with the given coordinates.
     */
    private void showLocationPopupWindow(View clickView, String address, double locationLatitudes, double locationLongitudes) {
        initBubblePopupWindow();
        mTvBubbles[0].setText(address);
        mTvBubbles[0].setVisibility(View.VISIBLE);
        mTvBubbles[0].setOnLongClickListener(v -> {
            AppUtils.copyToClipboard(mContext, address);

            ToastUtils.show(mContext.getString(R.string.copy_to_clipboard));
            return true;
        });
        mTvBubbles[0].setOnClickListener(v -> MapActivity.goDetail(mContext, address, locationLatitudes, locationLongitudes));
        mBubblePopupWindow.showLinkWindow(clickView);
    }

    /**
     * Each file takes the slot with the same index, and files with an empty name are skipped. A
     * long press copies the file name, a tap opens the file, and both dismiss the popup. The tap
     * handler casts mContext to an Activity.
     */
    private void showAttachFilesPopupWindow(View clickView, List<RemoteFile> attachFiles) {
        initBubblePopupWindow();
        for (int i = 0; i < attachFiles.size(); i++) {
            final String fileName = attachFiles.get(i).getFileName();
            if (fileName.length() == 0) {
                continue;
            }
            mTvBubbles[i].setText(fileName);
            mTvBubbles[i].setVisibility(View.VISIBLE);
            mTvBubbles[i].setOnLongClickListener(v -> {
                AppUtils.copyToClipboard(mContext, fileName);

                ToastUtils.show(mContext.getString(R.string.copy_to_clipboard));
                mBubblePopupWindow.dismiss();
                return true;
            });
            final RemoteFile attachFile = attachFiles.get(i);
            mTvBubbles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.clickAttachFileEvent((Activity) mContext, attachFile);
                    mBubblePopupWindow.dismiss();
                }
            });
        }
        mBubblePopupWindow.showLinkWindow(clickView);
    }

    /**
     * This stores the reference only. The trace adapter built on the first bind is not replaced,
     * and later binds only notify it.
     */
    public void setTraceData(List<TraceDto> traceRecords) {
        mTraceList = traceRecords;
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * Inserting at index 0 keeps the newest attender first; nothing is rebound here.
     */
    public void addNewAttender(AttendDto attendDto) {
        mAttenders.add(0, attendDto);
    }

    public void addNewDonor(AttendDto attendDto) {
        mDonors.add(0, attendDto);
    }

    /**
     * The start, join and first-meeting flags are read only in bindView's webinar branch, so
     * callers must rebind after changing them.
     */
    public void enableStartOnlineMeeting(boolean enableStartOnlineMeeting) {
        mEnableStartOnlineMeeting = enableStartOnlineMeeting;
    }

    public void enableJoinOnlineMeeting(boolean enableJoinOnlineMeeting) {
        mEnableJoinOnlineMeeting = enableJoinOnlineMeeting;
    }

    public void setFirstOnlineMeeting(boolean firstOnlineMeeting) {
        mIsFirstOnlineMeeting = firstOnlineMeeting;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show up here. The argument must be non-null, because addAll is called on it.
     */
    public void setAllRecordVideoUrls(List<String> recordFileList) {
        mRecordVideoUrls.clear();
        mRecordVideoUrls.addAll(recordFileList);
    }

    public void setAllRecordVideoUrlsNew(List<Channel.RecordDto> newRecordingList) {
        mNewRecordingUrls.clear();
        mNewRecordingUrls.addAll(newRecordingList);
    }

    /**
     * This is the only setter that triggers a rebind by itself, so the new cover and duration
     * appear at once.
     */
    public void setRecordVideoCoverAndDuration(VideoDecodeHelper.DecodeResult recordVideoParams) {
        mRecordVideoParams = recordVideoParams;
        notifySelfDataSetChanged();
    }

    /**
     * Counts only the older URL list; the new recordings list is not included.
     */
    public int getRecordVideosSize() {
        return mRecordVideoUrls.size();
    }

    /**
     * Only the Baidu map view receives these lifecycle calls. The Google map fragment is left to
     * the activity's fragment manager.
     */
    public void onResume() {
        mMapView.onResume();
    }

    public void onPause() {
        mMapView.onPause();
    }

    public void onDestroy() {
        mMapView.onDestroy();
    }

    /**
     * The value should be one of the CONFERENCE_* constants and takes effect on the next bind.
     */
    public void setConferenceStatus(int conferenceStatus) {
        mConferenceStatus = conferenceStatus;
    }

    public void setOnlineMeetingError(boolean onlineMeetingError) {
        mOnlineMeetingError = onlineMeetingError;
    }

    /**
     * The flag is forwarded only to a members object that already exists. If setAllMembers is
     * called later, the new object does not get this flag from here.
     */
    public void setAttended(boolean attended) {
        mIsAttended = attended;

        if (mAllMembers != null) {
            mAllMembers.setOwnerAttended(mIsAttended);
        }
    }

    public void setAllMembers(MemberActivity.AllMember allMembers) {
        mAllMembers = allMembers;
    }

    public void setOnShowChooseMapViewListener(OnShowChooseMapViewListener onShowChooseMapViewListener) {
        mOnShowChooseMapViewListener = onShowChooseMapViewListener;
    }

    /**
     * Hides the last visible WelranexLine, looking only into the last visible child at each level.
     */
    private boolean hideLastWelranexLine(ViewGroup parent) {
        // Returns true only if a divider was hidden. The search looks at the last visible child of
        // each level only, so if that child is neither a WelranexLine nor a ViewGroup, nothing is
        // hidden.
        View view;
        // The loop walks the children from last to first and skips null and non-visible ones. For
        // example, with children [sectionA, line, sectionB(GONE)], sectionB is skipped and the
        // line is hidden. If the last visible child is a ViewGroup, the result of searching inside
        // it is returned, and earlier siblings are never checked.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            view = parent.getChildAt(i);
            if (view == null) {
                continue;
            }
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (view instanceof WelranexLine) {
                view.setVisibility(View.GONE);
                // The tag lets the next bindView find this divider and make it visible again
                // before another one is chosen.
                view.setTag(lastWelranexLineKey);
                return true;
            } else if (view instanceof ViewGroup) {
                return hideLastWelranexLine((ViewGroup) view);
            } else {
                return false;
            }
        }
        return false;
    }

}
