package io.gitee.fenghlkevin.garden.service;

import io.gitee.fenghlkevin.garden.config.GardenProperties;
import io.gitee.fenghlkevin.garden.dto.TicketDto;

import java.util.function.Function;

public interface GardenMonitorService {
    /**
     * Each function receives a TicketDto and returns a Boolean result.
     */
    void monitor(GardenProperties properties, Function<TicketDto, Boolean> retryFunction, Function<TicketDto, Boolean> failFunction) throws Exception;
}
