/*
 * Contract for the ticket lifecycle: generate tickets for a tour group list converted through the
 * caller's function, fetch an idle ticket for a service id, then check tickets in and out.
 */
package io.gitee.fenghlkevin.garden.service;

import io.gitee.fenghlkevin.garden.config.GardenProperties;
import io.gitee.fenghlkevin.garden.dto.TicketDto;
import io.gitee.fenghlkevin.garden.dto.TourGroup;

import java.util.List;
import java.util.function.Function;

public interface GardenTicketService {
    void generateTicket(GardenProperties properties, List<Object> tourGroupList, Function<Object, TourGroup> toTourGroup) throws Exception;

    TicketDto getIdleTicket(GardenProperties properties, String serviceId) throws Exception;

    void checkInTicket(TicketDto ticketDto) throws Exception;

    void checkOutTicket(TicketDto ticketDto) throws Exception;
}
