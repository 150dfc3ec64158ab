package io.gitee.fenghlkevin.garden.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Title: GoVisitDto
 * @Description 花园中 待入场 对象
 **/
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class GoVisitDto {

    /**
     * 实际运行任务的目标服务id
     */
    private String taskId;

    /**
     * 干活所用的通行证
     */
    private TicketDto ticketDto;
}
