/*
 * Spring component that maps each ISequence overload onto one of the two SequenceService calls. It
 * fills an omitted key with odc_sequence, an omitted step with 1 and an omitted reset value with
 * 0. It keeps no counter of its own; the injected service produces and stores the values.
 */
package io.gitee.fenghlkevin.sequence.service.impl;

import io.gitee.fenghlkevin.sequence.commons.Constants;
import io.gitee.fenghlkevin.sequence.service.ISequence;
import io.gitee.fenghlkevin.sequence.service.SequenceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ISequenceImpl implements ISequence {
    /**
     * Field-injected by Spring; every method delegates here, so it must be wired before any call.
     */
    @Autowired
    private SequenceService sequenceService;

    @Override
    public Long nextId() {
        return sequenceService.nextId(Constants.SEQUENCE_KEY, Constants.SEQUENCE_STEP);
    }

    @Override
    public String nextIdStr() {
        // Calling toString on a null service result throws NullPointerException.
        return sequenceService.nextId(Constants.SEQUENCE_KEY, Constants.SEQUENCE_STEP).toString();
    }

    @Override
    public Long nextId(Long step) {
        // The caller's step is passed through unchanged.
        return sequenceService.nextId(Constants.SEQUENCE_KEY, step);
    }

    @Override
    public String nextIdStr(Long step) {
        return sequenceService.nextId(Constants.SEQUENCE_KEY, step).toString();
    }

    @Override
    public Long nextId(String key) {
        return sequenceService.nextId(key, Constants.SEQUENCE_STEP);
    }

    @Override
    public String nextIdStr(String key) {
        return sequenceService.nextId(key, Constants.SEQUENCE_STEP).toString();
    }

    @Override
    public Long nextId(String key, Long step) {
        return sequenceService.nextId(key, step);
    }

    @Override
    public String nextIdStr(String key, Long step) {
        return sequenceService.nextId(key, step).toString();
    }

    @Override
    public void reset() {
        // Zero is passed as the reset value; resetTo passes the caller's value instead.
        sequenceService.reset(Constants.SEQUENCE_KEY, Constants.SEQUENCE_ZERO);
    }

    @Override
    public void reset(String key) {
        sequenceService.reset(key, Constants.SEQUENCE_ZERO);
    }

    @Override
    public void resetTo(Long value) {
        sequenceService.reset(Constants.SEQUENCE_KEY, value);

    }

    @Override
    public void resetTo(String key, Long value) {
        sequenceService.reset(key, value);
    }
}
