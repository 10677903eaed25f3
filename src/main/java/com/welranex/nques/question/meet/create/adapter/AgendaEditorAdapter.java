/*
 * Binds the list of agenda topics being created; each row has its index label, topic text, a
 * nested member list, a nested document list and a start/end time picker. Taps are passed with the
 * row position to an OnItemClickListener, while file and time edits are written straight into the
 * SingleAgendaValue objects the caller handed in. Upload state lives in two maps keyed by upload
 * id, which every nested document adapter reads. A file shows progress only after
 * enqueueUploadFile has put it in those maps; updateUploadProgress, update and notifyUploadFail
 * then change that state and rebind the whole list.
 */
package com.welranex.nques.question.meet.create.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.compoment.TimeSelectView;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.childeditor.agenda.SingleAgendaValue;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建 - 议程 - adapter
 */
@Deprecated
public class AgendaEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list, held by reference; binding reads its items and changes them in place.
     */
    private List<SingleAgendaValue> mAgendaValues;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Written into a topic's start and end time when its start time is empty at bind time.
     */
    private String mDefaultTime;

    // 用来渲染
    private Map<Long, RemoteFile> mUploadFiles = new HashMap<>();
    /**
     * Both maps are shared by reference with every nested document adapter: one maps an upload id
     * to its queued file, the other to its last reported percentage.
     */
    private Map<Long, Integer> mUploadFilesProgress = new HashMap<>();

    public AgendaEditorAdapter(Context context, List<SingleAgendaValue> agendaValues) {
        mContext = context;
        mAgendaValues = agendaValues;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.nq_item_forum_agenda_editor, parent, false);
        return new InnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final SingleAgendaValue agendaValue = mAgendaValues.get(position);
        final InnerViewHolder viewHolder = (InnerViewHolder) holder;
        // Position 0 is labelled "Topic 1".
        viewHolder.tv_topic_index.setText("Topic " + (position + 1));
        viewHolder.tv_topic.setText(StringUtils.standardPrint(agendaValue.getTopic()));
        final List<SingleAgendaValue.Member> members = agendaValue.getMember();
        // The member list is rebuilt on every bind from the topic's current members; a tap reports
        // both this topic's position and the member's position.
        RecyclerViewHelper.quickInitRecyclerView(viewHolder.rv_member, LinearLayoutManager.VERTICAL, R.layout.nq_item_forum_agenda_member,
                new RecyclerViewHelper.ListCounter(members), 10, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int memberPosition, RecyclerViewHelper.WelranexViewHolder vh) {
                        final SingleAgendaValue.Member data = members.get(memberPosition);
                        TextView tv_time = vh.findView(R.id.tv_time);
                        TextView tv_title = vh.findView(R.id.tv_title);
                        CircleImageView civ_avatar = vh.findView(R.id.civ_avatar);
                        TextView tv_name = vh.findView(R.id.tv_name);
                        // Server-format start and end strings are parsed and re-formatted into one
                        // "start - end" line.
                        Date startTime = DateUtils.PARSE_SERVER_FORMAT_TIME(data.getStartTime());
                        Date endTime = DateUtils.PARSE_SERVER_FORMAT_TIME(data.getEndTime());
                        tv_time.setText(new StringBuilder()
                                .append(DateUtils.FORMAT_YYYY_MM_DD_HH_SS(startTime))
                                .append(" - ")
                                .append(DateUtils.FORMAT_YYYY_MM_DD_HH_SS(endTime))
                                .toString()
                        );
                        tv_title.setText(data.getTitle());
                        tv_name.setText(data.getName());
                        // The avatar is loaded from the member's user id, and the default head
                        // portrait shows until it arrives.
                        Glide.with(mContext)
                                .load(Utils.getUserHeadPic(data.getUserId()))
                                .placeholder(R.drawable.icon_default_head_portrait)
                                .into(civ_avatar);
                    }
                }).setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int memberPosition) {
                        if (mOnItemClickListener != null)
                            mOnItemClickListener.editMember(position, memberPosition);
                    }
                });

        // A recycled row keeps its nested adapter, so that adapter's list is cleared before this
        // topic's files are added; without the clear, the previously bound topic's files would
        // stay listed. The topic's own list is not cleared, because the nested adapter copies
        // files into a list of its own.
        AgendaCreateAddDocAdapter adapter = resetFileRecyclerView(viewHolder.rv_file);
        adapter.setUploadTaskQueue(mUploadFiles, mUploadFilesProgress);
        updateFileRecyclerViewData(adapter, agendaValue);

        adapter.setOperationListener(new MeetCreateAddDocAdapter.AddDocOperationListener() {
            @Override
            public void deleteDoc(int position_doc) {
                // position_doc indexes the topic's files directly because the nested list was
                // filled from getFiles in the same order; the outer rebind then rebuilds every
                // nested list.
                agendaValue.getFiles().remove(position_doc);
                notifyDataSetChanged();
                if (mOnItemClickListener != null) mOnItemClickListener.deleteFile();
            }

            @Override
            public void viewDoc(RemoteFile doc) {

            }
        });
        // Listeners capture this bind's position; every method here that changes the list rebinds,
        // so those captured values stay current.
        viewHolder.tv_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.editTopic(position);
            }
        });
        // The item itself is passed rather than its position; this adapter does not remove it.
        viewHolder.iv_delete_agenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.deleteAgenda(agendaValue);
                }
            }
        });
        viewHolder.iv_add_agenda_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.addMember(position);
                }
            }
        });
        viewHolder.iv_add_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.addFile(position);
                }
            }
        });

        // The fallback is written into the model during binding, so a topic first bound without a
        // start time keeps the default afterwards, with its end equal to its start.
        if (StringUtils.isEmpty(agendaValue.getStartTime())) {
            agendaValue.setStartTime(mDefaultTime);
            agendaValue.setEndTime(mDefaultTime);
        }
        viewHolder.forum_time.setSelectTime(agendaValue.getStartTime(), agendaValue.getEndTime());
        // Picker changes are stored in the model before the listener is told.
        viewHolder.forum_time.setOnUpdateTimeListener(new TimeSelectView.OnUpdateTimeListener() {
            @Override
            public void update(String startTime, String endTime) {
                agendaValue.setStartTime(startTime);
                agendaValue.setEndTime(endTime);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.changeTime();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAgendaValues.size();
    }

    /**
     * The layout manager and adapter are created once per nested RecyclerView and reused on later
     * binds; an adapter already set there is cast to AgendaCreateAddDocAdapter.
     */
    private AgendaCreateAddDocAdapter resetFileRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(layoutManager);
        }
        AgendaCreateAddDocAdapter adapter = null;
        if (recyclerView.getAdapter() == null) {
            adapter = new AgendaCreateAddDocAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter = (AgendaCreateAddDocAdapter) recyclerView.getAdapter();
            if (adapter.getDocList() != null) {
                adapter.getDocList().clear();
            }
        }
        return adapter;
    }


    private void updateFileRecyclerViewData(AgendaCreateAddDocAdapter adapter, SingleAgendaValue singleAgendaValue) {
        adapter.notifyDocsAdd(singleAgendaValue.getFiles());
    }

    /**
     * Appends the file to topic pos and registers it with progress 0, so its row shows "0%" and no
     * remove button. Nothing is rebound here, so the change appears on the next notify.
     */
    public void enqueueUploadFile(long uploadId, RemoteFile remoteFile, int pos) {
        SingleAgendaValue agendaValue = mAgendaValues.get(pos);
        agendaValue.getFiles().add(remoteFile);
        mUploadFiles.put(uploadId, remoteFile);
        mUploadFilesProgress.put(uploadId, 0);
    }

    /**
     * Each report rebinds every row, which also rebuilds each nested member and file list. At 100
     * or more the percentage hides and the remove button returns.
     */
    public void updateUploadProgress(long uploadId, int progress) {
        mUploadFilesProgress.put(uploadId, progress);
        notifyDataSetChanged();
    }

    /**
     * Puts uploadBefore in place of the instance queued under uploadId, at the same index, and
     * drops its progress so the remove button appears. If the file is no longer in agendaValue,
     * only the queued entries are dropped.
     */
    public void update(SingleAgendaValue agendaValue, long uploadId, RemoteFile uploadBefore) {
        mUploadFilesProgress.remove(uploadId);
        RemoteFile remove = mUploadFiles.get(uploadId);
        mUploadFiles.remove(uploadId);
        int pos = agendaValue.getFiles().indexOf(remove);
        if (pos >= 0) {
            // set keeps the list's size and order, so document positions captured by listeners
            // stay valid.
            agendaValue.getFiles().set(pos, uploadBefore);
        }

        notifyDataSetChanged();
    }

    /**
     * A failed upload removes its file from the topic entirely, if it is still there.
     */
    public void notifyUploadFail(SingleAgendaValue agendaValue, long uploadId) {
        mUploadFilesProgress.remove(uploadId);
        RemoteFile remove = mUploadFiles.get(uploadId);
        mUploadFiles.remove(uploadId);
        int pos = agendaValue.getFiles().indexOf(remove);
        if (pos >= 0) {
            // pos is an int, so this is the index overload of remove; later files shift down by
            // one.
            agendaValue.getFiles().remove(pos);
        }

        notifyDataSetChanged();
    }

    /**
     * Read only when a topic with an empty start time is bound, so it affects only rows bound
     * after this call.
     */
    public void setDefaultTime(String currentTime) {
        mDefaultTime = currentTime;
    }

    /**
     * Looks up each row view once, when the holder is created.
     */
    private static class InnerViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_delete_agenda;
        ImageView iv_add_agenda_member;
        TextView tv_topic;
        RecyclerView rv_member;
        RecyclerView rv_file;
        ImageView iv_add_file;
        TimeSelectView forum_time;
        TextView tv_topic_index;

        public InnerViewHolder(View itemView) {
            super(itemView);
            iv_delete_agenda = itemView.findViewById(R.id.iv_delete_agenda);
            iv_add_agenda_member = itemView.findViewById(R.id.iv_add_agenda_member);
            tv_topic = itemView.findViewById(R.id.tv_topic);
            rv_member = itemView.findViewById(R.id.rv_member);
            rv_file = itemView.findViewById(R.id.rv_file);
            iv_add_file = itemView.findViewById(R.id.iv_add_file);
            forum_time = itemView.findViewById(R.id.forum_time);
            tv_topic_index = itemView.findViewById(R.id.tv_topic_index);
        }
    }

    // 议程点击事件
    public interface OnItemClickListener {

        public void deleteAgenda(SingleAgendaValue agendaValue);

        public void addMember(int pos);

        /**
         * posAgenda is the topic row and pos the member row within it, both as of the last bind.
         */
        public void editMember(int posAgenda, int pos);

        // 编辑主题
        public void editTopic(int pos);

        // 增加文件
        public void addFile(int pos);

        /**
         * Called after the file is already gone from the topic and the list has been rebound; no
         * index is passed.
         */
        public void deleteFile();

        /**
         * Called after the new start and end times are stored in the topic.
         */
        public void changeTime();
    }

    /**
     * May be left unset; every call site checks for null.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
