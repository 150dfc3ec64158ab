/*
 * Row of the odc_sequence table: the service stores each sequence key as id and its running
 * counter in nextId.
 */
package io.gitee.fenghlkevin.sequence.po;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@TableName("odc_sequence")
@Data
public class OdcSequencePO extends BasePO {

    private static final long serialVersionUID = 1L;

    private Long nextId;


}
