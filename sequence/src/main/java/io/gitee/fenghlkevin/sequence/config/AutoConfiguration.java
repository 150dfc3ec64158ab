/*
 * Spring configuration that holds the sequence expiry setting, with Lombok-generated accessors.
 */
package io.gitee.fenghlkevin.sequence.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
public class AutoConfiguration {

    /**
     * Takes -1 when sequence.expire is not configured.
     */
    @Value(value = "${sequence.expire:-1}")
    private long expire;

}
