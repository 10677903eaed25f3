/*
 * Makes loading the original data mean reading a draft. init sets a bit flag that picks the local
 * source, the remote source or both, and start reaches readDraft through requestOriginData.
 * getRemoteSuccess and getRemoteFailure route remote results into EditorPage's success and failure
 * paths.
 */
package com.welranex.nques.common.editorpage.core;

/**
 * 支持本地和远程草稿的编辑页
 */
public abstract class DraftEditorPage<T> extends EditorPage<T> implements IDraft<T> {

    // 取值
    public static final int LOCAL_DRAFT = 1 << DraftEditorPage.MASK_LOCAL_DRAFT;// 草稿的本地对象
    public static final int REMOTE_DRAFT = 1 << DraftEditorPage.MASK_REMOTE_DRAFT;// 草稿的远端对象

    // 掩码
    protected static final int MASK_LOCAL_DRAFT = 0b0;// 本地草稿的掩码
    protected static final int MASK_REMOTE_DRAFT = 0b1;// 远程草稿的掩码

    // 草稿来源类型的标记
    protected int flag;

    /**
     * Call this before start; otherwise flag stays 0 and readDraft reads nothing. LOCAL_DRAFT |
     * REMOTE_DRAFT gives 3, which enables both sources.
     */
    public void init(int flag) {
        this.flag = flag;
    }

    @Override
    public void requestOriginData() {
        // 开始读草稿
        readDraft();
    }

    public void readDraft() {
        // 本地草稿不存在时才读取远程草稿
        Object local = isLocalDraft() ? readLocalDraft() : null;
        // With flag 3 and a null local result, the remote draft is read; with flag 1 and a null
        // result, nothing is read; with flag 2, the local read is skipped.
        if (local == null) {
            if (isRemoteDraft()) {
                readRemoteDraft();
            }
        }
    }

    public void getRemoteSuccess(T answer) {
        getOriginDataSuccess(true, answer);
    }

    public void getRemoteSuccess(boolean notifyUI, T answer) {
        getOriginDataSuccess(notifyUI, answer);
    }

    public void getRemoteFailure() {
        getOriginDataFailure();
    }

    public boolean isLocalDraft() {
        return ((flag >> MASK_LOCAL_DRAFT) & 1) == 1;// 0001
    }

    public boolean isRemoteDraft() {
        return ((flag >> MASK_REMOTE_DRAFT) & 1) == 1;// 0010
    }

    public abstract T readLocalDraft();

    public abstract void readRemoteDraft();
}
