package io.gitee.fenghlkevin.sequence.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Common columns: the id, which the caller sets (for odc_sequence it is the sequence key), and the
 * create and update times.
 */
@Data
public class BasePO implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.INPUT)
    private String id;

    private Date createTime;

    private Date updateTime;
}
