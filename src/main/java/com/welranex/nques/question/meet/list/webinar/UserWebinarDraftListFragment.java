/*
 * Shows the signed-in user's webinar drafts as a paged list built on BaseListFragment, which
 * supplies mDataList, mViewModel and the item callbacks. loadData asks the view model for a page,
 * and the loadForumWebinarDraftList observer passes the results to updateData. Tapping or editing
 * a draft opens the draft editor. Deleting shows a progress indicator that the operationSuccess or
 * operationFail observer later hides, and a success reloads the list from its first page.
 */
package com.welranex.nques.question.meet.list.webinar;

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

public class UserWebinarDraftListFragment extends BaseListFragment<DraftListDto> {

    public static UserWebinarDraftListFragment newInstance(){
        return new UserWebinarDraftListFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_list_fragment_layout;
    }

    @Override
    public String getAssistTitle() {
        return null;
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
        mViewModel.loadForumWebinarDraftList.observe(this,eventsDtos -> {
            updateData(eventsDtos);
        });

        // After a delete, the list reloads from offset 0, so the removed draft disappears and
        // paging starts over.
        mViewModel.operationSuccess.observe(this,s->{
            hideProgressLoading();

            loadData(true);

            WelranexSuccess2Toast.show(requireContext(),"Delete Success");
        });

        mViewModel.operationFail.observe(this,s->{
            hideProgressLoading();
            ToastUtils.show(getText(R.string.delete_failed));
        });
    }

    @Override
    public int absGetListItemLayout() {
        return R.layout.common_list_item_layout;
    }

    @Override
    public void absOnBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
        DraftListDto eventsDto = this.mDataList.get(position);

        TextView tv_name = holder.findView(R.id.tv_title);
        TextView tv_count = holder.findView(R.id.tv_count);

        tv_name.setText( eventsDto.getTitle() );
        tv_count.setText(DateUtils.formatAnswerUTCTime(eventsDto.getDisplayTime()));
    }

    @Override
    public void loadData(boolean refresh) {
        super.loadData(refresh);
        // The offset is 0 on refresh and otherwise the current list size, so the next page follows
        // the rows already loaded. For example, with 20 drafts loaded, loadData(false) requests
        // rows from offset 20.
        mViewModel.loadForumWebinarDraftList(false,refresh ? 0 : DataUtils.getSize(mDataList));
    }

    public void onItemClick(int position) {
        // Tapping a draft runs the base handling and then opens the draft for editing, the same as
        // the edit action.
        super.onItemClick(position);
        onItemEdit(position);
    }

    @Override
    public void onItemEdit(int position) {
        DraftListDto data = this.mDataList.get(position);
        if( data!=null ){
            Router.MeetRouter.goMeetDraft(requireActivity(),REQUEST_CODE_EDIT,data.getId(),1);
        }
    }

    @Override
    public void onItemDelete(int position) {
        DraftListDto data = this.mDataList.get(position);
        if( data!=null ){
            // The progress indicator stays up until operationSuccess or operationFail fires.
            showProgressLoading();
            mViewModel.deleteForumWebinarDraft(data.getId());
        }
    }

    /**
     * Reloads from the start each time the fragment resumes, including on return from the draft
     * editor, so changes to drafts show up.
     */
    public void onResume() {
        super.onResume();

        loadData(true);
    }

}
