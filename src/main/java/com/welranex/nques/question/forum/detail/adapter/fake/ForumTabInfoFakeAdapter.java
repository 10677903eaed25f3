/*
 * Renders one list row holding a tab strip and four stacked lists for a forum's agenda, documents,
 * donors and attendees, showing one list at a time. setData picks the tabs, either from which
 * forum collections are non-empty or from the caller, and shows or hides the row. bindView builds
 * a TabLayoutController over the row's tab views. Selecting a tab hides all four lists, reveals
 * the matching one and fills it through a show method. That method also switches the shared
 * ViewController between content and an empty message. The selected index survives rebinds in
 * mCurrentPosition.
 */
package com.welranex.nques.question.forum.detail.adapter.fake;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.behaviour.DonorsDto.Donor;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AgendaUserDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AttendDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.RecyclerViewHelper.WelranexAdapter;
import com.welranex.widget.recyclerview.RecyclerViewHelper.WelranexViewHolder;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 包含议程、成员、文档下载、捐赠人的 ListFakeAdapter
 */
public class ForumTabInfoFakeAdapter extends AbsFakeAdapter<WelranexViewHolder> {

    /**
     * Tab labels double as switch keys in bindView: the string the tab controller hands back must
     * equal one of these constants for any list to show.
     */
    public static final String TAB_AGENDA = "Agenda";
    public static final String TAB_DOC = "Documents";
    public static final String TAB_DONORS = "Donors";
    public static final String TAB_ATTENDEES = "Attendees";

    /**
     * Read lazily: the counters and binders of the document and attendee lists call its getters on
     * every count and bind, so replacing it and rebinding refreshes those lists.
     */
    private ForumDto mData;
    /**
     * Ordered tab labels; index i feeds the i-th tab slot of the layout.
     */
    private String[] tabOptions;

    /**
     * Index of the last selected tab, kept across binds so a rebind reopens the same tab; starts
     * at 0.
     */
    private int mCurrentPosition;

    Context mContext;

    private OnAgendaClickListener mOnAgendaClickListener;
    /**
     * Donor list set apart from mData; it feeds only the donor tab.
     */
    private List<Donor> mDonors;

    public ForumTabInfoFakeAdapter(Context context) {
        this.mContext = context;
        this.mCurrentPosition = 0;
    }


