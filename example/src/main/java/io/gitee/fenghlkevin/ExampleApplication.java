package io.gitee.fenghlkevin;

import org.dromara.x.file.storage.spring.EnableFileStorage;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts every starter together, as a user's application would; in this package, component
 * scanning and MyBatis's @Mapper scanning reach every module.
 */
@EnableFileStorage
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
