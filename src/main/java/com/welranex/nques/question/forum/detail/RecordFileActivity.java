/*
 * Lists a meeting's recorded videos and fills in each row's cover frame and duration as background
 * decoding finishes. The intent carries either RecordDto entries, which supply a name and a file
 * URL, or plain URLs. onCreate turns either kind into placeholder DecodeResult rows in mList,
 * binds them to a RecyclerView, and starts VideoDecodeHelper on the same URLs. Each decoded result
 * is posted through mHandler to the main thread, swapped into mList at the row with the matching
 * URL, and that row is rebound. Tapping a row opens the meeting's recording player at that row's
 * position.
 */
package com.welranex.nques.question.forum.detail;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.ProxyApplication;
import com.welranex.core.utils.DataUtils;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.datamodel.http.dto.rt.Channel;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.titlebar.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = Router.MEET_RECORD_FILE_DIALOG_PATH)
public class RecordFileActivity extends BaseSSActivity {

    private List<VideoDecodeHelper.DecodeResult> mList = new ArrayList<>();
    private RecyclerViewHelper.WelranexAdapter mWelranexAdapter;


    /**
     * The handler is created with the activity, on the main thread. Decode callbacks arrive on
     * worker threads and are posted here, so mList and the adapter are changed only on the main
     * thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mWelranexAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TitleBar.init(this, R.id.title_bar, getString(R.string.recording));

        Intent intent = getIntent();
        ArrayList<String> videoUrls = intent.getStringArrayListExtra("video_urls");
        ArrayList<Channel.RecordDto> recordVideoUrls = (ArrayList<Channel.RecordDto>) intent.getSerializableExtra("record_video_urls");
        ArrayList<String> videoUrl = new ArrayList<>();
        String meetingId = intent.getStringExtra("id");
        String meetingTitle = intent.getStringExtra("title");
        // With neither extra present, nothing is listed or decoded and the adapter is never
        // created. An empty but non-null video_urls passes this check and yields an empty list.
        if (videoUrls == null && DataUtils.isEmpty(recordVideoUrls)) return;

        // Record entries take priority over plain URLs. Their file names become row titles, and
        // their URLs are collected into videoUrl for decoding.
        if (!DataUtils.isEmpty(recordVideoUrls)) {
            for (Channel.RecordDto recordDto : recordVideoUrls) {
                videoUrl.add(recordDto.getFileUrl());
                VideoDecodeHelper.DecodeResult decodeResult = new VideoDecodeHelper.DecodeResult(recordDto.getFileName(), recordDto.getFileUrl());
                mList.add(decodeResult);
            }
        } else if (!DataUtils.isEmpty(videoUrls)) {
            for (String url : videoUrls) {
                // Plain URLs give rows with no name, duration or cover, so each title falls back
                // to the meeting title plus its one-based position, such as Title-2 for the second
                // row.
                VideoDecodeHelper.DecodeResult decodeResult = new VideoDecodeHelper.DecodeResult(url, null, null);
                mList.add(decodeResult);
            }
        }

        mWelranexAdapter = RecyclerViewHelper.quickInitRecyclerView(
                findView(R.id.rv_record),
                LinearLayoutManager.VERTICAL,
                R.layout.nq_item_meet_record,
                new RecyclerViewHelper.ListCounter(mList),
                0, 0,
                new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {

                        VideoDecodeHelper.DecodeResult decodeResult = mList.get(position);

                        TextView tvName = holder.findView(R.id.tv_video_name);
                        TextView tvDuration = holder.findView(R.id.tv_video_duration);
                        ImageView ivCover = holder.findView(R.id.iv_record_cover);
                        tvName.setText(TextUtils.isEmpty(decodeResult.getName()) ? meetingTitle + "-" + (position + 1) : decodeResult.getName());
                        if (decodeResult.getBitmap() == null) {
                            GlideSDK.showCornerByUrl(RecordFileActivity.this, ivCover, null, 4);
                        } else {
                            BitmapDrawable drawable = new BitmapDrawable(null, decodeResult.getBitmap());
                            GlideSDK.showCornerByUrl(RecordFileActivity.this, ivCover, drawable, 4);
                        }

                        // The duration is the metadata value in milliseconds, held as a string,
                        // and is cut to whole seconds before formatting: 90500 becomes 90, shown
                        // as one minute and 30 seconds.
                        if (decodeResult.getDuration() == null) {
                            tvDuration.setText("");
                        } else {
                            long duration = Integer.parseInt(decodeResult.getDuration()) / 1000;
                            tvDuration.setText(formatDuration((int) duration));
                        }

                        // Both visibility states are set because holders are recycled between
                        // positions; only the last row hides its divider.
                        if (position == mList.size() - 1) {
                            holder.findView(R.id.bottom_line).setVisibility(View.INVISIBLE);
                        } else {
                            holder.findView(R.id.bottom_line).setVisibility(View.VISIBLE);

                        }
                    }
                });

        mWelranexAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Router.OnlineMeetingRouter.goPlayOnlineMeetingRecord(RecordFileActivity.this, meetingId, meetingTitle, position);
            }
        });


        VideoDecodeHelper videoDecodeHelper = new VideoDecodeHelper(RecordFileActivity.this);
        // Decoding uses the record URLs when any were given and the plain URLs otherwise. These
        // are the same URLs stored in mList, so each result can be matched back to its row by URL.
        videoDecodeHelper.decode(DataUtils.isEmpty(videoUrl) ? videoUrls : videoUrl, new VideoDecodeHelper.Callback() {
            @Override
            public void call(VideoDecodeHelper.DecodeResult decodeResult) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results arrive in any order, one per URL, and a failed decode delivers
                        // null, which matches no row and leaves the placeholder in place. A
                        // matched row keeps its given name, because a decoded result carries none,
                        // and only that position is rebound.
                        for (VideoDecodeHelper.DecodeResult result : mList) {
                            if (result.getUrl() != null && decodeResult != null && result.getUrl().equals(decodeResult.getUrl())) {
                                int i = mList.indexOf(result);
                                if (!TextUtils.isEmpty(result.getName())) {
                                    decodeResult.setName(result.getName());
                                }
                                mList.set(i, decodeResult);
                                mWelranexAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                });
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_meet_record;
    }

    /**
     * The list is cast to ArrayList, so callers must pass an ArrayList.
     */
    public static void go(Context context, String id, String title, List<String> videoUrls) {
        Intent intent = new Intent(context, RecordFileActivity.class);
        intent.putStringArrayListExtra("video_urls", (ArrayList<String>) videoUrls);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void goWithRecord(Context context, String id, String title, List<Channel.RecordDto> videoUrls) {
        Intent intent = new Intent(context, RecordFileActivity.class);
        // The list is cast to Serializable, so it and its RecordDto elements must be serializable
        // for onCreate to read the extra back.
        intent.putExtra("record_video_urls", (Serializable) videoUrls);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void bindView() {
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops decode results still queued on the handler, so they cannot update the adapter
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Takes seconds. For example, 3725 gives hour 1, minute 2, second 5. Hours and minutes are
     * added only when above 0; seconds are always added, even when 0.
     */
    public static String formatDuration(int durationTime) {
        // For 3600, the hour part and a zero-second part are added, and the minute part is skipped
        // because it is 0.
        int totalMinutes = durationTime / 60;
        int second = durationTime % 60;

        int hour = totalMinutes / 60;
        int minute = totalMinutes % 60;

        StringBuilder durationText = new StringBuilder();

        if (hour > 0) {
            // Each part comes from a count-aware string resource, and every part but the last is
            // followed by a space.
            durationText.append(String.format("%s ", FormatUtils.getStringFormatByCount(ProxyApplication.get(), hour, R.string.num_with_hour, hour)));
        }
        if (minute > 0) {
            durationText.append(String.format("%s ", FormatUtils.getStringFormatByCount(ProxyApplication.get(), minute, R.string.num_with_minute, minute)));
        }
        durationText.append(String.format("%s", FormatUtils.getStringFormatByCount(ProxyApplication.get(), second, R.string.num_with_second, second)));
        return durationText.toString();
    }
}
