/*
 * MyBatis-Plus mapper that gives the sequence service its basic row reads, inserts and updates.
 */
package io.gitee.fenghlkevin.sequence.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import io.gitee.fenghlkevin.sequence.po.OdcSequencePO;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface OdcSequenceMapper extends BaseMapper<OdcSequencePO> {
}
