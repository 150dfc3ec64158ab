package io.gitee.fenghlkevin.sequence.service.impl;

import cn.hutool.core.date.DateUtil;

import io.gitee.fenghlkevin.sequence.dao.OdcSequenceMapper;
import io.gitee.fenghlkevin.sequence.po.OdcSequencePO;
import io.gitee.fenghlkevin.sequence.service.SequenceService;

import org.springframework.beans.factory.annotation.Autowired;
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
        OdcSequencePO odcSequencePO = odcSequenceMapper.selectById(key);
        if(odcSequencePO!=null){
            // The result is the new stored value, not the old one. For example, stored 100 with
            // step 10 stores and returns 110. A null step or nextId throws on unboxing.
            res = odcSequencePO.getNextId()+step;
            odcSequencePO.setNextId(res);
            odcSequencePO.setUpdateTime(DateUtil.date());
            odcSequenceMapper.updateById(odcSequencePO);
        }else{
            // A missing key counts from zero, so the first call returns step itself.
            res = Long.valueOf(step);
            OdcSequencePO newSequence = new OdcSequencePO();
            newSequence.setId(key);
            newSequence.setNextId(res);
            newSequence.setCreateTime(DateUtil.date());
            newSequence.setUpdateTime(DateUtil.date());
            odcSequenceMapper.insert(newSequence);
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
            // After a reset to val, the next nextId call returns val plus step.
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