    @Override
    public WelranexViewHolder getViewHolder(ViewGroup parent) {
        return new WelranexViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nq_item_forum_tab_info, parent, false));
    }

    /**
     * Always one row: all tabs and their lists live in a single item.
     */
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void bindView(WelranexViewHolder holder, int position) {

        // Without data or tabs the holder's views are left untouched.
        if (mData == null || (tabOptions == null || tabOptions.length == 0)) {
            return;
        }

        View tabLayout = holder.findView(R.id.tab_layout);
        RecyclerView rvAgenda = holder.findView(R.id.rv_agenda);
        RecyclerView rvFile = holder.findView(R.id.rv_file);
        RecyclerView rvDonor = holder.findView(R.id.rv_donor);
        RecyclerView rvAttendee = holder.findView(R.id.rv_attendee);

        ViewController vcList = holder.findView(R.id.vc_tab_list);

        // A new controller per bind starts with currentPosition -1, so the clickItem call below
        // always fires the listener, even when the index matches the previous bind.
        TabLayoutController tabLayoutController = new TabLayoutController(tabLayout, tabOptions);
        tabLayoutController.init();

        tabLayoutController.setOnItemClickListener((index, tab) -> {
            mCurrentPosition = index;

            // Hide all four lists first so only the chosen tab's list stays visible.
            rvAgenda.setVisibility(View.GONE);
            rvFile.setVisibility(View.GONE);
            rvDonor.setVisibility(View.GONE);
            rvAttendee.setVisibility(View.GONE);

            switch (tab) {
                case TAB_AGENDA:
                    rvAgenda.setVisibility(View.VISIBLE);
                    showAgenda(rvAgenda, vcList);
                    break;

                case TAB_DOC:
                    rvFile.setVisibility(View.VISIBLE);
                    showDoc(rvFile, vcList);
                    break;

                case TAB_DONORS:
                    rvDonor.setVisibility(View.VISIBLE);
                    showDonor(rvDonor, vcList);
                    break;

                case TAB_ATTENDEES:
                    rvAttendee.setVisibility(View.VISIBLE);
                    showAttendee(rvAttendee, vcList);
                    break;

            }
        });

        // Reselects the remembered tab, falling back to the first when the tab set shrank; e.g.
        // mCurrentPosition 2 with only two tabs selects index 0. This must come after
        // setOnItemClickListener or the first list would never be filled.
        tabLayoutController.clickItem(mCurrentPosition < tabOptions.length ? mCurrentPosition : 0);

    }

    /**
     * Unlike the other tabs, builds a new AgendaAdapter on every call, so a fresh snapshot of the
     * sorted agendas is shown each time the tab is selected.
     */
    private void showAgenda(RecyclerView rvAgenda, ViewController vc) {

        List<AgendaDto> agendas = mData.getAgendas();
        // Sorts the forum's own list in place, so mData.getAgendas() stays in start-time order
        // afterwards.
        sortAgendas(agendas);
        // false yields agenda rows only, never attendee rows.
        List<AgendaVo> agendaVos = getAgendaVo(agendas, false);
        rvAgenda.setLayoutManager(new LinearLayoutManager(mContext));
        AgendaAdapter adapter = new AgendaAdapter(agendaVos);
        rvAgenda.setAdapter(adapter);
        // Agenda clicks reach the outer listener only if one is set; the adapter itself forwards
        // only rows that show the arrow.
        adapter.onItemClickListener = new AgendaAdapter.OnItemClickListener() {
            @Override
            public void onAgendaClick(String agendaId) {
                if (mOnAgendaClickListener != null) {
                    mOnAgendaClickListener.showAgendaDetail(agendaId);
                }
            }
        };

        if (adapter.getItemCount() == 0) {
            vc.showEmpty(mContext.getString(R.string.no_data_available));
        } else {
            vc.show();
        }

    }

    /**
     * Flattens agendas into display rows: one AGENDA row per agenda, followed, when isShowMembers
     * is true and the agenda has attendees, by one MEMBER row per attendee in list order.
     */
    private List<AgendaVo> getAgendaVo(List<AgendaDto> agendas, boolean isShowMembers) {

        List<AgendaVo> result = new ArrayList<>();

        for (AgendaDto dto : agendas) {

            AgendaVo agendaVo = new AgendaVo();
            agendaVo.type = AgendaVo.AGENDA;
            agendaVo.isHead = true;
            // Every agenda row is marked as bottom, so AgendaAdapter always draws it with all
            // corners rounded and the trailing gap.
            agendaVo.isBottom = true;
            // The arrow, and with it the click-through to agenda details, appears only for agendas
            // with at least one attendee.
            agendaVo.needShowMoreArrow = (dto.getAttendees() != null && dto.getAttendees().size() != 0);
            agendaVo.id = dto.getId();
            agendaVo.title = dto.getTitle();
            agendaVo.content = DateUtils.getFormatDuration(dto.getStartDT(), dto.getEndDT());
            result.add(agendaVo);


            if (dto.getAttendees() == null || !isShowMembers) {
                continue;
            }

            // Counts rows so the last attendee is marked bottom; with 3 attendees, i reaches 3 on
            // the third and only that row gets isBottom true.
            int i = 0;
            for (AgendaUserDto user : dto.getAttendees()) {
                i++;
                AgendaVo agendaMemberVo = new AgendaVo();
                agendaMemberVo.type = AgendaVo.MEMBER;
                agendaMemberVo.isHead = false;
                agendaMemberVo.isBottom = (dto.getAttendees().size() == i);
                agendaMemberVo.id = user.getId();
                agendaMemberVo.title = user.getTopic();
                agendaMemberVo.content = user.getName();
                result.add(agendaMemberVo);
            }
        }

        return result;
    }

    /**
     * Creates the adapter on first use; later calls only notify, since the counter and binder read
     * mData.getMeetingStuffs() live.
     */
    private void showDoc(RecyclerView rvFile, ViewController vcList) {

        if (rvFile.getAdapter() == null) {
            RecyclerViewHelper.Counter counter = new RecyclerViewHelper.Counter() {
                @Override
                public int size() {
                    // A null list counts as empty, so the binder is never asked for a row.
                    return mData.getMeetingStuffs() == null ? 0 : mData.getMeetingStuffs().size();
                }
            };
            RecyclerViewHelper.quickInitRecyclerView(rvFile, LinearLayoutManager.VERTICAL, R.layout.common_item_document, counter, 8, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                @Override
                public void onBindView(int position, WelranexViewHolder holder) {

                    RemoteFile element = mData.getMeetingStuffs().get(position);

                    TextView tvName = holder.findView(R.id.tv_doc_name);
                    ImageView ivImage = holder.findView(R.id.iv_doc_type);

                    tvName.setText(element.getFileName());
                    ivImage.setImageResource(Utils.getIconRes(element.getFileName()));
                }
            }).setOnItemClickListener(new WelranexAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Casts the context to Activity, so this adapter must be built with an
                    // Activity context for document clicks to work.
                    Utils.clickAttachFileEvent((Activity) mContext, mData.getMeetingStuffs().get(position));
                }
            });
        } else {
            rvFile.getAdapter().notifyDataSetChanged();
        }

        // The empty check runs after the adapter exists; the message goes to the shared
        // ViewController, which serves every tab.
        if (rvFile.getAdapter() != null && rvFile.getAdapter().getItemCount() != 0) {
            vcList.show();
        } else {
            vcList.showEmpty(mContext.getString(R.string.no_data_available));
        }

    }

    /**
     * Same create-once pattern as showDoc, counting and binding straight from mDonors, so calling
     * setDonors and then reselecting the tab shows the new list.
     */
    private void showDonor(RecyclerView rvDonor, ViewController vc) {

        if (rvDonor.getAdapter() == null) {

            RecyclerViewHelper.quickInitGridRecyclerView(rvDonor, 10, LinearLayoutManager.VERTICAL, R.layout.nq_item_relevant_user_grid, new RecyclerViewHelper.Counter() {
                @Override
                public int size() {
                    return mDonors == null ? 0 : mDonors.size();
                }
            }, 0, 0xFFF6F6F6, (position, holder) -> {
                Donor donor = mDonors.get(position);
                ImageView ivAvatar = holder.findView(R.id.avatar);
                GlideSDK.showUserHeadPortrait(mContext, ivAvatar, donor.getUser().getAvatarUrl());
                ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // donor is captured per bind, so the tap opens the profile of the donor
                        // bound to this cell.
                        Router.UserRouter.goSeeProfile(mContext, donor.getUserId());
                    }
                });
            });

        } else {
            rvDonor.getAdapter().notifyDataSetChanged();
        }

        if (rvDonor.getAdapter() != null && rvDonor.getAdapter().getItemCount() != 0) {
            vc.show();
        } else {
            vc.showEmpty(mContext.getString(R.string.no_data_available));
        }

    }

    /**
     * Same create-once pattern, reading mData.getAttendees() at count and bind time.
     */
    private void showAttendee(RecyclerView rvAttendee, ViewController vc) {
        if (rvAttendee.getAdapter() == null) {
            RecyclerViewHelper.Counter counter = new RecyclerViewHelper.Counter() {
                @Override
                public int size() {
                    return mData.getAttendees() == null ? 0 : mData.getAttendees().size();
                }
            };
            RecyclerViewHelper.quickInitGridRecyclerView(rvAttendee, 10, LinearLayoutManager.VERTICAL, R.layout.nq_item_relevant_user_grid, counter, 0, 0xFFF6F6F6, (position, holder) -> {

                AttendDto dto = mData.getAttendees().get(position);
                ImageView ivAvatar = holder.findView(R.id.avatar);
                GlideSDK.showUserHeadPortrait(mContext, ivAvatar, dto.getAvatarUrl());

                ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.UserRouter.goSeeProfile(mContext, dto.getUserId());
                    }
                });
            });
        } else {
            rvAttendee.getAdapter().notifyDataSetChanged();
        }

        if (rvAttendee.getAdapter() != null && rvAttendee.getAdapter().getItemCount() != 0) {
            vc.show();
        } else {
            vc.showEmpty(mContext.getString(R.string.no_data_available));
        }

    }

    /**
     * Derives tabs from content: agenda, documents and attendees each get a tab only when their
     * collection is non-empty, in that fixed order; no donor tab is added here. With no tabs the
     * row is hidden.
     */
    public void setData(ForumDto data) {
        this.mData = data;

        List<String> tabs = new ArrayList<>();
        if (!DataUtils.isEmpty(mData.getAgendas())) {
            tabs.add(TAB_AGENDA);
        }

        if (!DataUtils.isEmpty(mData.getMeetingStuffs())) {
            tabs.add(TAB_DOC);
        }

        if (!DataUtils.isEmpty(mData.getAttendees())) {
            tabs.add(TAB_ATTENDEES);
        }

        // Copies the labels into an array sized exactly to the chosen tabs.
        tabOptions = new String[tabs.size()];
        tabs.toArray(tabOptions);

        if (mData == null || tabOptions == null || tabOptions.length == 0) {
            hide();
        } else {
            show();
        }

    }

    /**
     * Caller picks the tabs and their order; this is the only way to get a TAB_DONORS tab. Only
     * null data hides the row; an empty option list still shows it, but bindView then draws
     * nothing.
     */
    public void setData(ForumDto data, String... options) {
        this.mData = data;
        this.tabOptions = options;
        if (data == null) {
            hide();
        } else {
            show();
        }
    }

    public void setDonors(List<Donor> donors) {
        this.mDonors = donors;
    }

    /**
     * Orders agendas by parsed start time, earliest first. Null entries go to the front, and
     * agendas with an empty start time go to the end, keeping their relative order since
     * Collections.sort is stable.
     */
    private void sortAgendas(List<AgendaDto> agendaDtos) {
        Collections.sort(agendaDtos, new Comparator<AgendaDto>() {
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

                String time1 = o1.getStartDT();
                String time2 = o2.getStartDT();

                if (StringUtils.isEmpty(time1) && StringUtils.isEmpty(time2)) {
                    return 0;
                }

                if (StringUtils.isEmpty(time1)) {
                    return 1;
                }

                if (StringUtils.isEmpty(time2)) {
                    return -1;
                }

                // Compares parsed instants in milliseconds rather than the raw strings.
                long d1 = DateUtils.PARSE_SERVER_FORMAT_TIME(time1).getTime();
                long d2 = DateUtils.PARSE_SERVER_FORMAT_TIME(time2).getTime();

                // Explicit comparisons instead of returning d1 - d2 avoid narrowing a long
                // difference to int.
                if (d1 == d2) {
                    return 0;
                }

                if (d1 > d2) {
                    return 1;
                }

                return -1;
            }
        });
    }

    public void setOnAgendaClickListener(OnAgendaClickListener onAgendaClickListener) {
        this.mOnAgendaClickListener = onAgendaClickListener;
    }

    /**
     * Drives a tab strip built from the container's children: each child is a ViewGroup whose
     * first child is the label and second is the underline. Slots are indexed by option position,
     * so the layout needs at least as many children as options.
     */
    private static class TabLayoutController {

        private static final int SELECTED_COLOR = 0xFF002C47;
        private static final int NO_SELECTED_COLOR = 0xFF96ACB9;

        private View[] lines;
        private TextView[] texts;

        private String[] options;
        private int maxSize;
        private int count;

        private ViewGroup container;

        /**
         * -1 means nothing selected yet, so the first clickItem always runs.
         */
        private int currentPosition = -1;

        private OnItemClickListener onItemClickListener;


        public TabLayoutController(View tabLayout, String[] options) {
            this.container = tabLayout.findViewById(R.id.container);
            // maxSize is how many tab slots the layout has; count is how many are in use.
            maxSize = this.container.getChildCount();
            this.count = options.length;
            this.lines = new View[this.container.getChildCount()];
            this.texts = new TextView[this.container.getChildCount()];
            this.options = options;

            for (int i = 0; i < maxSize; i++) {
                final int index = i;
                ViewGroup childerContainer = (ViewGroup) this.container.getChildAt(i);
                TextView text = (TextView) childerContainer.getChildAt(0);
                View line = childerContainer.getChildAt(1);
                this.texts[i] = text;
                this.lines[i] = line;
                // Each slot click goes through clickItem, which ignores a repeat click on the
                // selected tab.
                childerContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickItem(index);
                    }
                });
            }

        }

        public void init() {

            // Resets every slot, including unused ones, to hidden and unselected before labelling
            // the used slots.
            for (int i = 0; i < maxSize; i++) {
                texts[i].setVisibility(View.GONE);
                texts[i].setTextColor(NO_SELECTED_COLOR);
                lines[i].setVisibility(View.GONE);
            }

            for (int i = 0; i < count; i++) {
                texts[i].setVisibility(View.VISIBLE);
                texts[i].setText(options[i]);
            }
        }

        public void clickItem(int index) {

            // Repeat clicks on the current tab return early, so its list is not rebuilt.
            if (currentPosition == index) {
                return;
            }

            this.currentPosition = index;

            // Clears the highlight from used slots only, then marks the chosen one with the dark
            // color and its underline.
            for (int i = 0; i < count; i++) {
                texts[i].setTextColor(NO_SELECTED_COLOR);
                lines[i].setVisibility(View.GONE);
            }
            this.currentPosition = index;
            texts[index].setTextColor(SELECTED_COLOR);
            lines[index].setVisibility(View.VISIBLE);

            if (onItemClickListener != null) {
                // Passes the label, not just the index, because bindView switches on the label.
                onItemClickListener.onClick(currentPosition, options[index]);
            }

        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        interface OnItemClickListener {
            void onClick(int pos, String value);
        }

    }

    public interface OnAgendaClickListener {
        void showAgendaDetail(String agendaId);
    }

    /**
     * Shows the flattened agenda rows with two layouts picked by row type, both bound through the
     * same holder class.
     */
    private static class AgendaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AgendaVo> agendaVos;

        private OnItemClickListener onItemClickListener;

        public AgendaAdapter(List<AgendaVo> agendaVos) {
            this.agendaVos = agendaVos;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder;

            // MEMBER rows, and any type other than AGENDA, use the member layout.
            if (viewType == AgendaVo.AGENDA) {
                holder = new AgendaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nq_item_new_agenda, parent, false));
            } else {
                holder = new AgendaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nq_item_new_agenda_member, parent, false));
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            AgendaViewHolder agendaViewHolder = (AgendaViewHolder) holder;
            // Backgrounds go on the parent of the title text, not on itemView.
            ViewGroup vglContainer = (ViewGroup) agendaViewHolder.text01.getParent();

            agendaViewHolder.text01.setText(agendaVos.get(position).title);
            agendaViewHolder.text02.setText(agendaVos.get(position).content);

            if (getItemViewType(position) == AgendaVo.AGENDA) {
                // A bottom agenda row is a standalone card with all corners rounded plus a
                // trailing gap; otherwise only the top is rounded so member rows can continue the
                // card below.
                if (agendaVos.get(position).isBottom) {
                    vglContainer.setBackground(vglContainer.getContext().getDrawable(R.drawable.nq_agenda_only_all_corner_bg));
                    agendaViewHolder.space.setVisibility(View.VISIBLE);
                } else {
                    vglContainer.setBackground(vglContainer.getContext().getDrawable(R.drawable.nq_agenda_only_top_corner_bg));
                    agendaViewHolder.space.setVisibility(View.GONE);
                }

                if (agendaVos.get(position).needShowMoreArrow) {
                    agendaViewHolder.arrow.setVisibility(View.VISIBLE);
                } else {
                    agendaViewHolder.arrow.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only rows showing the arrow forward their id.
                        if (onItemClickListener != null && agendaVos.get(position).needShowMoreArrow) {
                            onItemClickListener.onAgendaClick(agendaVos.get(position).id);
                        }
                    }
                });

            } else {
                // The last member closes the card: bottom-rounded background, trailing gap and no
                // side or bottom rules.
                if (agendaVos.get(position).isBottom) {
                    agendaViewHolder.left.setVisibility(View.GONE);
                    agendaViewHolder.right.setVisibility(View.GONE);
                    agendaViewHolder.bottom.setVisibility(View.GONE);
                    vglContainer.setBackground(vglContainer.getContext().getDrawable(R.drawable.nq_agenda_member_only_bottom_corner_bg));
                    agendaViewHolder.space.setVisibility(View.VISIBLE);
                } else {
                    agendaViewHolder.left.setVisibility(View.VISIBLE);
                    agendaViewHolder.right.setVisibility(View.VISIBLE);
                    // A divider below a member shows only when the next row is also a non-final
                    // member; e.g. of three members, the first gets a divider and the second does
                    // not, since the third closes the card.
                    if ((position + 1) < agendaVos.size() && agendaVos.get(position + 1).isBottom == false) {
                        agendaViewHolder.bottom.setVisibility(View.VISIBLE);
                    } else {
                        agendaViewHolder.bottom.setVisibility(View.GONE);
                    }
                    agendaViewHolder.space.setVisibility(View.GONE);
                }
                // Member rows clear any click listener, so taps on them do nothing.
                holder.itemView.setOnClickListener(null);
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Row type doubles as view type, matching AGENDA or MEMBER in onCreateViewHolder.
            return agendaVos.get(position).type;
        }

        @Override
        public int getItemCount() {
            // A null list counts as no rows.
            if (agendaVos == null) {
                return 0;
            }

            return agendaVos.size();
        }

        /**
         * Looks up all views once per holder; the arrow is touched only for agenda rows and the
         * left, right and bottom rules only for member rows.
         */
        private static class AgendaViewHolder extends RecyclerView.ViewHolder {

            TextView text01;
            TextView text02;
            View left;
            View right;
            View bottom;
            View space;
            View arrow;

            public AgendaViewHolder(@NonNull View itemView) {
                super(itemView);
                text01 = itemView.findViewById(R.id.text01);
                text02 = itemView.findViewById(R.id.text02);
                left = itemView.findViewById(R.id.left);
                right = itemView.findViewById(R.id.right);
                bottom = itemView.findViewById(R.id.bottom);
                space = itemView.findViewById(R.id.space);
                arrow = itemView.findViewById(R.id.arrow);
            }
        }

        interface OnItemClickListener {
            void onAgendaClick(String id);
        }

    }

    /**
     * One display row: id is the agenda id for AGENDA rows and the attendee id for MEMBER rows;
     * title and content hold the title and time span, or the topic and name.
     */
    private static class AgendaVo {

        private static final int AGENDA = 0;
        private static final int MEMBER = 1;

        private String id;
        private String title;
        private String content;

        private int type;
        private boolean isHead;
        /**
         * isBottom marks the row that closes a card; needShowMoreArrow enables the arrow and the
         * click-through.
         */
        private boolean isBottom;
        private boolean needShowMoreArrow;

    }

}
