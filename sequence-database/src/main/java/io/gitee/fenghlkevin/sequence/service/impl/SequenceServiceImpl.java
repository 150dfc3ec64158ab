/*
 * Hands out blocks of numbers per string key from the odc_sequence table, and lets a key's counter
 * be set directly. nextId locks the key's row, adds the step to the stored value and returns the
 * new total. A key with no row gets one that starts at the step. reset overwrites the row with a
 * given value, or creates it. Both run in a transaction that rolls back on any exception.
 */
package io.gitee.fenghlkevin.sequence.service.impl;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import io.gitee.fenghlkevin.sequence.dao.OdcSequenceMapper;
import io.gitee.fenghlkevin.sequence.po.OdcSequencePO;
import io.gitee.fenghlkevin.sequence.service.SequenceService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SequenceServiceImpl implements SequenceService {

    @Autowired
    private OdcSequenceMapper odcSequenceMapper;

    /**
     * @Description 批量获取序列
     * @param key 序列key
     * @param step 步长
     * @return java.lang.Long
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long nextId(String key, Long step) {
        Long res = 0l;
        // Reads with a row lock, so concurrent calls on one key take their ids in turn.
        OdcSequencePO odcSequencePO = odcSequenceMapper.selectOne(new QueryWrapper<OdcSequencePO>().eq("id", key).last("FOR UPDATE"));
        if(odcSequencePO!=null){
            // Example: a stored 100 with step 10 stores and returns 110, so later calls with the
            // same step see 120, 130 and so on.
            res = odcSequencePO.getNextId()+step;
            odcSequencePO.setNextId(res);
            odcSequencePO.setUpdateTime(DateUtil.date());
            odcSequenceMapper.updateById(odcSequencePO);
        }else{
            // A new key counts from zero, so its first call returns the step itself.
            res = step;
            OdcSequencePO newSequence = new OdcSequencePO();
            newSequence.setId(key);
            newSequence.setNextId(res);
            newSequence.setCreateTime(DateUtil.date());
            newSequence.setUpdateTime(DateUtil.date());
            try {
                odcSequenceMapper.insert(newSequence);
            } catch (DuplicateKeyException e) {
                // A concurrent call inserted the key first; count on its row instead.
                return nextId(key, step);
            }
        }
        return res;
    }

    /**
     * @Description  重置key
     * @param key 序列key
     * @param val 重置值
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void reset(String key, Long val) {
        OdcSequencePO odcSequencePO = odcSequenceMapper.selectById(key);
        if(odcSequencePO!=null){
            // The value is stored as given, so the next nextId call returns val plus its step.
            odcSequencePO.setNextId(val);
            odcSequenceMapper.updateById(odcSequencePO);
        }else{
            OdcSequencePO newSequence = new OdcSequencePO();
            newSequence.setId(key);
            newSequence.setNextId(val);
            odcSequenceMapper.insert(newSequence);
        }
    }
}
