package io.gitee.fenghlkevin.sequence.service;

/**
 * In ISequenceImpl, overloads without a key use Constants.SEQUENCE_KEY, and those without a step
 * advance by Constants.SEQUENCE_STEP.
 */
public interface ISequence {

    /**
     * 获取sequence.
     *
     * @return Long
     */
    Long nextId();

    String nextIdStr();

    /**
     * 获取sequence.
     *
     * @param step step
     * @return Long
     */
    Long nextId(Long step);

    /**
     * 获取sequence.
     *
     * @param step step
     * @return String
     */
    String nextIdStr(Long step);

    /**
     * 获取sequence.
     *
     * @param key key
     * @return Long
     */
    Long nextId(String key);

    /**
     * 获取sequence.
     *
     * @param key key
     * @return String
     */
    String nextIdStr(String key);


    /**
     * 获取sequence.
     *
     * @param key key
     * @return Long
     */
    Long nextId(String key, Long step);


    /**
     * 获取sequence.
     *
     * @param key key
     * @return String
     */
    String nextIdStr(String key, Long step);

    void reset();

    void reset(String key);

    /**
     * ISequenceImpl passes this value unchanged to SequenceService.reset for the default key.
     */
    void resetTo(Long value);

    void resetTo(String key, Long value);


}
