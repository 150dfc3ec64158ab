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
     * All conversions come from the caller: function gives the TourGroup, ticketFunction its
     * TicketDto, paramFunction maps the object, visitFunction returns the Boolean result.
     */
    void tour(GardenProperties properties, Object object, Function<Object, TourGroup> function,
              Function<TourGroup, TicketDto> ticketFunction, Function<Object, Object> paramFunction,
              BiFunction<GardenDto, GoVisitDto, Boolean> visitFunction) throws Exception ;
}
