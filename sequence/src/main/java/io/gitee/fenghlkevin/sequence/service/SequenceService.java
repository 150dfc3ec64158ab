package io.gitee.fenghlkevin.sequence.service;

public interface SequenceService {

    /**
     * 获取sequence.
     *
     * @param key key
     * @return Long
     */
    Long nextId(String key, Long step);

    /**
     * ISequenceImpl passes SEQUENCE_ZERO for plain resets and the caller's value for resetTo.
     */
    void reset(String key, Long resetValue);

}
