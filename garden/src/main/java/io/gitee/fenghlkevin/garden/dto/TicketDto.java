/*
 * Lombok data holder for one ticket, carrying its service, task, start time, use count and owning
 * tour group.
 */
package io.gitee.fenghlkevin.garden.dto;

import cn.hutool.core.util.ObjUtil;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TicketDto {

    private String ticketName;
    private String serviceId;
    private Long startTime;
    private String taskId;

    private int times;
    private String tourGroupId;
    private String tourGroupName;

    public void addTimes() {
        this.times = ObjUtil.defaultIfNull(times, 0) + 1;
    }

    /**
     * A ticket counts as idle while it has no start time.
     */
    public boolean isIdle() {
        return ObjUtil.isEmpty(startTime);
    }
}
