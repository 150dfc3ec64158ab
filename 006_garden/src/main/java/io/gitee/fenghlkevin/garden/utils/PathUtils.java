package io.gitee.fenghlkevin.garden.utils;

import io.gitee.fenghlkevin.garden.config.GardenProperties;

/**
 * Every path starts from reg basePath: tickets under /ticket, servers under /registry.
 */
public class PathUtils {

    /**
     * With basePath "/garden", group "g1" and index 2, this gives "/garden/ticket/g1/ticket_2".
     */
    public static String getTicketName(GardenProperties properties, String tourGroupId, int index) {
        String ticketName = getTourGroupRootName(properties, tourGroupId) + "/ticket_" + index;
        return ticketName;
    }

    public static String getTourGroupRootName(GardenProperties properties, String tourGroupId) {
        String ticketName = getTicketRootPath(properties) + "/" + tourGroupId;
        return ticketName;
    }

    public static String getTicketRootPath(GardenProperties properties) {
        String ticketName = properties.getReg().getBasePath() + "/ticket";
        return ticketName;
    }

    /**
     * With basePath "/garden" and serviceId "s1", this gives "/garden/registry/s1".
     */
    public static String getGardenPath(GardenProperties properties) {
        String servicePath = getGardenRootName(properties) + "/" + properties.getReg().getServiceId();
        return servicePath;
    }

    public static String getGardenRootName(GardenProperties properties) {
        String servicePath = properties.getReg().getBasePath() + "/registry";
        return servicePath;
    }
}
