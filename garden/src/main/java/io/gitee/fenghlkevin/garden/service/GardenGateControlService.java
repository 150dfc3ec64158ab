/*
 * Contract that registers the service described by the properties, together with a count function
 * over them, and returns an idle server.
 */
package io.gitee.fenghlkevin.garden.service;

import io.gitee.fenghlkevin.garden.config.GardenProperties;
import io.gitee.fenghlkevin.garden.dto.GardenDto;

import java.util.function.Function;

public interface GardenGateControlService {
    void registry(GardenProperties properties, Function<GardenProperties, Integer> countFunction) throws Exception;

    GardenDto getIdleServer(GardenProperties properties) throws Exception;
}
