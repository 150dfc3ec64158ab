/*
 * Holds the default sequence key, the default step of one and the default reset value of zero that
 * ISequenceImpl fills in when callers leave them out.
 */
package io.gitee.fenghlkevin.sequence.commons;

public class Constants {

    public static final String SEQUENCE_KEY = "odc_sequence";
    public static final String EXPIRE = "sequence.expire";

    public static final Long SEQUENCE_STEP = 1L;
    public static final Long SEQUENCE_ZERO = 0L;
}
