/*
 * Unchecked exception, so sequence failures propagate without throws clauses; the two-argument
 * constructor keeps the cause.
 */
package io.gitee.fenghlkevin.sequence.commons;

public class SequenceException extends RuntimeException {

    public SequenceException(String msg) {
        super(msg);
    }

    public SequenceException(String msg, Throwable e) {
        super(msg, e);
    }
}
