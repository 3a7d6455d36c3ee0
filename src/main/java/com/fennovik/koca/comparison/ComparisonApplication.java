/*
 * Starts the table structure comparison as a Spring Boot application.
 */
package com.fennovik.koca.comparison;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * 表结构对比程序的启动类，配置读取 comparison.yml
 */
@SpringBootApplication
public class ComparisonApplication {

    public static void main(String[] args) {
        // Setting spring.config.name replaces the default config base name, so Spring loads files
        // named comparison instead of application.
        new SpringApplicationBuilder(ComparisonApplication.class).properties("spring.config.name=comparison").run(args);
    }
}
