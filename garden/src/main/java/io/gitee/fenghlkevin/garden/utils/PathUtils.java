/*
 * Builds path strings from the configured base path, with tickets under
 * "<base>/ticket/<tourGroupId>" and services under "<base>/registry".
 */
package io.gitee.fenghlkevin.garden.utils;

import io.gitee.fenghlkevin.garden.config.GardenProperties;

public class PathUtils {

    /**
     * For base "/garden", group "g1" and index 3, this returns "/garden/ticket/g1/ticket_3", with
     * the index appended as given.
     */
    public static String getTicketName(GardenProperties properties, String tourGroupId, int index) {
        return getTourGroupRootName(properties, tourGroupId) + "/ticket_" + index;
    }

    public static String getTourGroupRootName(GardenProperties properties, String tourGroupId) {
        return getTicketRootPath(properties) + "/" + tourGroupId;
    }

    public static String getTicketRootPath(GardenProperties properties) {
        return properties.getReg().getBasePath() + "/ticket";
    }

    /**
     * Appends the configured service id to the registry root, giving each service id its own path.
     */
    public static String getGardenPath(GardenProperties properties) {
        return getGardenRootName(properties) + "/" + properties.getReg().getServiceId();
    }

    public static String getGardenRootName(GardenProperties properties) {
        return properties.getReg().getBasePath() + "/registry";
    }
}
