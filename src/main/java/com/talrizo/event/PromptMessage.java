package com.talrizo.event;

import com.talrizo.task.TaskInfo;

/**
 * This class represents text or audio message.
 * An integer id is used as a key to reference a message within the code.
 */
public class PromptMessage extends CPREvent {

    private int mMessageId = 0;

    /**
     * Leaves mTime unset, so getTime() returns 0.
     */
    public PromptMessage(int id) {
        this.mMessageId = id;
    }

    /**
     * Returns the message id, not its text.
     */
    public int getPromptMessage() {
        return mMessageId;
    }

    @Override
    public int getType() {
        return TaskInfo.Event.PROMPT_MESSAGE;
    }
}
