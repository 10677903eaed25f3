/*
 * Declares reading, saving and deleting a draft of editor values.
 */
package com.welranex.nques.common.editorpage.core;

public interface IDraft<T> {
    void readDraft();

    void saveDraft(T values);

    void deleteDraft(T values);
}
