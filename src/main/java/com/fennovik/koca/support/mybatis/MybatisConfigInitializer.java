/*
 * Fills in MyBatis properties in the Spring environment once the application context is prepared.
 * A default table prefix is added at lowest precedence whenever none is set. Then, only when
 * exactly one data source is configured, that source's mybatis-path and config-location are copied
 * onto mybatis.mapperLocations and mybatis.config-location. Each copy lives in its own named
 * property source placed so that it overrides any existing value.
 */
package com.fennovik.koca.support.mybatis;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.boot.context.event.ApplicationPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;

/**
 * mybatis配置属性初始化
 */
public class MybatisConfigInitializer implements ApplicationListener<ApplicationPreparedEvent>, Ordered {

    private static final String MYBATIS_TABLE_PREFIX = "mybatis.configuration-properties.tablePrefix";

    private static final String MYBATIS_MAPPER_LOCATIONS = "mybatis.mapperLocations";

    private static final String DATASOURCE_PREFIX = "koca.jdbc";

    private static final String DATASOURCE_0_MYBATIS_PATH = DATASOURCE_PREFIX + ".data-sources[0].mybatis-path";

    private static final String DATASOURCE_0_ID = DATASOURCE_PREFIX + ".data-sources[0].id";

    private static final String DATASOURCE_1_ID = DATASOURCE_PREFIX + ".data-sources[1].id";

    private static final String DATASOURCE_0_CONFIG_LOCATION = "koca.jdbc.data-sources[0].config-location";

    private static final String MYBATIS_CONFIG_LOCATION = "mybatis.config-location";

    private static final String MYBATIS_MAPPER_LOCATIONS_PROPERTY_NAME = "kocaMybatisMapperLocationsProperty";

    private static final String MYBATIS_CONFIG_LOCATION_PROPERTY_NAME = "kocaMybatisConfigLocationProperty";

    @Override
    public int getOrder() {
        // Lowest precedence, so among ApplicationPreparedEvent listeners that use ordering it runs
        // last.
        return Integer.MAX_VALUE;
    }

    private void postProcessEnvironment(ConfigurableEnvironment env) {
        if(!env.containsProperty(MYBATIS_TABLE_PREFIX)) {
            Map<String, Object> properties = new LinkedHashMap<>();
            // addLast gives the "koca_" default the lowest precedence, so it takes effect only
            // where no other source supplies a prefix.
            properties.put(MYBATIS_TABLE_PREFIX, "koca_");
            env.getPropertySources().addLast(new MapPropertySource("kocaMybatisTablePrefixProperty", properties));
        }

        // Example: ids at [0] and [1] return here and leave mybatis.* untouched; an id at [0]
        // alone continues.
        if(!env.containsProperty(DATASOURCE_0_ID) || env.containsProperty(DATASOURCE_1_ID)) {
            return;
        }

        checkMybatisPath(env);

        checkConfigLocation(env);
    }

    private void checkMybatisPath(ConfigurableEnvironment env) {
        String mapperLocation = env.getProperty(DATASOURCE_0_MYBATIS_PATH);
        // Commons Lang isEmpty treats null and "" as empty; a whitespace-only path is still
        // copied.
        if(StringUtils.isEmpty(mapperLocation)) {
            return;
        }
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put(MYBATIS_MAPPER_LOCATIONS, mapperLocation);
        PropertySource newMapperLocationsProperty = new MapPropertySource(MYBATIS_MAPPER_LOCATIONS_PROPERTY_NAME, properties);
        if (env.containsProperty(MYBATIS_MAPPER_LOCATIONS)) {
            PropertySource<?> oldMapperLocationsProperty = env.getPropertySources().stream()
                    .filter(x -> x.containsProperty(MYBATIS_MAPPER_LOCATIONS))
                    .filter(x -> !MYBATIS_MAPPER_LOCATIONS_PROPERTY_NAME.equals(x.getName()))
                    .findFirst().orElse(null);
            if (oldMapperLocationsProperty != null) {
                env.getPropertySources().addBefore(oldMapperLocationsProperty.getName(), newMapperLocationsProperty);
            }
        } else {
            // No source holds the key yet, so placing it last is enough for it to take effect.
            env.getPropertySources().addLast(newMapperLocationsProperty);
        }
    }

    private void checkConfigLocation(ConfigurableEnvironment env) {
        String configLocation = env.getProperty(DATASOURCE_0_CONFIG_LOCATION);
        if(StringUtils.isEmpty(configLocation)) {
            return;
        }
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put(MYBATIS_CONFIG_LOCATION, configLocation);
        PropertySource newConfigLocationProperty = new MapPropertySource(MYBATIS_CONFIG_LOCATION_PROPERTY_NAME, properties);
        // Same placement rules as checkMybatisPath, applied to mybatis.config-location.
        if (env.containsProperty(MYBATIS_CONFIG_LOCATION)) {
            PropertySource<?> oldConfigLocationProperty = env.getPropertySources().stream()
                    .filter(x -> x.containsProperty(MYBATIS_CONFIG_LOCATION))
                    .filter(x -> !MYBATIS_CONFIG_LOCATION_PROPERTY_NAME.equals(x.getName()))
                    .findFirst().orElse(null);
            if (oldConfigLocationProperty != null) {
                env.getPropertySources().addBefore(oldConfigLocationProperty.getName(), newConfigLocationProperty);
            }
        } else {
            env.getPropertySources().addLast(newConfigLocationProperty);
        }
    }

    @Override
    public void onApplicationEvent(ApplicationPreparedEvent event) {
        // Runs on the prepared context's environment, after property sources are loaded and before
        // beans are created.
        this.postProcessEnvironment(event.getApplicationContext().getEnvironment());
    }
}
