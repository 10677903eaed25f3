package com.welranex.core.model;

/**
 * Base for models that carry out numbered actions, asynchronously or with a direct result.
 */
public abstract class Model {
    /**
     * Both defaults do nothing; subclasses override the actions they support.
     */
    public <T> void exec(int action, Object parameters, ModelProxy.Response<T> response) {
    }

    public Object execWithResult(int action, Object parameters) {
        return null;
    }
}
