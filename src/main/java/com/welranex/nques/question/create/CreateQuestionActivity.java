/*
 * A screen for posting or editing a question, built on the rich text editor base class, that adds
 * topic handling, a duplicate-title check and the request body. The mode extra chooses which web
 * page is loaded, while an edit id from the intent loads the existing question and its topics and
 * routes the save through put_question_by_id instead of post_question. The title bar's assist
 * button calls fetchTitleAndRichText, and fetchInfo then queries questions that match the title,
 * either showing QuestionExistsCheckDialog or going on to requestTitleAndRichText. submit builds
 * the nested request map, and the shared response callback returns the saved question to the
 * caller and finishes.
 */
package com.welranex.nques.question.create;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.jsbridge.CallBackFunction;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.topic.TopicDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.titlebar.TitleBar;
import com.welranex.widget.toast.WelranexSuccessToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = Router.CREATE_QUESTION_PATH)
public class CreateQuestionActivity extends AbsRichTextEditorActivity {

    private String mEditQuestionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is looked up by name at runtime and must be set before super.onCreate so it
        // applies to the views the base class creates.
        setTheme(ProxyApplication.get().getResources().getIdentifier("AppTheme2", "style", ProxyApplication.get().getPackageName()));
        super.onCreate(savedInstanceState);
        // A null or empty id means create mode, and later steps branch on it.
        mEditQuestionId = getIntent().getStringExtra(Router.QuestionRouter.INTENT_KEY_EDIT_ID);
    }

    @Override
    public TitleBar getTitleBar() {
        return TitleBar.init(this, R.id.title_bar, null, getString(R.string.post_question), new TitleBar.OnAssistClickListener() {
            @Override
            public void onAssist() {
                fetchTitleAndRichText();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_create_question;
    }

    private ViewController mViewController;
    private RecyclerViewHelper.WelranexAdapter adapter;

    /**
     * Backs the horizontal topic row. It is passed to InputTopicsActivity and replaced from that
     * screen's result.
     */
    private ArrayList<TopicDto> mTopicList = new ArrayList<>();

    @Override
    public void bindView() {
        super.bindView();

        mViewController = findView(R.id.view_controller);
        adapter = RecyclerViewHelper.quickInitRecyclerView(findViewById(R.id.rv_topics), LinearLayoutManager.HORIZONTAL, R.layout.nq_item_create_question_home_added_topic, new RecyclerViewHelper.ListCounter(mTopicList), 10.0f, 0, new RecyclerViewHelper.BindViewHolderProxy() {
            @Override
            public void onBindView(final int position, RecyclerViewHelper.WelranexViewHolder welranexViewHolder) {
                ((TextView) welranexViewHolder.findView(R.id.tv_topic_name)).setText(mTopicList.get(position).getName());
                welranexViewHolder.findView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by the bound position, then refreshes the count label and the
                        // whole list.
                        mTopicList.remove(position);
                        updateTvTopicText();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * With 2 topics, the label reads the topics string followed by "(2/5)"; with none, only the
     * topics string is shown.
     */
    private void updateTvTopicText() {
        if (mTopicList.size() > 0) {
            ((TextView) findView(R.id.tv_add_topic)).setText(getString(R.string.topics) + "(" + mTopicList.size() + "/5)");
        } else {
            ((TextView) findView(R.id.tv_add_topic)).setText(getString(R.string.topics));
        }
    }


    @Override
    public String getUrl() {
        // The mode defaults to MODE_CREATE when the extra is missing. The format pattern joins the
        // web server base URL and the chosen path.
        int mode = getIntent().getIntExtra(Router.QuestionRouter.INTENT_KEY_MODE, Router.QuestionRouter.MODE_CREATE);
        return String.format("%1s%2s", Constants.M_WEB_SERVER_URL, mode == Router.QuestionRouter.MODE_EDIT ? "/editquestion" : "/addquestion");
    }

    @Override
    public void onEditInfoCallback(final CallBackFunction callBackFunction) {
        // In create mode, this returns without ever calling the web page's callback.
        if(TextUtils.isEmpty(mEditQuestionId)) {
            return;
        }
        mModel.get_question_by_id(mEditQuestionId, new ModelProxy.Response<QuesDto>() {
            @Override
            public void onSuccessful(QuesDto data) {
                // Existing topics are appended to mTopicList. The whole question is then sent to
                // the page as JSON, and its anonymous flag is copied to the editor bar.
                if (!DataUtils.isEmpty(data.getTopics())) {
                    mTopicList.addAll(data.getTopics());
                    adapter.notifyDataSetChanged();
                    updateTvTopicText();
                }
                callBackFunction.onCallBack(new Gson().toJson(data));
                mRichTextEditorBar.setAnonymous(data.isIsAnonymous());
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure the user only sees a toast, and the page callback is not called.
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.tv_add_topic);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_add_topic) {
            // Opens the topic screen with the current topics; its result replaces mTopicList in
            // onActivityResult.
            InputTopicsActivity.go(this, REQ_TOPICS_CODE, mTopicList);
        }
    }

    private QuestionExistsCheckDialog mCheckExistsDialog;

    private void showCheckDialog(List<QuesDto> list) {
        // The dialog is created once and reused. continuePost goes on exactly as when no matching
        // question is found, and saveDraft does nothing.
        if(mCheckExistsDialog == null) {
            mCheckExistsDialog = new QuestionExistsCheckDialog(this);
            mCheckExistsDialog.setCallbackListener(new QuestionExistsCheckDialog.CallbackListener() {
                @Override
                public void continuePost() {
                    requestTitleAndRichText();
                }

                @Override
                public void saveDraft() {

                }
            });
        }
        mCheckExistsDialog.showDialog(list);
    }

    private List<RemoteFile> mResultAttachment = new ArrayList<>();

    @Override
    public void submit(String title, String content, String referenceTitle, String referenceUrl, String[] attachmentIds, String[] deletedAttachmentIds, boolean anonymous) {
        // An empty title sends nothing and shows no message.
        if(StringUtils.isEmpty(title)) {
            return;
        }
        // Keeps only uploaded files whose id appears in attachmentIds, in upload order. For
        // example, uploads X, Y, Z with ids [Z, X] keep X, Z. The response attaches this list to
        // the returned question.
        mResultAttachment.clear();
        for (RemoteFile remoteFile : mAllUploadAttachment) {
            for (String id : attachmentIds) {
                if(remoteFile.getId().equals(id)) {
                    mResultAttachment.add(remoteFile);
                }
            }
        }

        Map<String, Object> inputMap = new HashMap<>();
        Map<String, Object> item = new HashMap<>();
        inputMap.put("item", item);
        item.put("title", title);
        item.put("content", content);
        // New questions are sent with zero view and answer counts; the same map is used for edits.
        item.put("viewCount", 0);
        item.put("answerCount", 0);
        item.put("isAnonymous", anonymous);

        List<String> topicNames = new ArrayList<>();
        inputMap.put("topicNames", topicNames);

        for (TopicDto topicDto : mTopicList) {
            // Topic names are sent after passing through StringUtils.standardPrint, not as stored.
            topicNames.add(StringUtils.standardPrint(topicDto.getName()));
        }

        List<Object> references = new ArrayList<>();  //引用的页面或者文章或者链接
        inputMap.put("referenceLinks", references);
        // A reference stored through Router.QuestionRouter goes in first. A typed title and URL
        // pair is added second, with no id and type 3, and only when both are non-empty.
        Bundle referenceBundle = Router.QuestionRouter.getReferenceInfo(this);
        if(referenceBundle != null) {
            Object reference = Utils.getReferenceLink(
                    referenceBundle.getString("BUNDLE_KEY_CREATE_QUES_REFERENCE_ID"),
                    referenceBundle.getString("BUNDLE_KEY_CREATE_QUES_REFERENCE_TITLE"),
                    referenceBundle.getInt("BUNDLE_KEY_CREATE_QUES_REFERENCE_TYPE"),
                    referenceBundle.getString("BUNDLE_KEY_CREATE_QUES_REFERENCE_URL")
            );
            references.add(reference);
        }
        if(!StringUtils.isEmpty(referenceTitle) && !StringUtils.isEmpty(referenceUrl)) {
            Object reference = Utils.getReferenceLink(
                    null,
                    referenceTitle,
                    3,
                    referenceUrl
            );
            references.add(reference);
        }


        // Kept and deleted attachment ids go in a nested map under the key "attachments".
        Map<String, Object> attachments = new HashMap<>();
        inputMap.put("attachments", attachments);
        attachments.put("attachments", attachmentIds);
        attachments.put("delAttachments", deletedAttachmentIds);

        // The loading indicator is dismissed in both branches of the shared response.
        showProgressLoading();
        if(!TextUtils.isEmpty(mEditQuestionId)) {
            mModel.put_question_by_id(mEditQuestionId, inputMap, response);
        } else {
            mModel.post_question(inputMap, response);
        }
    }

    @Override
    public void fetchInfo(String title, String content, String referenceTitle, String referenceUrl, String[] attachmentIds, boolean anonymous) {
        // Of all the fetched fields, only the title is used here: it drives the duplicate check.
        questionTitleMatch(title);
    }

    private void questionTitleMatch(String title) {
        // With an empty title, neither the check nor any later step runs.
        if(TextUtils.isEmpty(title)) {
            return;
        }
        showProgressLoading();

        mModel.get_question_match(title, mEditQuestionId, new ModelProxy.Response<QuesListDto>() {
            @Override
            public void onSuccessful(QuesListDto data) {
                dismissProgressLoading();
                // A null result or an empty item list continues directly. A failed request also
                // continues, so the check never blocks posting.
                if (data == null || DataUtils.isEmpty(data.getItems())) {
                    requestTitleAndRichText();
                } else {
                    showCheckDialog(data.getItems());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressLoading();
                requestTitleAndRichText();
            }
        });
    }

    /**
     * Shared by create and edit. On success, the question, with the kept attachments, is returned
     * under "result_question" with RESULT_OK and the screen finishes. On error, the screen stays
     * open with the message shown.
     */
    private ModelProxy.Response response = new ModelProxy.Response<QuesDto>() {
        @Override
        public void onSuccessful(QuesDto data) {
            dismissProgressLoading();
            WelranexSuccessToast.show(CreateQuestionActivity.this);
            data.setAttachments(mResultAttachment);
            Intent intent = new Intent();
            intent.putExtra("result_question", data);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onError(Throwable throwable) {
            dismissProgressLoading();
            ToastUtils.show(throwable.getMessage());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_TOPICS_CODE: {
                // Only an OK result with data replaces the topics; a cancel keeps the current
                // list.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<TopicDto> topicDtos = data.getParcelableArrayListExtra(InputTopicsActivity.TOPICS);
                    mTopicList.clear();
                    mTopicList.addAll(topicDtos);
                    adapter.notifyDataSetChanged();
                    updateTvTopicText();
                }
                break;
            }
        }

    }
}
