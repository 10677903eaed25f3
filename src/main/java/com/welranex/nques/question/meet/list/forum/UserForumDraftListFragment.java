/*
 * Shows the signed-in user's forum/webinar drafts as a paged list backed by the shared list view
 * model. Each resume calls loadData(true), which asks the view model for the first page; the
 * loadForumWebinarDraftList LiveData then hands the result to updateData. A delete shows a
 * progress indicator and asks the view model to remove the draft. The shared operationSuccess or
 * operationFail LiveData then hides the indicator and, on success, reloads from the start. Tapping
 * a row and choosing edit both open the same draft editor.
 */
package com.welranex.nques.question.meet.list.forum;

import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.DateUtils;
import com.welranex.nques.common.datamodel.http.dto.event.draft.DraftListDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.list.BaseListFragment;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.toast.WelranexSuccess2Toast;

public class UserForumDraftListFragment extends BaseListFragment<DraftListDto> {

    public static UserForumDraftListFragment newInstance() {
        return new UserForumDraftListFragment();
    }

    @Override
    public String getAssistTitle() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_list_fragment_layout;
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.title_my_draft);
    }

    @Override
    public void initView() {
        super.initView();
        mViewController.setErrorIcon(R.drawable.invite_search_empty_icon);
        mViewController.setErrorText(getString(R.string.no_draft));
    }

    @Override
    public void absInitDataObserve() {
        // The draft list LiveData is fed by loadData below, so it delivers both first pages and
        // further pages into updateData.
        mViewModel.loadForumWebinarDraftList.observe(this,data->{
            updateData(data);
        });
        mViewModel.operationSuccess.observe(this,data->{
            hideProgressLoading();
            // A successful delete refreshes from offset 0, so the removed draft drops out and
            // later rows are not left shifted.
            loadData(true);
            WelranexSuccess2Toast.show(requireContext(), "Delete Success");
        });
        mViewModel.operationFail.observe(this,data->{
            hideProgressLoading();
            ToastUtils.show(getText(R.string.delete_failed));
        });
    }

    @Override
    public int absGetListItemLayout() {
        return R.layout.common_list_item_layout;
    }

    @Override
    public void absOnBindView(int posittion, RecyclerViewHelper.WelranexViewHolder holder) {
        // The position comes from the adapter and indexes mDataList directly, so the list must not
        // change between binding and drawing.
        DraftListDto item = mDataList.get(posittion);
        TextView tv_title = holder.findView(R.id.tv_title);
        tv_title.setText(item.getTitle());
        TextView tv_count = holder.findView(R.id.tv_count);
        // The tv_count view is reused here to show the draft's display time, formatted as a UTC
        // answer time rather than a count.
        tv_count.setText(DateUtils.formatAnswerUTCTime(item.getDisplayTime()));
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // Paging offset: a refresh starts at 0, otherwise at the number of rows already held. For
        // example, with 20 drafts loaded the next request starts at 20.
        mViewModel.loadForumWebinarDraftList(true,isRefresh?0:DataUtils.getSize(mDataList));
    }

    @Override
    public void onItemClick(int pos) {
        super.onItemClick(pos);
        // A row tap is treated exactly like choosing edit.
        onItemEdit(pos);
    }

    @Override
    public void onItemEdit(int position) {
        DraftListDto item = mDataList.get(position);
        if (item != null) {
            // The editor is started with REQUEST_CODE_EDIT so the result comes back to this
            // fragment's host activity.
            Router.MeetRouter.goMeetDraft(requireActivity(),REQUEST_CODE_EDIT, item.getId(),0);
        }
    }

    @Override
    public void onItemDelete(int position) {
        DraftListDto item = mDataList.get(position);
        if (item != null) {
            showProgressLoading();
            mViewModel.deleteForumWebinarDraft(item.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up drafts changed or added in the editor when the user
        // comes back.
        loadData(true);
    }
}
