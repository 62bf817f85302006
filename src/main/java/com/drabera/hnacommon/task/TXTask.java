package com.drabera.hnacommon.task;

/**
 * 任务基类: the tag a task is logged under.
 */
public class TXTask {

    protected String debugTag;

    public String getDebugTag() {
        return debugTag;
    }

    public void setDebugTag(String debugTag) {
        this.debugTag = debugTag;
    }
}
