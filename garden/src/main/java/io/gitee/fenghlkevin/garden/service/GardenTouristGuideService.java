package io.gitee.fenghlkevin.garden.service;

import io.gitee.fenghlkevin.garden.config.GardenProperties;
import io.gitee.fenghlkevin.garden.dto.GardenDto;
import io.gitee.fenghlkevin.garden.dto.GoVisitDto;
import io.gitee.fenghlkevin.garden.dto.TicketDto;
import io.gitee.fenghlkevin.garden.dto.TourGroup;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface GardenTouristGuideService {
    /**
     * All conversions come from the caller: getGroupFunction gives the TourGroup, getTicketFunction its
     * TicketDto, getVisitorFunction takes the visitor from the object, goVisitFunction returns the Boolean result.
     */
    void tour(GardenProperties properties, Object tourGroupObj, Function<Object, TourGroup> getGroupFunction,
              Function<TourGroup, TicketDto> getTicketFunction, Function<Object, Object> getVisitorFunction,
              BiFunction<GardenDto, GoVisitDto, Boolean> goVisitFunction) throws Exception ;
}
