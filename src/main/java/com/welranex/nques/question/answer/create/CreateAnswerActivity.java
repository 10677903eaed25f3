/*
 * Rich-text answer editor that either creates a new answer to a question or edits an existing one.
 * getUrl builds the web editor address from the mode and the question title. onCreate reads the
 * question and edit ids, and onEditInfoCallback loads the answer being edited into the editor.
 * submit keeps only the uploaded attachments the editor still lists, builds the request body, and
 * posts it or puts it depending on whether an edit id exists. A shared response handler passes the
 * answer back to the caller and closes the page.
 */
package com.welranex.nques.question.answer.create;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.nques.common.route.Router;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.jsbridge.CallBackFunction;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.CreateAnswerResultDto;
import com.welranex.nques.question.R;
import com.welranex.nques.question.create.AbsRichTextEditorActivity;
import com.welranex.widget.titlebar.TitleBar;
import com.welranex.widget.toast.WelranexSuccessToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = Router.CREATE_ANSWER_PATH)
public class CreateAnswerActivity extends AbsRichTextEditorActivity {

    public static final String INTENT_KEY_QUESTION_ID = "id";
    public static final String INTENT_KEY_QUESTION_CONTENT = "title";
    public static final String RESULT_KEY_ANSWER = "result_answer";
    private String mQuesId;
    private String mQuesContent;
    private String mEditAnswerId;
    private List<RemoteFile> mResultAttachment = new ArrayList<>();

    @Override
    public TitleBar getTitleBar() {
        // The assist action is the page's confirm button, labelled with the ok string.
        return TitleBar.init(this, R.id.title_bar, null, getString(R.string.ok), new TitleBar.OnAssistClickListener() {
            @Override
            public void onAssist() {
                requestTitleAndRichText();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_create_answer;
    }

    @Override
    public String getUrl() {
        // go() sets neither the mode nor the edit-id extra, so pages opened through it are always
        // in create mode.
        int mode = getIntent().getIntExtra(Router.QuestionRouter.INTENT_KEY_MODE, Router.QuestionRouter.MODE_CREATE);
        mQuesContent = getIntent().getStringExtra(INTENT_KEY_QUESTION_CONTENT);
        // mode 1 为编辑已有回答
        boolean isEdit = (mode == Router.QuestionRouter.MODE_EDIT);
        // Example: the title "how to cook" in create mode gives M_WEB_SERVER_URL +
        // "/addanswer?title=how%20to%20cook", because only the title is URL-encoded.
        return String.format("%1s/%2s?title=%3s", Constants.M_WEB_SERVER_URL, isEdit ? "editanswer" : "addanswer", Uri.encode(mQuesContent));
    }

    @Override
    public void onEditInfoCallback(CallBackFunction function) {
        // In create mode there is no edit id, so nothing is fetched and the callback is not
        // invoked.
        if (TextUtils.isEmpty(mEditAnswerId)) return;
        mModel.get_answer_by_id(mEditAnswerId, new ModelProxy.Response<AnswerDto>() {
            @Override
            public void onError(Throwable e) {
                // On failure the error message is shown and the editor closes.
                ToastUtils.show(e.getMessage());
                finish();
            }

            @Override
            public void onSuccessful(AnswerDto dto) {
                // The whole AnswerDto goes to the web editor as JSON, and the native bar's
                // anonymous toggle is set to match the stored flag.
                function.onCallBack(new Gson().toJson(dto));
                mRichTextEditorBar.setAnonymous(dto.isAnonymous());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //切换主题
        setTheme(ProxyApplication.get().getResources().getIdentifier("AppTheme2", "style", ProxyApplication.get().getPackageName()));
        super.onCreate(savedInstanceState);
        mQuesId = getIntent().getStringExtra(INTENT_KEY_QUESTION_ID);
        // Whether this id is present decides create versus edit in both submit and
        // onEditInfoCallback.
        mEditAnswerId = getIntent().getStringExtra(Router.QuestionRouter.INTENT_KEY_EDIT_ID);
    }


    @Override
    public void setListener() {

    }

    @Override
    public void fetchInfo(String content, String abs, String attachmentJson, String footJson, String[] attachments, boolean isAnonymous) {

    }

    @Override
    public void submit(String title, String content, String attachmentJson, String footJson, String[] attachments, String[] delAttachments, boolean isAnonymous) {

        // Empty content aborts silently, sending no request and showing no loading indicator.
        if (StringUtils.isEmpty(content)) return;

        // Cleared first so that a repeated submit does not duplicate entries. Then each uploaded
        // RemoteFile whose id appears in attachments is kept, in upload order; for example,
        // uploads a, b, c with attachments [c, a] give [a, c].
        mResultAttachment.clear();
        for (RemoteFile file : mAllUploadAttachment) {
            for (String id : attachments) {
                if (file.getId().equals(id)) {
                    mResultAttachment.add(file);
                }
            }
        }

        // The body shape is {questionId, item: {content, isAnonymous}, attachments: {attachments,
        // delAttachments}}.
        Map<String, Object> bodyMap = new HashMap<>();
        Map<String, Object> itemMap = new HashMap();
        Map<String, Object> attachMap = new HashMap();
        bodyMap.put("item", itemMap);
        bodyMap.put("questionId", mQuesId);
        itemMap.put("content", content);
        itemMap.put("isAnonymous", isAnonymous);
        bodyMap.put("attachments", attachMap);
        attachMap.put("attachments", attachments);
        attachMap.put("delAttachments", delAttachments);
        // Loading is shown before either request, and the shared response handler dismisses it on
        // both success and error.
        showProgressLoading();
        if (!TextUtils.isEmpty(mEditAnswerId)) {
            //编辑提交
            mModel.put_answer_by_id(mEditAnswerId, bodyMap, response);
        } else {
            //创建提交
            mModel.post_answer(bodyMap, response);
        }
    }

    /**
     * Shared by the post and put calls. On success it replaces the returned answer's attachments
     * with the locally filtered list before passing the answer back.
     */
    private ModelProxy.Response response = new ModelProxy.Response<CreateAnswerResultDto>() {

        @Override
        public void onSuccessful(CreateAnswerResultDto answerDtoCreateResultDto) {
            WelranexSuccessToast.show(CreateAnswerActivity.this);
            dismissProgressLoading();
            AnswerDto answer = answerDtoCreateResultDto.getItem();
            // The caller always gets RESULT_OK, and the RESULT_KEY_ANSWER extra is included only
            // when the server returned an item.
            if (null != answer) {
                Intent intent = new Intent();
                // 手动把提交的附件添加到返回对象中
                answer.setAttachments(mResultAttachment);
                intent.putExtra(RESULT_KEY_ANSWER, answer);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }

        @Override
        public void onError(Throwable e) {
            // On error the page stays open with its content, so the user can submit again.
            ToastUtils.show(e.getMessage());
            dismissProgressLoading();
        }
    };

    /**
     * Opens the editor in create mode for quesId and passes the title used by getUrl. The result
     * arrives in the caller's onActivityResult under requestCode.
     */
    public static void go(Activity context, int requestCode, String quesId, String content) {
        Intent intent = new Intent(context, CreateAnswerActivity.class);
        intent.putExtra(INTENT_KEY_QUESTION_ID, quesId);
        intent.putExtra(INTENT_KEY_QUESTION_CONTENT, content);
        context.startActivityForResult(intent, requestCode);
    }
}
